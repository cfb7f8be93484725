/*
 * Loads access rows from an ISO-8859-1 text file into the acessos table, and removes rows listed
 * in a second file. Each line is split on the literal separator "},{" into the instance fields.
 * For loading, a select on codigo_usuario and estrutura then chooses between an update and an
 * insert. For removal, the same select decides whether a delete runs. Both methods use one
 * connection for the whole file, print running counts, and try to delete the input file after the
 * loop.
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

public class Acessos {

    /**
     * These fields hold the line being processed. They are overwritten line by line and keep their
     * values between lines and between calls on the same object.
     */
    private int recnum;
    private String codigo_usuario;
    private String estrutura;
    private String nivel;
    private String permissao;
    private String seguranca;

    /**
     * Upserts each line of FILENAME. SQLException and IOException are caught; after an
     * SQLException the method returns and keeps the file. A NumberFormatException from a non-numeric recnum is not
     * caught, so it leaves the method before the file is deleted.
     */
    public void salvarAcessos(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection();) {

            // The select is prepared once and reused for every line. Under JDBC rules, running it
            // again closes the ResultSet from its previous run.
            PreparedStatement stm = con.prepareStatement("select codigo_usuario from acessos where codigo_usuario=? AND estrutura=?");
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote is needed because braces are regex metacharacters. The limit
                    // -1 keeps trailing empty fields, so "7},{U1},{E},{N},{P},{" yields six fields
                    // with seguranca set to "".
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_usuario = campos[1];
                    estrutura  = campos[2];
                    nivel  = campos[3];
                    permissao  = campos[4];
                    seguranca  = campos[5];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // A line with fewer than six fields is only logged here, with the key values
                    // the fields currently hold, and the line is skipped.
                    System.out.println(exception + " Usuario:" + codigo_usuario + " Estrutura:"+estrutura);
                    continue;
                }

                stm.setString(1, codigo_usuario);
                stm.setString(2, estrutura);

                ResultSet res = stm.executeQuery();

                // A match on the pair codigo_usuario and estrutura means the row exists, so only
                // recnum, nivel, permissao and seguranca are rewritten.
                if (res.next()) {
                        // Ja existe e vamos apenas atualizar

                        String queryUpdate = "update acessos set recnum=?, nivel=?, permissao=?, seguranca=? where codigo_usuario=? AND estrutura=?";

                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, nivel);
                            pstmt.setString(3, permissao);
                            pstmt.setString(4, seguranca);
                            pstmt.setString(5, codigo_usuario);
                            pstmt.setString(6, estrutura);

                            pstmt.executeUpdate();
                            // The count rises only after executeUpdate returns. A failed statement
                            // is printed and the next line is processed.
                            atualizados++;
                            // The trailing carriage return lets each count overwrite the previous
                            // one on the same console line.
                            System.out.print("Acessos(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                } else {
                    // In the insert branch the lookup result is closed here. In the update branch
                    // it stays open until the next executeQuery on stm.
                    res.close();
                    String queryInsert = "insert into acessos (recnum, codigo_usuario, estrutura, nivel, permissao, seguranca) values (?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, codigo_usuario);
                        pstmt.setString(3, estrutura);
                        pstmt.setString(4, nivel);
                        pstmt.setString(5, permissao);
                        pstmt.setString(6, seguranca);

                        pstmt.execute();
                        inclusos++;
                        System.out.print("Acessos(s) cadastrado(s):" + inclusos + "\r");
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
        // This runs after try-with-resources has closed the reader and the connection, so the file
        // is no longer open. If delete returns false, nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Removes the rows whose codigo_usuario and estrutura are the first two fields of each line.
     * Only SQLException is caught, so an IOException propagates and the input file is not deleted.
     */
    public void deletarAcessos(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {

                PreparedStatement stm = con.prepareStatement("select codigo_usuario from acessos where codigo_usuario=? AND estrutura=?");
                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"),-1);

                    codigo_usuario = campos[0];
                    estrutura = campos[1];

                    stm.setString(1, codigo_usuario);
                    stm.setString(2, estrutura);

                    ResultSet res = stm.executeQuery();

                    // The delete runs only when the select finds a row, so atualizados counts
                    // matched keys, not lines read.
                    if (res.next()) {
                        String queryDelete = "delete from acessos where codigo_usuario=? AND estrutura=?";

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, codigo_usuario);
                            pstmt.setString(2, estrutura);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Matr\u00edcula:" + codigo_usuario + " exclu\u00edda");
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
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
