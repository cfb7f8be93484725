/*
 * Loads meal price and code tables, one row per integer grau_serie, from an ISO-8859-1 file into
 * the alimprec table, and deletes the rows listed in another file. Each line is split on "},{"
 * into fourteen values held in the instance fields. A select built from grau_serie chooses between
 * an update of the other thirteen columns and an insert of all fourteen. Running counts are
 * printed, and the input file is deleted after the loop.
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

public class AlimPrec {

    /**
     * The vlr_ fields stay as text and are bound with setString, while the cod_ fields are parsed
     * to int. Like the others, they carry over between lines and calls.
     */
    private int recnum;
    private int grau_serie;
    private String vlr_lanche_man;
    private String vlr_almoco;
    private String vlr_integr_man;
    private String vlr_lanche_tar;
    private String vlr_jantar;
    private String vlr_integr_tar;
    private int cod_lanche_man;
    private int cod_almoco;
    private int cod_integr_man;
    private int cod_lanche_tar;
    private int cod_jantar;
    private int cod_integr_tar;

    /**
     * Upserts each line by grau_serie. An uncaught NumberFormatException from any of the seven
     * parsed fields ends the method before the file is deleted.
     */
    public void salvarAlimPrec(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection();) {

            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // A full line yields campos[0] to campos[13]. Limit -1 keeps trailing empty
                    // strings, but an empty code field makes parseInt throw.
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    grau_serie = Integer.parseInt(campos[1]);
                    vlr_lanche_man = campos[2];
                    vlr_almoco = campos[3];
                    vlr_integr_man = campos[4];
                    vlr_lanche_tar = campos[5];
                    vlr_jantar = campos[6];
                    vlr_integr_tar = campos[7];
                    cod_lanche_man = Integer.parseInt(campos[8]);
                    cod_almoco = Integer.parseInt(campos[9]);
                    cod_integr_man = Integer.parseInt(campos[10]);
                    cod_lanche_tar = Integer.parseInt(campos[11]);
                    cod_jantar = Integer.parseInt(campos[12]);
                    cod_integr_tar= Integer.parseInt(campos[13]);
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // A short line is logged with grau_serie, vlr_lanche_man and vlr_almoco under
                    // the labels Código, Data and Tipo, and the line is skipped.
                    System.out.println(exception + " Código:" + grau_serie + " Data:"+vlr_lanche_man + " Tipo:"+vlr_almoco);
                    continue;
                }

                // The int is concatenated as digits. For example, grau_serie 3 gives "select
                // grau_serie from alimprec where grau_serie=3".
                String cmd = "select grau_serie from alimprec where grau_serie=" + grau_serie;

                // Reusing stm closes the previous line's ResultSet under JDBC rules.
                ResultSet res = stm.executeQuery(cmd);

                // An existing grau_serie row is updated in place, and grau_serie itself is only
                // used in the WHERE text.
                if (res.next()) {
                        // Ja existe e vamos apenas atualizar

                        String queryUpdate = "update alimprec set recnum=?, vlr_lanche_man=?, vlr_almoco=?, vlr_integr_man=?, vlr_lanche_tar=?, vlr_jantar=?, vlr_integr_tar=?, cod_lanche_man=?, cod_almoco=?, cod_integr_man=?, cod_lanche_tar=?, cod_jantar=?, cod_integr_tar=? where grau_serie=" + grau_serie;

                        // The placeholder order is recnum at 1, the six values at 2 to 7 and the
                        // six codes at 8 to 13. Adding a column means shifting the later indexes.
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, vlr_lanche_man);
                            pstmt.setString(3, vlr_almoco);
                            pstmt.setString(4, vlr_integr_man);
                            pstmt.setString(5, vlr_lanche_tar);
                            pstmt.setString(6, vlr_jantar);
                            pstmt.setString(7, vlr_integr_tar);
                            pstmt.setInt(8, cod_lanche_man);
                            pstmt.setInt(9, cod_almoco);
                            pstmt.setInt(10, cod_integr_man);
                            pstmt.setInt(11, cod_lanche_tar);
                            pstmt.setInt(12, cod_jantar);
                            pstmt.setInt(13, cod_integr_tar);

                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("AlimPrec(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                } else {
                    // The insert branch closes the lookup result before preparing the insert.
                    res.close();
                    // In the insert, grau_serie takes position 2, so each value and code index is
                    // one higher than in the update. For example, vlr_lanche_man is 2 there and 3
                    // here.
                    String queryInsert = "insert into alimprec (recnum,grau_serie,vlr_lanche_man,vlr_almoco," +
                            "vlr_integr_man,vlr_lanche_tar," +
                            "vlr_jantar,vlr_integr_tar,cod_lanche_man,cod_almoco,cod_integr_man," +
                            "cod_lanche_tar,cod_jantar,cod_integr_tar) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, grau_serie);
                        pstmt.setString(3, vlr_lanche_man);
                        pstmt.setString(4, vlr_almoco);
                        pstmt.setString(5, vlr_integr_man);
                        pstmt.setString(6, vlr_lanche_tar);
                        pstmt.setString(7, vlr_jantar);
                        pstmt.setString(8, vlr_integr_tar);

                        // The six codes fill positions 9 to 14, in the same order as the column
                        // list.
                        pstmt.setInt(9, cod_lanche_man);
                        pstmt.setInt(10, cod_almoco);
                        pstmt.setInt(11, cod_integr_man);
                        pstmt.setInt(12, cod_lanche_tar);
                        pstmt.setInt(13, cod_jantar);
                        pstmt.setInt(14, cod_integr_tar);

                        pstmt.execute();
                        inclusos++;
                        System.out.print("AlimPrec(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A JDBC Connection closed here is closed again by try-with-resources, and that second
            // close has no effect.
            con.close();

        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // This runs after the resources are closed. A failed delete prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the row for the grau_serie in the second field of each line. Only SQLException is
     * caught, so an IOException propagates and the file is kept.
     */
    public void deletarAlimPrec(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {

                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    // recnum is parsed, and can throw, but is not used in the delete.
                    recnum = Integer.parseInt(campos[0]);
                    grau_serie = Integer.parseInt(campos[1]);

                    String cmd = "select grau_serie from alimprec where grau_serie=" + grau_serie;

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        // The key is written into the text, so no parameters are bound before
                        // execute.
                        String queryDelete = "delete from alimprec where grau_serie=" + grau_serie;

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r AlimPrec:" + grau_serie + " exclu\u00edda");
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
        // This is skipped when an exception leaves the block above.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
