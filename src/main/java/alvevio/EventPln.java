/*
 * Mirrors a text export of payment plans into the eventpln table: salvarEventPln inserts or
 * updates one row per line, and deletarEventPln removes the plans each line names. Rows are
 * matched on the four-part key codigo_escola, ano, codigo_evento and numero_do_plano. A select on
 * a shared Statement checks the key before a PreparedStatement writes or deletes. Lines are read
 * as ISO-8859-1 and split on the literal },{ separator. Parsed values are held in the instance
 * fields, so they carry over from one line to the next, and after reading each method deletes the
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
import java.sql.Types;
import java.util.regex.Pattern;

public class EventPln {

    /**
     * The thirty fields follow the column order used below: the value at campos[i] fills field
     * number i+1 and is bound as parameter i+1.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private int codigo_evento;
    private int numero_do_plano;
    private String data_prestacao1;
    private int qtd_prestacoes;
    private String descricao;
    private String jan;
    private String fev;
    private String mar;
    private String abr;
    private String mai;
    private String jun;
    private String jul;
    private String ago;
    private String set;
    private String out;
    private String nov;
    private String dez;
    private int max_prestacoes;
    private String anuidade_manha;
    private String anuidade_tarde;
    private String anuidade_noite;
    private String anuidade_4;
    private String anuidade_5;
    private String anuidade_6;
    private String anuidade_7;
    private String anuidade_8;
    private String data_validade;

    /**
     * Inserts or updates one eventpln row per line, binding the same thirty values in the same
     * order for both the update and the insert. The reader and the connection share one
     * try-with-resources. I/O errors, including a missing file, are caught and printed rather than
     * thrown, so the file delete below is still attempted.
     */
    public void salvarEventPln(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                //  "},{"
                try {
                    // Parsing is guarded per line. On failure the line is skipped.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]); //recnum
                    codigo_escola = Integer.parseInt(campos[1]); //codigo_escola
                    ano = Integer.parseInt(campos[2]); // ano
                    codigo_evento = Integer.parseInt(campos[3]); //  codigo_evento
                    numero_do_plano = Integer.parseInt(campos[4]); //  numero_do_plano
                    data_prestacao1 = campos[5];
                    qtd_prestacoes = Integer.parseInt(campos[6]);//  qtd_prestacoes
                    descricao = campos[7]; //  Descricao
                    jan = campos[8]; //  jan
                    fev = campos[9]; //  fev
                    mar = campos[10]; //  mar
                    abr = campos[11]; //  abr
                    mai = campos[12]; //  mai
                    jun = campos[13]; //  jun
                    jul = campos[14]; //  jul
                    ago = campos[15]; //  ago
                    set = campos[16]; //  set
                    out = campos[17]; //  out
                    nov = campos[18]; //  nov
                    dez = campos[19]; //  dez
                    max_prestacoes = Integer.parseInt(campos[20]); //  max_prestacoes
                    anuidade_manha = campos[21]; //  anuidade_manha
                    anuidade_tarde = campos[22]; // anuidade_tarde
                    anuidade_noite = campos[23]; // anuidade_noite
                    anuidade_4 = campos[24]; //  anuidade_4
                    anuidade_5 = campos[25];// anuidade_5
                    anuidade_6 = campos[26];// anuidade_6
                    anuidade_7 = campos[27];// anuidade_7
                    anuidade_8 = campos[28];// anuidade_8
                    data_validade = campos[29];// data_validade

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // The printed key can mix this line's values with the previous line's,
                    // depending on which field failed. For example, a bad ano leaves codigo_escola
                    // from this line but ano and codigo_evento from the line before.
                    System.out.println(exception + " Escola:" + codigo_escola + " Ano:" + ano + " Evento:" + codigo_evento);
                    continue;
                }

                // The key values are ints, so the concatenated query holds plain numbers. A row
                // found means this plan already exists and is updated in place.
                String cmd = "select recnum from eventpln where codigo_escola =" + codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano;
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {
                    // Backticks quote each column so that names such as set and out are read as
                    // identifiers. The update also rewrites the four key columns, using the same
                    // values it matches on, so the key never changes.
                    String queryUpdate = "update eventpln set `recnum`=?, `codigo_escola`=?, `ano`=?, `codigo_evento`=?, `numero_do_plano`=?, `data_prestacao1`=?, `qtd_prestacoes`=?, `descricao`=?, `jan`=?, `fev`=?, `mar`=?, `abr`=?, `mai`=?, `jun`=?, `jul`=?, `ago`=?, `set`=?, `out`=?, `nov`=?, `dez`=?, `max_prestacoes`=?, `anuidade_manha`=?, `anuidade_tarde`=?, `anuidade_noite`=?, `anuidade_4`=?, `anuidade_5`=?, `anuidade_6`=?, `anuidade_7`=?, `anuidade_8`=?, `data_validade`=? where codigo_escola=" + codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, codigo_evento);
                        pstmt.setInt(5, numero_do_plano);
                        // Ten spaces, the literal text null, or an empty field is stored as SQL
                        // NULL typed as DATE. Any other text, even nine spaces, is bound as a
                        // string and left for the database to convert.
                        if (data_prestacao1.equals("          ") || data_prestacao1.equals("null") || data_prestacao1.isEmpty()) {
                            pstmt.setNull(6, Types.DATE);
                        } else {
                            pstmt.setString(6, data_prestacao1);
                        }
                        pstmt.setInt(7, qtd_prestacoes);
                        pstmt.setString(8, descricao);
                        pstmt.setString(9, jan);
                        pstmt.setString(10, fev);
                        pstmt.setString(11, mar);
                        pstmt.setString(12, abr);
                        pstmt.setString(13, mai);
                        pstmt.setString(14, jun);
                        pstmt.setString(15, jul);
                        pstmt.setString(16, ago);
                        pstmt.setString(17, set);
                        pstmt.setString(18, out);
                        pstmt.setString(19, nov);
                        pstmt.setString(20, dez);
                        pstmt.setInt(21, max_prestacoes);
                        pstmt.setString(22, anuidade_manha);
                        pstmt.setString(23, anuidade_tarde);
                        pstmt.setString(24, anuidade_noite);
                        pstmt.setString(25, anuidade_4);
                        pstmt.setString(26, anuidade_5);
                        pstmt.setString(27, anuidade_6);
                        pstmt.setString(28, anuidade_7);
                        pstmt.setString(29, anuidade_8);
                        // The same blank-date rule as parameter 6, applied here to data_validade
                        // in parameter 30.
                        if (data_validade.equals("          ") || data_validade.equals("null") || data_validade.isEmpty()) {
                            pstmt.setNull(30, Types.DATE);
                        } else {
                            pstmt.setString(30, data_validade);
                        }
                        // executeUpdate returns a row count, but it is not checked; atualizados
                        // counts every update that ran without an SQLException.
                        pstmt.executeUpdate();

                        atualizados++;
                        System.out.print("EventPln(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Skips the insert, so a matched plan is only updated and never inserted a
                    // second time.
                    continue;
                }//IF
                // Reached only when no row matched, so the result set is closed here before the
                // insert.
                res.close();

                // There are thirty placeholders, one per column, in the same order as the update.
                // Parameter n takes campos[n-1]; for example, set comes from campos[16] and is
                // bound at 17.
                String queryInsert = "insert into eventpln (`recnum`,`codigo_escola`,`ano`,`codigo_evento`,`numero_do_plano`,`data_prestacao1`,`qtd_prestacoes`,`descricao`,`jan`,"
                        + "`fev`,`mar`,`abr`,`mai`,`jun`,`jul`,`ago`,`set`,`out`,`nov`,`dez`,`max_prestacoes`,`anuidade_manha`,`anuidade_tarde`,`anuidade_noite`,`anuidade_4`,"
                        + "`anuidade_5`,`anuidade_6`,`anuidade_7`,`anuidade_8`,`data_validade`)"
                        + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                    pstmt.setInt(1, recnum);
                    pstmt.setInt(2, codigo_escola);
                    pstmt.setInt(3, ano);
                    pstmt.setInt(4, codigo_evento);
                    pstmt.setInt(5, numero_do_plano);
                    // The blank-date handling repeats the update branch, so an empty date becomes
                    // NULL whether the plan is new or existing.
                    if (data_prestacao1.equals("          ") || data_prestacao1.equals("null") || data_prestacao1.isEmpty()) {
                        pstmt.setNull(6, Types.DATE);
                    } else {
                        pstmt.setString(6, data_prestacao1);
                    }
                    pstmt.setInt(7, qtd_prestacoes);
                    pstmt.setString(8, descricao);
                    pstmt.setString(9, jan);
                    pstmt.setString(10, fev);
                    pstmt.setString(11, mar);
                    pstmt.setString(12, abr);
                    pstmt.setString(13, mai);
                    pstmt.setString(14, jun);
                    pstmt.setString(15, jul);
                    pstmt.setString(16, ago);
                    pstmt.setString(17, set);
                    pstmt.setString(18, out);
                    pstmt.setString(19, nov);
                    pstmt.setString(20, dez);
                    pstmt.setInt(21, max_prestacoes);
                    pstmt.setString(22, anuidade_manha);
                    pstmt.setString(23, anuidade_tarde);
                    pstmt.setString(24, anuidade_noite);
                    pstmt.setString(25, anuidade_4);
                    pstmt.setString(26, anuidade_5);
                    pstmt.setString(27, anuidade_6);
                    pstmt.setString(28, anuidade_7);
                    pstmt.setString(29, anuidade_8);
                    // data_validade is the last field, campos[29]. The -1 split limit keeps it
                    // even when it is empty, so an empty value reaches this check instead of
                    // failing the parse.
                    if (data_validade.equals("          ") || data_validade.equals("null") || data_validade.isEmpty()) {
                        pstmt.setNull(30, Types.DATE);
                    } else {
                        pstmt.setString(30, data_validade);
                    }
                    
                    pstmt.execute();
                    inclusos++;
                    System.out.print("EventPln(s) cadastrado(s):" + inclusos + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex); 
        }
        // Also reached after a caught I/O error; a caught SQL error returns above and keeps the
        // file.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Deletes the eventpln row keyed by the second to fifth fields of each line, and a key with no
     * row is skipped. Parsing is not guarded here, so a malformed line throws out of the method
     * and the file is kept. An SQL error from a lookup ends the loop and the method, and the file
     * is kept too.
     */
    public void deletarEventPln(String FILENAME) throws IOException {

        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(campos[0]); //recnum
                    codigo_escola = Integer.parseInt(campos[1]); //codigo_escola
                    ano = Integer.parseInt(campos[2]); // ano
                    codigo_evento = Integer.parseInt(campos[3]); //  codigo_evento
                    numero_do_plano = Integer.parseInt(campos[4]); //  numero_do_plano

                    // This is the same four-column match used by salvarEventPln, so a line from
                    // the same export locates the row that method wrote.
                    String cmd = "select recnum from eventpln where codigo_escola =" + codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        String queryDelete = "delete from eventpln where codigo_escola =" + codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano;

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                            pstmt.execute();
                            atualizados++;
                            // data_prestacao1 is not parsed in this method, so the value printed
                            // is whatever that field last held.
                            System.out.println("\r Escola:" + codigo_escola + " Ano:" + ano + " Evento:" + codigo_evento + " Plano:" + numero_do_plano + " Data1:" + data_prestacao1 + " excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // No total is printed here; only the file deletion is reported, after each deleted plan
        // was logged above.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
