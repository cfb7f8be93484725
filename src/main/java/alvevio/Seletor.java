/*
 * Keeps the seletor table in step with text files read as ISO-8859-1, with lines of
 * "},{"-separated fields. A row is identified by usuario, matricula and the seletor string
 * together. salvarSeletor inserts lines not yet present and updates those that are, deletarSeletor
 * removes matching rows line by line, and limparSeletor removes the rows of one user and seletor.
 * Each method opens its own connection from ConexaoMySQLProperties, stores the current line in the
 * instance fields, and deletes the input file after the reader closes; salvarSeletor and
 * deletarSeletor keep it when a SQLException was caught and printed.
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

public class Seletor {

    /**
     * Overwritten on each line read. seletor is always bound as a statement parameter, while the
     * two integers are concatenated into the SQL text.
     */
    private int usuario;
    private int matricula;
    private String seletor;

    /**
     * Expects three fields per line: usuario, matricula, seletor. The lookup matches on all three
     * columns and the update writes the same three values back. A found row therefore keeps its
     * contents and is counted as updated, and any other line is inserted.
     */
    public void salvarSeletor(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (
            BufferedReader myBuffer = new BufferedReader(
              new InputStreamReader(
                new FileInputStream(FILENAME),
                "ISO-8859-1"
              )
            );
            Connection con = ConexaoMySQLProperties.getConnection()
        ) {
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                // The limit -1 keeps an empty last field, so "4},{9},{" gives seletor as ""
                // instead of leaving campos[2] out of range.
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                this.usuario = Integer.parseInt(campos[0]);
                this.matricula = Integer.parseInt(campos[1]);
                this.seletor = campos[2];
                String cmd = "select matricula from seletor where";
                cmd += " usuario=" + this.usuario + " and matricula=" + this.matricula + " and seletor=?";
                // A new lookup statement is prepared for each line and closed at the end of the
                // loop body. The string comparison goes through a bound parameter.
                PreparedStatement stm = con.prepareStatement(cmd);
                stm.setString(1, this.seletor);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    String queryUpdate = "update seletor set usuario=?, matricula=?, seletor=? where";
                    queryUpdate += " usuario=" + this.usuario + " and matricula=" + this.matricula + " and seletor=?";
                    try {
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, this.usuario);
                            pstmt.setInt(2, this.matricula);
                            pstmt.setString(3, this.seletor);
                            // Parameter 4 is the seletor in the WHERE clause, after the three SET
                            // values.
                            pstmt.setString(4, this.seletor);
                            pstmt.executeUpdate();
                            atualizados += 1;
                            // The carriage return rewrites the same console line with each new
                            // count.
                            System.out.print("Seletor(es) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    String queryInsert = "insert into seletor (usuario, matricula, seletor) values (?, ?, ?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.usuario);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setString(3, this.seletor);
                        pstmt.execute();
                        inclusos += 1;
                        System.out.print("Seletor(es) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed insert is printed and not counted, and the loop continues with
                        // the next line.
                        e.printStackTrace();
                    }
                }
                stm.close();
            }
            con.close();
        } catch (SQLException ex) {
            // An error while connecting or running the lookup stops the loop, and the remaining
            // lines are skipped. The method returns, keeping the file.
            ex.printStackTrace();
            return;
        }

        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Uses the same three-field layout as salvarSeletor. Each line is checked with a select first,
     * and only a match leads to the delete and the counter. The count is of matched lines, not
     * rows removed.
     */
    public void deletarSeletor(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
            BufferedReader myBuffer = new BufferedReader(
              new InputStreamReader(
                new FileInputStream(FILENAME),
                "ISO-8859-1"
              )
            )
        ) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    this.usuario = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.seletor = campos[2];
                    String cmd = "select usuario from seletor where";
                    cmd += " usuario=" + this.usuario + " and matricula=" + this.matricula + " and seletor=?";
                    PreparedStatement stm = con.prepareStatement(cmd);
                    stm.setString(1, this.seletor);
                    ResultSet res = stm.executeQuery();
                    if (res.next()) {
                        String queryDelete = "delete from seletor where";
                        queryDelete += " usuario=" + this.usuario + " and matricula=" + this.matricula + " and seletor=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, this.seletor);
                            pstmt.executeUpdate();
                            atualizados += 1;
                            System.out.println("\rSeletor Usr:" + this.usuario + " Matrícula:" + this.matricula + " Seletor:" + this.seletor + " excluído:" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    // Closes this line's lookup statement before the next line prepares a new one.
                    stm.close();
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

    /**
     * Reads only the first line, taking usuario from the first field and seletor from the second.
     * One statement deletes every row with that pair, and later lines and fields are ignored.
     */
    public void limparSeletor(String FILENAME) throws IOException {
        try (
            BufferedReader myBuffer = new BufferedReader(
              new InputStreamReader(
                new FileInputStream(FILENAME),
                "ISO-8859-1"
              )
            )
        ) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha = myBuffer.readLine();
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                this.usuario = Integer.parseInt(campos[0]);
                this.seletor = campos[1];
                String queryDelete = "delete from seletor where usuario=" + this.usuario;
                queryDelete += " and seletor=?";
                try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                    pstmt.setString(1, this.seletor);
                    pstmt.executeUpdate();
                    System.out.println("\rSeletor Usr:" + this.usuario + " Seletor:" + this.seletor);
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        // Runs after both try blocks have closed the reader, so the file is no longer open when it
        // is removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

} // end class Seletor
