/*
 * Loads answer records from a text file into the resposta table and also removes them. Each line
 * holds fields separated by the literal "},{" and is read as ISO-8859-1. salvarResposta upserts
 * each line on the key numero_assunto, numero_sub_tit, numero_pergunta and matricula: it updates
 * recnum and resposta when a row matches and inserts one otherwise. deletarResposta deletes the
 * matching rows. Parsed values go into the instance fields, which both methods overwrite on every
 * line and read right afterwards. Each method deletes the input file once reading ends without an
 * escaping exception.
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

public class Resposta {

    /**
     * Scratch values for the current line; each line overwrites them and the SQL built right after
     * reads them.
     */
    private int recnum;
    private int numero_assunto;
    private int numero_sub_tit;
    private int numero_pergunta;
    private int matricula;
    private String resposta;

    /**
     * Reads FILENAME line by line, counts updated and inserted rows, and prints both totals at the
     * end. An SQLException or IOException from opening or reading is caught and printed; after an
     * SQLException the method returns and keeps the file. A NumberFormatException from a
     * non-numeric field is not caught, so it leaves the method before the deletion.
     */
    public void salvarResposta(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        // Both resources close in reverse order when the block ends, also on exceptions.
        // ISO-8859-1 maps every byte to one char, so no line fails to decode.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();) {

            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote makes "},{" a literal separator rather than a regex. The limit
                    // -1 keeps trailing empty fields, so 7},{3},{1},{2},{105},{ yields six fields
                    // with resposta as the empty string, not five fields.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    numero_assunto = Integer.parseInt(campos[1]);
                    numero_sub_tit = Integer.parseInt(campos[2]);
                    numero_pergunta = Integer.parseInt(campos[3]);
                    matricula = Integer.parseInt(campos[4]);
                    resposta = campos[5];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Matrícula:" + numero_assunto);
                    continue;
                }

                String cmd = "select numero_assunto from resposta where numero_assunto=" + numero_assunto
                        + " AND numero_sub_tit=" + numero_sub_tit
                        + " AND numero_pergunta=" + numero_pergunta
                        + " AND matricula=" + matricula;
                // The same Statement serves every line; under JDBC, executing a new query on it
                // closes the previous line's ResultSet.
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // The record already exists -> update
                    String queryUpdate = "update resposta set recnum=?, resposta=? where numero_assunto="
                            + numero_assunto
                            + " AND numero_sub_tit=" + numero_sub_tit
                            + " AND numero_pergunta=" + numero_pergunta
                            + " AND matricula=" + matricula;
                    // Only recnum and resposta change. The four key columns stay in the WHERE
                    // clause, so every row with that key gets the new values.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, resposta);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The trailing carriage return makes the running count overwrite itself on
                        // one console line.
                        System.out.print("Resposta(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The record doesn't exist on the database -> insert
                    res.close();
                    String queryInsert = "insert into resposta (recnum,numero_assunto,numero_sub_tit,numero_pergunta,matricula,resposta ) values (?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, numero_assunto);
                        pstmt.setInt(3, numero_sub_tit);
                        pstmt.setInt(4, numero_pergunta);
                        pstmt.setInt(5, matricula);
                        pstmt.setString(6, resposta);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Resposta(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            con.close();
        }

        catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }

        // Reached unless an SQLException was caught above. delete returns
        // false, and nothing is printed, when the file is absent or cannot be removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Uses the same line layout and deletes the rows for each key it finds, counting the deletions
     * without printing a total. Only SQLException is caught, after which the file is still
     * deleted. A parse error or IOException escapes before the deletion.
     */
    public void deletarResposta(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(java.util.regex.Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    numero_assunto = Integer.parseInt(campos[1]);
                    numero_sub_tit = Integer.parseInt(campos[2]);
                    numero_pergunta = Integer.parseInt(campos[3]);
                    matricula = Integer.parseInt(campos[4]);

                    String cmd = "select numero_assunto from resposta where numero_assunto=" + numero_assunto
                            + " AND numero_sub_tit=" + numero_sub_tit
                            + " AND numero_pergunta=" + numero_pergunta
                            + " AND matricula=" + matricula;
                    ResultSet res = stm.executeQuery(cmd);
                    // The existence check means a key with no row prints nothing and is not
                    // counted.
                    if (res.next()) {
                        // Se existe, deleta o registro do banco de dados
                        String queryDelete = "delete from resposta where numero_assunto=" + numero_assunto
                                + " AND numero_sub_tit=" + numero_sub_tit
                                + " AND numero_pergunta=" + numero_pergunta
                                + " AND matricula=" + matricula;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Resposta:" + numero_assunto + " excluída");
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
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

}
