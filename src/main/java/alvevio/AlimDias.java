/*
 * Loads day records keyed by matricula, data and tipo from an ISO-8859-1 text file into the
 * alimdias table, and deletes keys listed in another file. Each line is split on the literal "},{"
 * into the instance fields. A prepared select on the three-column key then chooses between update
 * and insert, or decides whether a delete runs. Date text that is blank, "null" or empty is
 * written as SQL NULL. The input file is deleted after the loop.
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
import java.sql.Types;
import java.util.regex.Pattern;

public class AlimDias {

    /**
     * These fields hold the current line's values and carry them from one line to the next and
     * between calls on the same object.
     */
    private int recnum;
    private int matricula;
    private String data;
    private String tipo;
    private int ativo;
    private String data_lancamento;

    /**
     * Upserts every line. SQL and IO failures are caught, so the file is deleted and the totals
     * printed. A NumberFormatException from recnum, matricula or ativo is not caught and leaves
     * the method first.
     */
    public void salvarAlimDias(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection();) {

            PreparedStatement stm = con.prepareStatement("select matricula from alimdias where matricula=? AND data=? AND tipo=?");
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote treats the braces literally. Limit -1 keeps a trailing empty
                    // field, so a line ending in "},{" gives six fields with data_lancamento set
                    // to "".
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    // matricula and ativo are bound as int, so these fields must hold digits only.
                    // An empty text makes parseInt throw.
                    matricula = Integer.parseInt(campos[1]);
                    data = campos[2];
                    tipo = campos[3];
                    ativo = Integer.parseInt(campos[4]);
                    data_lancamento = campos[5];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // A short line is logged with the key values held at that moment, and
                    // skipped.
                    System.out.println(exception + " Código:" + matricula + " Data:"+data + " Tipo:"+tipo);
                    continue;
                }

                stm.setInt(1, matricula);
                stm.setString(2, data);
                stm.setString(3, tipo);

                ResultSet res = stm.executeQuery();

                // A match on all three key columns means the row exists. data and tipo are in the
                // WHERE clause, so the update cannot change them.
                if (res.next()) {
                    // Ja existe e vamos apenas atualizar

                    String queryUpdate = "update alimdias set recnum=?, ativo=?, data_lancamento=? where matricula=? AND data=? AND tipo=?";

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, ativo);

                        // Ten spaces, the text "null" and the empty string all become a NULL typed
                        // as DATE. Any other text is passed as a string for the database to
                        // convert.
                        if (data_lancamento.equals("          ")|| data_lancamento.equals("null")|| data_lancamento.isEmpty()) {
                            pstmt.setNull(3, Types.DATE);
                        } else {
                            pstmt.setString(3, data_lancamento);
                        }

                        pstmt.setInt(4, matricula);
                        pstmt.setString(5, data);
                        pstmt.setString(6, tipo);

                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("AlimDias(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // The lookup result is closed before the insert. In the update branch it is
                    // closed by the next executeQuery on stm.
                    res.close();
                    String queryInsert = "insert into alimdias (recnum,matricula,data,tipo,ativo,data_lancamento) values (?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);

                        // The insert applies the same blank-to-NULL rule to data. The update has
                        // no such check because data is only used as a key there.
                        if (data.equals("          ") || data.equals("null")|| data.isEmpty()) {
                            pstmt.setNull(3, Types.DATE);
                        } else {
                            pstmt.setString(3, data);
                        }

                        pstmt.setString(4, tipo);
                        pstmt.setInt(5, ativo);

                        if (data_lancamento.equals("          ")|| data_lancamento.equals("null") || data_lancamento.isEmpty()) {
                            pstmt.setNull(6, Types.DATE);
                        } else {
                            pstmt.setString(6, data_lancamento);
                        }

                        // A failed insert is printed, and inclusos is not increased for it.
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AlimDias(s) cadastrado(s):" + inclusos + "\r");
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
        // This is reached after the resources are closed. A failed delete prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes rows matching matricula, data and tipo from each line. Only SQLException is caught,
     * so an IOException propagates and the input file is kept.
     */
    public void deletarAlimDias(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {

                PreparedStatement stm = con.prepareStatement("select matricula from alimdias where matricula=? AND data=? AND tipo=?");
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    // recnum is parsed, so a non-numeric first field throws here, but it is not
                    // used in the SQL below.
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    data = campos[2];
                    tipo = campos[3];

                    stm.setInt(1, matricula);
                    stm.setString(2, data);
                    stm.setString(3, tipo);

                    ResultSet res = stm.executeQuery();

                    // The delete is issued only for keys the select found, so atualizados counts
                    // rows actually matched.
                    if (res.next()) {
                        String queryDelete = "delete from alimdias where matricula=? AND data=? AND tipo=?";

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, matricula);
                            pstmt.setString(2, data);
                            pstmt.setString(3, tipo);
                            pstmt.execute();
                            atualizados++;
                            // The leading carriage return returns the cursor over a count line, if
                            // one was printed, before writing this message.
                            System.out.println("\r AlimDias:" + matricula + " exclu\u00edda");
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
        // This is skipped when an exception leaves the try block above.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
