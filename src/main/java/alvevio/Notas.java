/*
 * Loads grade rows from a text file into the notas table, and removes rows listed in a file of the
 * same layout. Each line is split on the literal separator },{ and its fields are parsed into the
 * instance fields. Those fields then feed the parameters of a lookup, update, insert or delete,
 * all on one connection. A row is identified by the five-part key matricula, codigo_escola, ano,
 * cod_disciplina and etapa. Both methods print running counts to the console and then delete the
 * input file.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

public class Notas {

    /**
     * Hold the values of the line being processed. Each parsed line overwrites them, so they are
     * meaningful only between parsing and the statements that follow it. The first five fields
     * form the row key used in every WHERE clause.
     */
    private int MATRICULA;
    private int CODIGO_ESCOLA;
    private int ANO;
    private int COD_DISCIPLINA;
    /**
     * Kept as text and bound with setString, so etapa is matched as a string in both the lookup
     * and the key of update and delete.
     */
    private String ETAPA;
    private int AVAL1;
    private int AVAL2;
    private int AVAL3;
    private int AVAL4;
    private int AVAL5;
    private int AVAL6;
    private int AVAL7;
    private int AVAL8;
    private int AVAL9;
    private int PONTOS_EXTRAS;
    private int MED_AVALIACOES;
    private int REC_PARALELA;
    private int MEDIA_INTERNA;
    private int MEDIA_EXTERNA;
    private int MEDIA_DA_ETAPA;
    private int FALTAS;
    private int FALTAS_ACUM;
    private int CLS_DISC_TURMA;
    private int CLS_DISC_SERIE;
    /**
     * These three text columns are copied from the line as-is, without any parsing, so any text in
     * those positions is accepted.
     */
    private String STATUS;        
    private String STATUS_MENSAGEM;
    private String NORMAL_DEPENDEN;
    private int OCULTA_NOTA;
    private int COD_ITINERARIO;
    private int EM_1_ITINERARIO;

    /**
     * Upserts every line of FILENAME. For each line it looks up the key, updates the 25 non-key
     * columns when the row exists, and otherwise inserts all 30 columns. A SQLException on a
     * single update or insert is printed and the loop continues. A non-numeric field or a line
     * with fewer than 30 fields throws out of the method, so the remaining lines are skipped and
     * the file is not deleted.
     */
    public void salvarNotas(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        // Set once, before any line is read. It records whether the table held at least one row at
        // that moment.
        boolean iTemRegistro = false;
        // Declared outside the loop so the insert branch can close it. It stays null for the whole
        // run when the table started empty.
        ResultSet res = null;
        // ISO-8859-1 maps each byte to one character, so accented text from a Latin-1 file reaches
        // the database unchanged.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")))
        {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                // Probes for an empty table; when it is empty, every line goes straight to insert
                // with no per-line lookup. The flag is not refreshed after inserts, so lines in
                // the same file that repeat a key are each inserted.
                String cmdVazio = "SELECT `codigo_escola` FROM `notas` LIMIT 1";
                ResultSet resVazio = stm.executeQuery(cmdVazio);
                if (resVazio.next()) {
                    iTemRegistro = true;
                }
                // Reused for every line, like a plain Statement; each execution closes the previous result
                String cmd = "select matricula, codigo_escola, ano, cod_disciplina, etapa from notas where matricula = ? and codigo_escola = ? and ano = ? and cod_disciplina = ? and etapa = ?";
                PreparedStatement pstmtBusca = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    // Pattern.quote makes the braces and comma literal instead of regex syntax.
                    // With limit -1, trailing empty fields are kept: "a},{b},{" yields "a", "b",
                    // "" rather than dropping the last entry, so the 30 positions stay aligned.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);

                    // The field order is fixed: 0-4 are the key, 5-23 integer grades and counts,
                    // 24-26 text, and 27-29 integers. Integer.parseInt rejects blanks and decimals
                    // by throwing NumberFormatException.
                    MATRICULA = Integer.parseInt(campos[0]);
                    CODIGO_ESCOLA = Integer.parseInt(campos[1]);
                    ANO = Integer.parseInt(campos[2]);
                    COD_DISCIPLINA = Integer.parseInt(campos[3]);
                    ETAPA = campos[4];
                    AVAL1 = Integer.parseInt(campos[5]);
                    AVAL2 = Integer.parseInt(campos[6]);
                    AVAL3 = Integer.parseInt(campos[7]);
                    AVAL4 = Integer.parseInt(campos[8]);
                    AVAL5 = Integer.parseInt(campos[9]);
                    AVAL6 = Integer.parseInt(campos[10]);
                    AVAL7 = Integer.parseInt(campos[11]);
                    AVAL8 = Integer.parseInt(campos[12]);
                    AVAL9 = Integer.parseInt(campos[13]);
                    PONTOS_EXTRAS = Integer.parseInt(campos[14]);
                    MED_AVALIACOES = Integer.parseInt(campos[15]);
                    REC_PARALELA = Integer.parseInt(campos[16]);
                    MEDIA_INTERNA = Integer.parseInt(campos[17]);
                    MEDIA_EXTERNA = Integer.parseInt(campos[18]);
                    MEDIA_DA_ETAPA = Integer.parseInt(campos[19]);
                    FALTAS = Integer.parseInt(campos[20]);
                    FALTAS_ACUM = Integer.parseInt(campos[21]);
                    CLS_DISC_TURMA = Integer.parseInt(campos[22]);
                    CLS_DISC_SERIE = Integer.parseInt(campos[23]);
                    STATUS = campos[24];
                    STATUS_MENSAGEM = campos[25];
                    NORMAL_DEPENDEN = campos[26];
                    OCULTA_NOTA = Integer.parseInt(campos[27]);
                    COD_ITINERARIO = Integer.parseInt(campos[28]);
                    EM_1_ITINERARIO = Integer.parseInt(campos[29]);

                    if (iTemRegistro) {
                        pstmtBusca.setInt(1, MATRICULA);
                        pstmtBusca.setInt(2, CODIGO_ESCOLA);
                        pstmtBusca.setInt(3, ANO);
                        pstmtBusca.setInt(4, COD_DISCIPLINA);
                        pstmtBusca.setString(5, ETAPA);
                        res = pstmtBusca.executeQuery();

                    }
                    // Short-circuit evaluation means res.next() is never called while the table
                    // started empty, so the null res is never dereferenced. With the flag set, a
                    // true next() means the key already exists.
                    if (iTemRegistro && res.next()) {
                        // The key columns stay out of the SET list and appear only in the WHERE
                        // clause. Parameters 1-25 are the values and 26-30 the key, in that order.
                        String queryUpdate = "update notas set  AVAL1=?, AVAL2=?, AVAL3=?, AVAL4=?, AVAL5=?, AVAL6=?, AVAL7=?, AVAL8=?, AVAL9=?, PONTOS_EXTRAS=?, MED_AVALIACOES=?, REC_PARALELA=?, MEDIA_INTERNA=?, MEDIA_EXTERNA=?, MEDIA_DA_ETAPA=?, FALTAS=?, FALTAS_ACUM=?, CLS_DISC_TURMA=?, CLS_DISC_SERIE=?, STATUS=?, STATUS_MENSAGEM=?, NORMAL_DEPENDEN=?, OCULTA_NOTA=?, COD_ITINERARIO=?, EM_1_ITINERARIO=? where MATRICULA = ? and codigo_escola = ? and ano = ? and cod_disciplina = ? and etapa = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, AVAL1);
                            pstmt.setInt(2, AVAL2);
                            pstmt.setInt(3, AVAL3);
                            pstmt.setInt(4, AVAL4);
                            pstmt.setInt(5, AVAL5);
                            pstmt.setInt(6, AVAL6);
                            pstmt.setInt(7, AVAL7);
                            pstmt.setInt(8, AVAL8);
                            pstmt.setInt(9, AVAL9);
                            pstmt.setInt(10, PONTOS_EXTRAS);
                            pstmt.setInt(11, MED_AVALIACOES);
                            pstmt.setInt(12, REC_PARALELA);
                            pstmt.setInt(13, MEDIA_INTERNA);
                            pstmt.setInt(14, MEDIA_EXTERNA);
                            pstmt.setInt(15, MEDIA_DA_ETAPA);
                            pstmt.setInt(16, FALTAS);
                            pstmt.setInt(17, FALTAS_ACUM);
                            pstmt.setInt(18, CLS_DISC_TURMA);
                            pstmt.setInt(19, CLS_DISC_SERIE);
                            pstmt.setString(20, STATUS);
                            pstmt.setString(21, STATUS_MENSAGEM);
                            pstmt.setString(22, NORMAL_DEPENDEN);
                            pstmt.setInt(23, OCULTA_NOTA);
                            pstmt.setInt(24, COD_ITINERARIO);
                            pstmt.setInt(25, EM_1_ITINERARIO);
                            pstmt.setInt(26, MATRICULA);
                            pstmt.setInt(27, CODIGO_ESCOLA);
                            pstmt.setInt(28, ANO);
                            pstmt.setInt(29, COD_DISCIPLINA);
                            pstmt.setString(30, ETAPA);
                            pstmt.executeUpdate();
                            // Counts executed updates, not affected rows. The trailing carriage
                            // return moves the cursor back, so the count overwrites the same
                            // console line.
                            atualizados++;
                            System.out.print("Nota(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Closes the lookup result that found no row. When the flag is false no
                        // lookup ran, so there is nothing to close.
                        if (iTemRegistro) {
                            res.close();
                        }
                        // The parameters follow the column list, key first and then values, which
                        // is the same order as the fields in the file.
                        String queryInsert = "insert into notas (MATRICULA, CODIGO_ESCOLA, ANO, COD_DISCIPLINA, ETAPA, AVAL1, AVAL2, AVAL3, AVAL4, AVAL5, AVAL6, AVAL7, AVAL8, AVAL9, PONTOS_EXTRAS, MED_AVALIACOES, REC_PARALELA, MEDIA_INTERNA, MEDIA_EXTERNA, MEDIA_DA_ETAPA, FALTAS,  FALTAS_ACUM, CLS_DISC_TURMA, CLS_DISC_SERIE, STATUS, STATUS_MENSAGEM, NORMAL_DEPENDEN, OCULTA_NOTA, COD_ITINERARIO, EM_1_ITINERARIO ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, MATRICULA);
                            pstmt.setInt(2, CODIGO_ESCOLA);
                            pstmt.setInt(3, ANO);
                            pstmt.setInt(4, COD_DISCIPLINA);
                            pstmt.setString(5, ETAPA);
                            pstmt.setInt(6, AVAL1);
                            pstmt.setInt(7, AVAL2);
                            pstmt.setInt(8, AVAL3);
                            pstmt.setInt(9, AVAL4);
                            pstmt.setInt(10, AVAL5);
                            pstmt.setInt(11, AVAL6);
                            pstmt.setInt(12, AVAL7);
                            pstmt.setInt(13, AVAL8);
                            pstmt.setInt(14, AVAL9);
                            pstmt.setInt(15, PONTOS_EXTRAS);
                            pstmt.setInt(16, MED_AVALIACOES);
                            pstmt.setInt(17, REC_PARALELA);
                            pstmt.setInt(18, MEDIA_INTERNA);
                            pstmt.setInt(19, MEDIA_EXTERNA);
                            pstmt.setInt(20, MEDIA_DA_ETAPA);
                            pstmt.setInt(21, FALTAS);
                            pstmt.setInt(22, FALTAS_ACUM);
                            pstmt.setInt(23, CLS_DISC_TURMA);
                            pstmt.setInt(24, CLS_DISC_SERIE);
                            pstmt.setString(25, STATUS);
                            pstmt.setString(26, STATUS_MENSAGEM);
                            pstmt.setString(27, NORMAL_DEPENDEN);
                            pstmt.setInt(28, OCULTA_NOTA);
                            pstmt.setInt(29, COD_ITINERARIO);
                            pstmt.setInt(30, EM_1_ITINERARIO);
                            pstmt.execute();
                            inclusos++;
                            System.out.print("Nota(s) cadastrada(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }

                    // read next line
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Reached only if no exception escaped the blocks above. File.delete returns false without
        // throwing when the file cannot be removed, and then no message is printed.
        File fileTxt = new File(FILENAME);
        
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Reads the same file layout but uses only the first five fields, as the key. Each key found
     * in the table is deleted. A line with fewer than five fields or a non-numeric key throws out
     * of the method and leaves the file in place.
     */
    public void deletarNotas(String FILENAME) throws IOException {
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")))
        {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // Reused for every line; each execution closes the previous result
                String cmd = "select matricula, codigo_escola, ano, cod_disciplina, etapa from notas where matricula = ? and codigo_escola = ? and ano = ? and cod_disciplina = ? and etapa = ?";
                PreparedStatement pstmtBusca = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    MATRICULA = Integer.parseInt(campos[0]);
                    CODIGO_ESCOLA = Integer.parseInt(campos[1]);
                    ANO = Integer.parseInt(campos[2]);
                    COD_DISCIPLINA = Integer.parseInt(campos[3]);
                    ETAPA = campos[4];
                                        
                    pstmtBusca.setInt(1, MATRICULA);
                    pstmtBusca.setInt(2, CODIGO_ESCOLA);
                    pstmtBusca.setInt(3, ANO);
                    pstmtBusca.setInt(4, COD_DISCIPLINA);
                    pstmtBusca.setString(5, ETAPA);
                    // Looking up before deleting makes the counter count only keys that were
                    // present. Keys that are absent are skipped silently.
                    ResultSet res = pstmtBusca.executeQuery();

                    if (res.next()) {
                        String queryDelete = "delete from notas where matricula = ? and codigo_escola = ? and ano = ? and cod_disciplina = ? and etapa = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {                            
                            pstmt.setInt(1, MATRICULA);
                            pstmt.setInt(2, CODIGO_ESCOLA);
                            pstmt.setInt(3, ANO);
                            pstmt.setInt(4, COD_DISCIPLINA);
                            pstmt.setString(5, ETAPA);
                            pstmt.executeUpdate();
                            atualizados++;
                            // println ends each message with a newline, so every deletion appears
                            // on its own line despite the carriage return.
                            System.out.println("Nota(s) excluída(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }

                    // read next line
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Runs after the loop, not after a caught SQLException or a parse error.
        File fileTxt = new File(FILENAME);
        
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
        System.out.println(atualizados + " Registro excluído");
    }

}
