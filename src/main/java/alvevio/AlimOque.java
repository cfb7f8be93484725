/*
 * Loads text entries keyed by a single integer codigo from an ISO-8859-1 file into the alimoque
 * table, and deletes the codes listed in another file. Each line is split on "},{". A plain
 * Statement runs a select built by concatenating codigo, and its result chooses between update and
 * insert, or whether a delete runs. Counts are printed as rows are written, and the input file is
 * deleted after the loop.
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

public class AlimOque {

    /**
     * These hold the current line's values and keep them between lines and between calls on the
     * same object.
     */
    private int recnum;
    private int codigo;
    private String texto;
    private String tipo;

    /**
     * Upserts each line by codigo. A non-numeric recnum or codigo throws NumberFormatException,
     * which is not caught, so the file is then kept.
     */
    public void salvarAlimOque(String FILENAME) throws IOException {


        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection();) {

            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Only the first four fields are read. A texto that contains "},{" is cut at
                    // the separator, and the remaining pieces are ignored.
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo = Integer.parseInt(campos[1]);
                    texto = campos[2];
                    tipo = campos[3];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Código:" + codigo);
                    continue;
                }

                // Because codigo is an int, the SQL text holds only its decimal digits. For
                // example, codigo 12 gives "select codigo from alimoque where codigo=12".
                String cmd = "select codigo from alimoque where codigo=" + codigo;

                // Reusing stm closes the ResultSet from the previous line under JDBC rules.
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {
                        // Ja existe e vamos apenas atualizar

                        String queryUpdate = "update alimoque set recnum=?, texto=?, tipo=? where codigo=" + codigo;

                        // The key is already written into the SQL text, so only recnum, texto and
                        // tipo are bound, as placeholders 1 to 3.
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, texto);
                            pstmt.setString(3, tipo);

                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("AlimOque(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                } else {
                    // The insert branch closes the lookup result first. The update branch leaves
                    // it to the next executeQuery.
                    res.close();
                    String queryInsert = "insert into alimoque (recnum,codigo,texto,tipo) values (?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo);
                        pstmt.setString(3, texto);
                        pstmt.setString(4, tipo);

                        pstmt.execute();
                        inclusos++;
                        System.out.print("AlimOque(s) cadastrado(s):" + inclusos + "\r");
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
        // This runs after the reader and connection are closed. Nothing is printed if delete
        // returns false.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the row for the codigo in the second field of each line. Only SQLException is caught
     * inside, so an IOException propagates and the file is not deleted.
     */
    public void deletarAlimOque(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {

                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    // recnum is parsed but not used for the delete. A non-numeric first field
                    // still throws.
                    recnum = Integer.parseInt(campos[0]);
                    codigo = Integer.parseInt(campos[1]);

                    String cmd = "select codigo from alimoque where codigo=" + codigo;

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        // The statement has no placeholders, so it is prepared and executed
                        // without binding anything.
                        String queryDelete = "delete from alimoque where codigo=" + codigo;

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            // The count rises only for codes the select found.
                            atualizados++;
                            System.out.println("\r AlimOque:" + codigo + " exclu\u00edda");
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
        // This is skipped when an exception propagates from the block above.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
