/*
 * Loads a text file of records into the termocon table, one record per line with fields separated
 * by "},{", and matches rows on codigo_usuario. salvarTermoCon updates the row when a select finds
 * the code and inserts it otherwise. deletarTermoCon removes each listed code that exists. Both
 * read the file as ISO-8859-1 through a connection from ConexaoMySQLProperties, keep parsed values
 * in the instance fields between parsing and binding, print progress to the console and delete the
 * input file when they finish.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

public class TermoCon {

    /**
     * Scratch values for the line being processed; each loop iteration overwrites them before the
     * select and the write that use them.
     */
    private int recnum;
    private int codigo_usuario;
    private String data;
    private String hora;

    /**
     * Upserts every line of FILENAME into termocon and prints how many rows were inserted and
     * updated; an SQL error on one row is printed and the loop continues with the next line.
     */
    public void salvarTermoCon(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        // Try-with-resources closes the reader and the connection before the catch blocks below
        // run, so the file handle is released before the delete at the end.
        try (final BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                final java.sql.Connection con = ConexaoMySQLProperties.getConnection();) {

            final Statement stm = con.createStatement();
            String linha;
            String cmd;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // The limit of -1 keeps trailing empty fields, so "7},{42},{},{" gives ["7",
                    // "42", "", ""] and index 3 still exists; fields are read by position as
                    // recnum, codigo_usuario, data, hora.
                    String[] camposLivro = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(camposLivro[0]);
                    codigo_usuario = Integer.parseInt(camposLivro[1]);
                    data = camposLivro[2];
                    hora = camposLivro[3];

                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception+" Código:" + codigo_usuario);
                    continue;
                }

                cmd = "select codigo_usuario from termocon where codigo_usuario=" + codigo_usuario;
                // Executing on the same Statement again closes the previous line's ResultSet, as
                // JDBC does on each new execute.
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {//faz um update
                    String queryUpdate = "update termocon set recnum=?, data=?, hora=? where codigo_usuario=" + codigo_usuario;
                    try (PreparedStatement pstmt1 = con.prepareStatement(queryUpdate)) {

                        pstmt1.setInt(1, recnum);
                        // Ten spaces, the text "null" or an empty string all become SQL NULL typed
                        // as DATE; any other text is sent unchanged for the database to convert.
                        if (!data.equals("          ") && !data.equals("null") && !data.isEmpty()) {
                            pstmt1.setString(2, data);
                        } else {
                            pstmt1.setNull(2, java.sql.Types.DATE);
                        }
                        pstmt1.setString(3, hora);
                        pstmt1.executeUpdate();

                        atualizados = atualizados + 1;
                        // A carriage return with no newline makes each count overwrite the
                        // previous one on the same console line.
                        System.out.print("TermoCon(s) atualizado(s):" + atualizados + "\r");
                        pstmt1.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {//fecho ResultSet e faço as instruções de insert
                    res.close();
                    String queryInsert = "insert into termocon (recnum,codigo_usuario,data,hora) values (?,?,?,?)";
                    try (PreparedStatement pstmt2 = con.prepareStatement(queryInsert)) {

                        pstmt2.setInt(1, recnum);
                        pstmt2.setInt(2, codigo_usuario);
                        if (!data.equals("          ") && !data.equals("null") && !data.isEmpty()) {
                            pstmt2.setString(3, data);
                        } else {
                            pstmt2.setNull(3, java.sql.Types.DATE);
                        }
                        pstmt2.setString(4, hora);
                        pstmt2.execute();

                        inclusos = inclusos + 1;
                        System.out.print("TermoCon(s) cadastrado(s):" + inclusos + "\r");

                        pstmt2.close();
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
        }

        // Reached when the loop finished or an IO error was caught above; an SQL error returns
        // first and keeps the file. A failed delete prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes from termocon every codigo_usuario given in the second field of a line; recnum is
     * parsed but not used, yet it must still be an integer.
     */
    public void deletarTermoCon(String FILENAME) throws IOException {
        int atualizados = 0;

        try (final BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (final java.sql.Connection con = ConexaoMySQLProperties.getConnection();) {
                
                final Statement stm = con.createStatement();
                String linha;
                String cmd;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] camposLivro = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(camposLivro[0]);
                    codigo_usuario = Integer.parseInt(camposLivro[1]);

                    cmd = "select codigo_usuario from termocon where codigo_usuario=" + codigo_usuario;
                    ResultSet res = stm.executeQuery(cmd);

                    // Codes that are not in the table are skipped with no output and are not
                    // counted.
                    if (res.next()) {//faz um delete
                        String queryDelete = "delete from termocon where codigo_usuario=" + codigo_usuario;
                        try (PreparedStatement pstm3 = con.prepareStatement(queryDelete)) {
                            pstm3.execute();

                            atualizados = atualizados + 1;
                            System.out.println("\r TermoCon:"+codigo_usuario+" excluída");
                            pstm3.close();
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
        // An IOException from the reader is not caught in this method, so it leaves the method
        // before this delete.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
