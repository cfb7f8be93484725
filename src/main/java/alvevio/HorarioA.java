/*
 * Loads class timetable rows from a text file into the horarioa table, or removes them. Each line
 * is split on the literal "},{" and parsed into the instance fields, which are then bound to
 * prepared statements; those fields are the only state shared between the parsing and database
 * steps. salvarHorarioA looks each line up by a seven-column key (school, year, grade, shift,
 * class, weekday, start time), then updates the match or inserts a new row. deletarHorarioA
 * deletes the match instead. Both methods delete the input file after the loop and print totals.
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
import java.util.regex.Pattern;

public class HorarioA {

    /**
     * Values of the line being processed. Each loop iteration overwrites them before they are
     * bound.
     */
    private int RECNUM;
    private int CODIGO_ESCOLA;
    private int ANO;
    private int GRAU_SERIE;
    private String TURNO;
    private int TURMA;
    private int DIA_SEMANA;
    private String HORA_INICIAL;
    private String HORA_FINAL;
    private String HORARIO;
    private String DISCIPLINA;
    private String PROFESSOR1;
    private String PROFESSOR2;
    private int COD_DISCIPLINA;
    private int COD_PROFESSOR1;
    private int COD_PROFESSOR2;
    private int DISC_ITINERARIO;

    /**
     * Upserts each line of FILENAME into horarioa. A line needs at least 17 fields, and fields
     * 0-3, 5, 6 and 13-16 must parse as int.
     */
    public void salvarHorarioA(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        // ISO-8859-1 maps each byte to one character. If the file cannot be opened, the
        // FileNotFoundException escapes both catches below and leaves the method before the
        // deletion and totals.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {   //bloco para a função buffered do texto
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // Prepared once and re-executed for every line with new parameters. Per JDBC,
                // re-executing stm closes its previous ResultSet.
                String cmd = "select recnum from horarioa where codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND dia_semana = ? AND hora_inicial = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // Pattern.quote makes the braces literal, since { is a regex quantifier
                        // character. Limit -1 keeps trailing empty fields, so "1},{2},{" yields
                        // ["1", "2", ""] instead of dropping the last entry.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);

                        // An empty or non-numeric field throws NumberFormatException. Fewer than
                        // 17 fields throws ArrayIndexOutOfBoundsException. Both are caught below.
                        RECNUM = Integer.parseInt(campos[0]);
                        CODIGO_ESCOLA = Integer.parseInt(campos[1]);
                        ANO = Integer.parseInt(campos[2]);
                        GRAU_SERIE = Integer.parseInt(campos[3]);
                        TURNO = campos[4];
                        TURMA = Integer.parseInt(campos[5]);
                        DIA_SEMANA = Integer.parseInt(campos[6]);
                        HORA_INICIAL = campos[7];
                        HORA_FINAL = campos[8];
                        HORARIO = campos[9];
                        DISCIPLINA = campos[10];
                        PROFESSOR1 = campos[11];
                        PROFESSOR2 = campos[12];
                        COD_DISCIPLINA = Integer.parseInt(campos[13]);
                        COD_PROFESSOR1 = Integer.parseInt(campos[14]);
                        COD_PROFESSOR2 = Integer.parseInt(campos[15]);
                        DISC_ITINERARIO = Integer.parseInt(campos[16]);

                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // The RECNUM printed is this line's only if field 0 parsed. Otherwise it
                        // is the previous line's value, or 0 before any line has parsed.
                        System.out.println(exception + " RECNUM:" + RECNUM);
                        continue;
                    }

                    // Only these seven columns decide between update and insert.
                    stm.setInt(1, CODIGO_ESCOLA);
                    stm.setInt(2, ANO);
                    stm.setInt(3, GRAU_SERIE);
                    stm.setString(4, TURNO);
                    stm.setInt(5, TURMA);
                    stm.setInt(6, DIA_SEMANA);
                    stm.setString(7, HORA_INICIAL);
                    ResultSet res = stm.executeQuery();

                    // One matching row is enough to take this branch, and the update then rewrites
                    // every row sharing the key.
                    if (res.next()) { // execução se faz update ****
                        //ID já existe no banco de dados
                        String queryUpdate = "update horarioa set recnum=?, Codigo_Escola=?, Ano=?, Grau_Serie=?, Turno=?, Turma=?, Dia_Semana=?, Hora_inicial=?, Hora_Final=?, Horario=?,  Disciplina=?, Professor1=?, Professor2=?, Cod_Disciplina=?, Cod_Professor1=?, Cod_Professor2=?, Disc_Itinerario=? where codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND dia_semana = ? AND hora_inicial = ?";
                        // Placeholders 1-17 follow the SET column list. Placeholders 18-24 repeat
                        // the seven key values for the WHERE clause, so the key columns are
                        // rewritten with the values they matched on.
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                            //setagem
                            pstmt.setInt(1, RECNUM);
                            pstmt.setInt(2, CODIGO_ESCOLA);
                            pstmt.setInt(3, ANO);
                            pstmt.setInt(4, GRAU_SERIE);
                            pstmt.setString(5, TURNO);
                            pstmt.setInt(6, TURMA);
                            pstmt.setInt(7, DIA_SEMANA);
                            pstmt.setString(8, HORA_INICIAL);
                            pstmt.setString(9, HORA_FINAL);
                            pstmt.setString(10, HORARIO);
                            pstmt.setString(11, DISCIPLINA);
                            pstmt.setString(12, PROFESSOR1);
                            pstmt.setString(13, PROFESSOR2);
                            pstmt.setInt(14, COD_DISCIPLINA);
                            pstmt.setInt(15, COD_PROFESSOR1);
                            pstmt.setInt(16, COD_PROFESSOR2);
                            pstmt.setInt(17, DISC_ITINERARIO);
                            pstmt.setInt(18, CODIGO_ESCOLA);
                            pstmt.setInt(19, ANO);
                            pstmt.setInt(20, GRAU_SERIE);
                            pstmt.setString(21, TURNO);
                            pstmt.setInt(22, TURMA);
                            pstmt.setInt(23, DIA_SEMANA);
                            pstmt.setString(24, HORA_INICIAL);

                            pstmt.executeUpdate();
                            // Counts lines handled as updates, not affected rows, because the
                            // count returned by executeUpdate is ignored.
                            atualizados++;
                            // print with a trailing carriage return makes each progress message
                            // overwrite the previous one on the same console line.
                            System.out.print("Horário(s) atualizado(s):" + atualizados + "\r");

                            pstmt.close();
                        } catch (SQLException e) {
                            // A failed statement is reported and the loop moves on to the next
                            // line. The counter is not incremented.
                            e.printStackTrace();
                        }

                    } else { // execução se faz insert ****
                        // Closes the lookup result before inserting. In the update branch, the
                        // result closes when stm is next executed.
                        res.close();
                        // ID não existe no banco de dados
                        String queryInsert = "insert into horarioa (recnum, Codigo_Escola, Ano, Grau_Serie, Turno, Turma, Dia_Semana, Hora_inicial, Hora_Final, Horario, Disciplina, Professor1, Professor2, Cod_Disciplina, Cod_Professor1, Cod_Professor2, Disc_Itinerario) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                        // Binds the same 17 values in the same order as the update's SET list.
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            //setagem
                            pstmt.setInt(1, RECNUM);
                            pstmt.setInt(2, CODIGO_ESCOLA);
                            pstmt.setInt(3, ANO);
                            pstmt.setInt(4, GRAU_SERIE);
                            pstmt.setString(5, TURNO);
                            pstmt.setInt(6, TURMA);
                            pstmt.setInt(7, DIA_SEMANA);
                            pstmt.setString(8, HORA_INICIAL);
                            pstmt.setString(9, HORA_FINAL);
                            pstmt.setString(10, HORARIO);
                            pstmt.setString(11, DISCIPLINA);
                            pstmt.setString(12, PROFESSOR1);
                            pstmt.setString(13, PROFESSOR2);
                            pstmt.setInt(14, COD_DISCIPLINA);
                            pstmt.setInt(15, COD_PROFESSOR1);
                            pstmt.setInt(16, COD_PROFESSOR2);
                            pstmt.setInt(17, DISC_ITINERARIO);

                            pstmt.execute();
                            inclusos++;
                            System.out.print("Horário(s) da Turma(s) cadastrado(s):" + inclusos + "\r");

                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex1) {
                // A SQLException from getConnection or from the lookup ends the whole loop and
                // the method here, keeping the file.
                ex1.printStackTrace();
                return;
            } catch (IOException ex2) {
                // An IOException from readLine stops reading, but lines already written remain in
                // the table.
                System.out.println(ex2);
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            System.out.println(exception);
        }

        // Runs after the loop or a handled read or parse failure; an SQL failure returns above.
        // If delete returns false, nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes every horarioa row whose key matches a line of FILENAME. Only fields 0-8 are parsed,
     * so a line needs at least nine fields.
     */
    public void deletarHorarioA(String FILENAME) throws IOException {

        int atualizados = 0;

        // Only SQLException is caught here, so an IOException from opening or reading the file
        // leaves the method and the file is not deleted.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));   //bloco para a função buffered do texto
                Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select recnum from horarioa where codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND dia_semana = ? AND hora_inicial = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    RECNUM = Integer.parseInt(campos[0]);
                    CODIGO_ESCOLA = Integer.parseInt(campos[1]);
                    ANO = Integer.parseInt(campos[2]);
                    GRAU_SERIE = Integer.parseInt(campos[3]);
                    TURNO = campos[4];
                    TURMA = Integer.parseInt(campos[5]);
                    DIA_SEMANA = Integer.parseInt(campos[6]);
                    HORA_INICIAL = campos[7];
                    HORA_FINAL = campos[8];

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " RECNUM:" + RECNUM);
                    continue;
                }

                // RECNUM and HORA_FINAL are parsed but play no part in the lookup or the delete.
                stm.setInt(1, CODIGO_ESCOLA);
                stm.setInt(2, ANO);
                stm.setInt(3, GRAU_SERIE);
                stm.setString(4, TURNO);
                stm.setInt(5, TURMA);
                stm.setInt(6, DIA_SEMANA);
                stm.setString(7, HORA_INICIAL);
                ResultSet res = stm.executeQuery();

                // Lines with no matching row are skipped and not counted.
                if (res.next()) { // execução se faz delete ****
                    //ID já existe no banco de dados
                    String queryDelete = "delete from horarioa where codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND dia_semana = ? AND hora_inicial = ?";
                    // One statement removes all rows sharing the key, with parameters bound in the
                    // same order as the lookup.
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                        pstmt.setInt(1, CODIGO_ESCOLA);
                        pstmt.setInt(2, ANO);
                        pstmt.setInt(3, GRAU_SERIE);
                        pstmt.setString(4, TURNO);
                        pstmt.setInt(5, TURMA);
                        pstmt.setInt(6, DIA_SEMANA);
                        pstmt.setString(7, HORA_INICIAL);

                        pstmt.executeUpdate();
                        atualizados++;
                        // println already ends the line, so each count appears on its own line.
                        System.out.println("Horário(a) excluído(a):" + atualizados + "\r");

                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }

            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // The file is deleted even if a SQLException stopped the loop early.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }

}
