/*
 * Loads, removes and clears rows of the selmatrs table from text files read as ISO-8859-1, where
 * each line holds fields separated by "},{". Each public method opens its own connection through
 * ConexaoMySQLProperties. It parses input lines into the instance fields, runs its SQL for each
 * line and deletes the input file once the reader has closed. The fields are shared scratch state
 * that each line overwrites. SQL errors are printed rather than thrown, so the file is still
 * deleted after them.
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

public class SelMatrs {

    /**
     * Values of the line being processed. The WHERE clauses identify a row by codigo_usuario,
     * matricula, codigo_escola and ano together, while recnum and texto are the data written.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int codigo_usuario;
    private String texto;

    /**
     * Expects six fields per line: recnum, matricula, codigo_escola, ano, codigo_usuario, texto.
     * Before the first line is stored, every row of that line's codigo_usuario is deleted. For
     * that user, the update branch is then reached only when a key repeats within the file, and
     * the later line's recnum and texto win. Insert and update counts are printed at the end.
     */
    public void salvarSelMatrs(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        // Becomes 1 after the first line, so the user-wide delete runs once per call rather than
        // once per line.
        int iVez = 0;

        try (
            BufferedReader myBuffer = new BufferedReader(
              new InputStreamReader(
                new FileInputStream(FILENAME),
                "ISO-8859-1"
              )
            );
            Connection con = ConexaoMySQLProperties.getConnection()
        ) {
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                // Pattern.quote makes the braces and comma literal rather than regex syntax. The
                // limit -1 keeps trailing empty fields, so "7},{12},{3},{9},{5},{" still yields
                // six entries, with campos[5] equal to "".
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                // Integer.parseInt throws NumberFormatException on a non-numeric field. That is
                // not a SQLException, so it leaves the method before the input file is deleted.
                this.recnum = Integer.parseInt(campos[0]);
                this.matricula = Integer.parseInt(campos[1]);
                this.codigo_escola = Integer.parseInt(campos[2]);
                this.ano = Integer.parseInt(campos[3]);
                this.codigo_usuario = Integer.parseInt(campos[4]);
                this.texto = campos[5];
                if (iVez == 0) {
                    iVez = 1;
                    String queryDelete = "DELETE FROM `selmatrs`";
                    queryDelete += " WHERE `codigo_usuario` = " + this.codigo_usuario;
                    PreparedStatement pstmt = con.prepareStatement(queryDelete);
                    pstmt.executeUpdate();
                }
                // Only whether a row exists for the four-field key is used, not the recnum
                // returned.
                String cmd = "SELECT recnum FROM selmatrs";
                cmd += " WHERE codigo_usuario=" + this.codigo_usuario + " AND matricula=" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // Only recnum and texto change; the key columns keep the values they were
                    // matched on.
                    String queryUpdate = "UPDATE selmatrs set recnum=?, texto=? WHERE codigo_usuario=" + this.codigo_usuario + " AND matricula=" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano;
                    try {
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setString(2, this.texto);
                            pstmt.executeUpdate();
                            atualizados += 1;
                            // The carriage return moves back to the line start, so each count
                            // overwrites the previous one on the console.
                            System.out.print("SelMatrs(es) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        }
                    } catch (SQLException e) {
                        // A failed update is printed, and the loop moves on without counting it.
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    String queryInsert = "insert into selmatrs (recnum, matricula, codigo_escola, ano, codigo_usuario, texto) values (?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.codigo_escola);
                        pstmt.setInt(4, this.ano);
                        pstmt.setInt(5, this.codigo_usuario);
                        pstmt.setString(6, this.texto);
                        pstmt.execute();
                        inclusos += 1;
                        System.out.print("SelMatrs(es) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed insert is printed and skipped, and the count does not include
                        // it.
                        e.printStackTrace();
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            // An error while connecting, selecting or running the first delete ends the loop and
            // skips the remaining lines, and the method returns, keeping the file.
            ex.printStackTrace();
            return;
        }

        // File.delete returns false instead of throwing when the file cannot be removed, and then
        // nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Expects four fields per line in the order matricula, codigo_escola, ano, codigo_usuario,
     * which differs from the order salvarSelMatrs reads. The delete runs only after a select finds
     * a match. The counter therefore counts matching lines, not rows removed.
     */
    public void deletarSelMatrs(String FILENAME) throws IOException {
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
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    this.matricula = Integer.parseInt(campos[0]);
                    this.codigo_escola = Integer.parseInt(campos[1]);
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_usuario = Integer.parseInt(campos[3]);
                    String cmd = "SELECT recnum FROM selmatrs";
                    cmd += " WHERE codigo_usuario=" + this.codigo_usuario + " AND matricula=" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        String queryDelete = "delete FROM selmatrs";
                        queryDelete += " WHERE codigo_usuario=" + this.codigo_usuario + " AND matricula=" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.executeUpdate();
                            atualizados += 1;
                            // The leading and trailing carriage returns keep this message clear of
                            // any count line left on the console.
                            System.out.println("\rSelMatrs  Matrícula:" + this.matricula + " Escola:" + this.codigo_escola + " Ano:" + this.ano + " Usuário:" + this.codigo_usuario + " excluído:" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                // Connection and select errors are caught here, inside the reader's block, and the
                // method returns, keeping the file.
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
     * Reads only the first line and uses only its first field as codigo_usuario, deleting every
     * selmatrs row of that user; further fields and lines are ignored. On an empty file readLine
     * returns null, so the split call throws NullPointerException and the file stays in place.
     */
    public void limparSelMatrs(String FILENAME) throws IOException {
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
                this.codigo_usuario = Integer.parseInt(campos[0]);
                String queryDelete = "delete from selmatrs where codigo_usuario=" + this.codigo_usuario;
                try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                    pstmt.executeUpdate();
                    System.out.println("\rSelMatrs codigo_usuario:" + this.codigo_usuario);
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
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

} // end class SelMatrs
