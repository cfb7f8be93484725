/*
 * Synchronises the resprec table, whose rows are keyed by the pair id_resprec and ordem, with a
 * text export, and deletes the pairs listed in a second export. Lines split on },{ feed the
 * instance fields. The save method updates the matching pair or inserts it, and the delete method
 * removes matching pairs. Both methods delete the input file afterwards.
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

public class RespRec {
    private int recnum;
    private int id_resprec;
    private int ordem;
    private String texto;

    /**
     * Reads FILENAME as ISO-8859-1. Errors opening the file or connecting are printed; after a
     * connection or SQL error the method returns and keeps the file.
     */
    public void salvarRespRec(String FILENAME) throws IOException {
        int atualizados = 0, inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();

            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // The limit -1 keeps a trailing empty field, so "1},{2},{3},{" gives four
                    // elements and an empty texto still parses.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    id_resprec = Integer.parseInt(campos[1]);
                    ordem = Integer.parseInt(campos[2]);
                    texto = campos[3];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // The error is logged and the line skipped.
                    System.out.println(exception + " Código:" + id_resprec + " Ordem:" + ordem + " Texto:" + texto);
                    continue;
                }
                // Both key values are concatenated into the SQL; if any row comes back, the line
                // is an update rather than an insert.
                String cmd = "select id_resprec from resprec where id_resprec = " + id_resprec+" AND ordem="+ordem;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // id_resprec and ordem are rewritten with the values they were matched on, so
                    // in effect only recnum and texto change.
                    String queryUpdate = "update resprec set recnum=?, id_resprec=?, ordem=?, texto=? where id_resprec = " + id_resprec+" AND ordem="+ordem;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, id_resprec);
                        pstmt.setInt(3, ordem);
                        // texto is stored as read, including an empty string; no NULL mapping is
                        // applied.
                        pstmt.setString(4, texto);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("RespRec(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    String queryInsert = "insert into resprec (recnum,id_resprec,ordem,texto) values (?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, id_resprec);
                        pstmt.setInt(3, ordem);
                        pstmt.setString(4, texto);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("RespRec(s) cadastrado(s):" + inclusos + "\r");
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
        if (fileTxt.delete()) System.out.println(fileTxt.getName() + " foi deletado!");
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Removes every pair named in FILENAME that exists in resprec. Parse errors are not caught
     * here, so a malformed line ends the method before the file delete.
     */
    public void deletarRespRec(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    // In the delete layout, index 0 is id_resprec and index 1 is ordem, whereas
                    // the save layout starts with recnum.
                    id_resprec = Integer.parseInt(campos[0]);
                    ordem = Integer.parseInt(campos[1]);
                    String cmd = "select id_resprec from resprec where id_resprec = " + id_resprec+" AND ordem="+ordem;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        String queryDelete = "delete from resprec where id_resprec = " + id_resprec+" AND ordem="+ordem;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Código: " + id_resprec + " excluída");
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
        // Reached only when no exception left the reader block; delete returns false if the file
        // cannot be removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
