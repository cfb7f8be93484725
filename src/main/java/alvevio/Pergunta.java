/*
 * Loads question records from a text file into the pergunta table, or removes them, one line per
 * record. Each line is split on the literal separator "},{" and parsed into the instance fields,
 * and the SQL built next reads those fields. A row is identified by numero_assunto, numero_sub_tit
 * and numero_pergunta. Saving selects on that key and then updates or inserts, while deleting
 * selects and then deletes. After either pass the input file is deleted and totals are printed to
 * standard output.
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

public class Pergunta {

    /**
     * Hold the values of the line being processed; each line overwrites them before its SQL is
     * built.
     */
    private int recnum;
    private int numero_assunto;
    private int numero_sub_tit;
    private int numero_pergunta;
    private String texto_pergunta;
    private String resposta_texto;

    public Pergunta() {
    }

    /**
     * Upserts each line of the ISO-8859-1 file FILENAME. On a match only recnum, texto_pergunta
     * and resposta_texto are rewritten, and the key columns stay as they were. A failed update or
     * insert is printed and the loop moves on to the next line. A failing select ends the whole
     * loop through the outer catch.
     */
    public void salvarPergunta(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {

            Statement stm = con.createStatement();

            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                try {
                    // Pattern.quote makes the braces literal rather than regex syntax, and the
                    // limit -1 keeps trailing empty fields: "7},{1},{2},{3},{Texto},{" gives six
                    // fields with campos[5] equal to "".
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    numero_assunto = Integer.parseInt(campos[1]);
                    numero_sub_tit = Integer.parseInt(campos[2]);
                    numero_pergunta = Integer.parseInt(campos[3]);
                    texto_pergunta = campos[4];
                    resposta_texto = campos[5];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Matrícula:" + numero_assunto);
                    continue;
                }
                //*********** atualizar se necessário ************/
                String cmd = "select numero_assunto from pergunta"
                        + " where numero_assunto=" + numero_assunto
                        + " AND numero_sub_tit=" + numero_sub_tit
                        + " AND numero_pergunta=" + numero_pergunta;

                // Executing a new query on stm closes the ResultSet left from the previous line,
                // as JDBC does for a reused Statement.
                ResultSet res = stm.executeQuery(cmd);

                // One matching row is enough to choose the update; the key values appear only in
                // the WHERE clause, so they are never changed.
                if (res.next()) {
                    String queryUpdate = "update pergunta set "
                            + "recnum=?, "
                            + "texto_pergunta=?, "
                            + "resposta_texto=? "
                            + "where numero_assunto=" + numero_assunto
                            + " AND numero_sub_tit=" + numero_sub_tit
                            + " AND numero_pergunta=" + numero_pergunta;

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, texto_pergunta);
                        pstmt.setString(3, resposta_texto);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("Pergunta(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    String queryInsert = "insert into pergunta (recnum,numero_assunto,numero_sub_tit,numero_pergunta,texto_pergunta,resposta_texto ) values (?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, numero_assunto);
                        pstmt.setInt(3, numero_sub_tit);
                        pstmt.setInt(4, numero_pergunta);
                        pstmt.setString(5, texto_pergunta);
                        pstmt.setString(6, resposta_texto);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Pergunta(s) cadastrado(s):" + inclusos + "\r");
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
        } catch (IOException ex) {
            System.out.println(ex);
            return;
        }
        // Runs after the try block when it finished normally; a caught SQL or IO error returns
        // first and keeps the file.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // The totals count only statements that completed without an SQLException.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Reads the same line format but parses only the first four fields, so the text fields may be
     * absent. A delete is issued only when the select finds the key, and it removes every row with
     * that key. SQL errors on the connection are printed, while an IOException from reading
     * propagates and skips the file deletion.
     */
    public void deletarPergunta(String FILENAME) throws IOException {

        // Counts executed delete statements, not rows affected.
        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    //*********** excluir ************/

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    // recnum must still be numeric even though no statement below uses it.
                    recnum = Integer.parseInt(campos[0]);
                    numero_assunto = Integer.parseInt(campos[1]);
                    numero_sub_tit = Integer.parseInt(campos[2]);
                    numero_pergunta = Integer.parseInt(campos[3]);

                    String cmd = "select numero_assunto from pergunta"
                            + " where numero_assunto=" + numero_assunto
                            + " AND numero_sub_tit=" + numero_sub_tit
                            + " AND numero_pergunta=" + numero_pergunta;

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        String queryDelete = "delete from pergunta"
                                + " where numero_assunto=" + numero_assunto
                                + " AND numero_sub_tit=" + numero_sub_tit
                                + " AND numero_pergunta=" + numero_pergunta;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Pergunta:" + numero_assunto + " excluída");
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
        // Reached only when reading finished without an IOException.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }

}
