/*
 * Keeps the abcdegrp table in step with a text file keyed by grupo_gabarito, using the same "},{"
 * line format as the other loaders. Saving parses three fields per line into the instance fields,
 * looks up the group and then updates the row or inserts a new one. Deleting removes the rows
 * whose group appears in the file. The group number is placed into the SQL text as an int, while
 * the other values are bound as parameters.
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

public class AbcdeGrp {

    private int recnum;

    private int grupo_gabarito;

    private String texto;

    /**
     * Upserts one row per line, showing progress with a carriage return and printing totals at the
     * end. Errors from a lookup leave the loop through the outer catch, which returns and keeps
     * the file.
     */
    public void salvarAbcdeGrp(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {

                    // "7},{3},{abc" gives three fields. If the text itself contains "},{", only
                    // the part before it is stored, because campos[2] is the only text field read.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    this.recnum = Integer.parseInt(campos[0]);
                    this.grupo_gabarito = Integer.parseInt(campos[1]);
                    this.texto = campos[2];

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Grupo:" + grupo_gabarito);
                    continue;
                }

                // grupo_gabarito is an int, so the concatenated condition is always a plain
                // number.
                String cmd = "SELECT recnum FROM abcdegrp WHERE grupo_gabarito =" + grupo_gabarito;

                ResultSet res = stm.executeQuery(cmd);

                // Whether a row exists for the group decides between update and insert.
                if (res.next()) {

                    // The WHERE uses the concatenated group value. SET rewrites grupo_gabarito
                    // with that same value, along with recnum and texto.
                    String queryUpdate = "update abcdegrp set recnum=?, grupo_gabarito=?, texto=? WHERE grupo_gabarito ="
                            + grupo_gabarito;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.grupo_gabarito);
                        pstmt.setString(3, this.texto);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("AbcdeGrp(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Closes the empty lookup result before the insert.
                    res.close();

                    String queryInsert = "insert into abcdegrp (recnum,grupo_gabarito,texto) values (?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.grupo_gabarito);
                        pstmt.setString(3, this.texto);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AbcdeGrp(s) cadastrado(s):" + inclusos + "\r");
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
        }

        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Uses only the first two fields of each line. Unlike saving, parse errors are not caught
     * here, so a bad line ends the method and the file is kept.
     */
    public void deletarAbcdeGrp(String FILENAME) throws IOException {

        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    this.recnum = Integer.parseInt(campos[0]);
                    this.grupo_gabarito = Integer.parseInt(campos[1]);

                    // Builds the lookup text for each line, because the shared Statement takes no
                    // parameters.
                    String cmd = "select recnum from abcdegrp WHERE grupo_gabarito =" + grupo_gabarito;

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {

                        // The delete has no placeholders, so it is prepared only in order to run
                        // it. It removes every row in the group.
                        String queryDelete = "delete from abcdegrp WHERE grupo_gabarito =" + grupo_gabarito;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Definição:" + grupo_gabarito + " excluída");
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

        // Reached only when no IOException or parse exception left the method earlier.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

}
