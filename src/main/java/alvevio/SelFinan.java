/*
 * Maintains the selfinan table from "},{"-separated ISO-8859-1 text files, keyed by
 * codigo_usuario, matricula, codigo_escola and ano. salvarSelFinan upserts each line and changes
 * only recnum, texto and logomarca on an existing key. deletarSelFinan deletes the rows for each
 * key line. limparSelFinan deletes every row of the one user named on the first line. All three
 * methods use the instance fields as per-line scratch values. Each deletes the input file once
 * reading ends without an escaping exception.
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

public class SelFinan {

    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int codigo_usuario;
    private String texto;
    private String logomarca;

    /**
     * Parsing is not wrapped in a catch. A short line or non-numeric field throws out of the
     * method, the resources close, and the file is kept. SQLException is caught and printed, and
     * the file is kept too;
     * IOException is declared.
     */
    public void salvarSelFinan(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();) {

            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                // The seven fields come in the order recnum, matricula, codigo_escola, ano,
                // codigo_usuario, texto, logomarca. With limit -1, 3},{10},{2},{5},{8},{abc},{
                // still yields seven fields, with an empty logomarca.
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                recnum = Integer.parseInt(campos[0]);
                matricula = Integer.parseInt(campos[1]);
                codigo_escola = Integer.parseInt(campos[2]);
                ano = Integer.parseInt(campos[3]);
                codigo_usuario = Integer.parseInt(campos[4]);
                texto = campos[5];
                logomarca = campos[6];

                // Se ja existe, atualiza o campos do banco de dados
                String cmd = "SELECT recnum FROM selfinan WHERE codigo_usuario=" + codigo_usuario
                        + " AND matricula=" + matricula
                        + " AND codigo_escola=" + codigo_escola
                        + " AND ano=" + ano;

                // Reusing stm closes the ResultSet from the previous iteration.
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {
                    // The four key columns stay in the WHERE clause, so every row with this key
                    // receives the new recnum, texto and logomarca.
                    String queryUpdate = "UPDATE selfinan set recnum=?, texto=?, logomarca=?"
                            + " WHERE codigo_usuario=" + codigo_usuario
                            + " AND matricula=" + matricula
                            + " AND codigo_escola=" + codigo_escola
                            + " AND ano=" + ano;

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, texto);
                        pstmt.setString(3, logomarca);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("SelFinan(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // Se nao existe, inclui novo registro do banco de dados
                    res.close();
                    // All seven values are bound as parameters in the listed column order.
                    String queryInsert = "insert into selfinan "
                            + "(recnum, matricula, codigo_escola, ano, codigo_usuario, texto, logomarca) "
                            + "values (?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);
                        pstmt.setInt(3, codigo_escola);
                        pstmt.setInt(4, ano);
                        pstmt.setInt(5, codigo_usuario);
                        pstmt.setString(6, texto);
                        pstmt.setString(7, logomarca);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("SelFinan(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }

        // Deleta o arquivo txt apos salvar os dados no banco
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Delete files carry no recnum. Each line is matricula, codigo_escola, ano, codigo_usuario, in
     * that order, which differs from the save layout. Each key found is deleted and printed with
     * its values and the running count. Parse and IO errors escape before the file deletion; an
     * SQLException is caught.
     */
    public void deletarSelFinan(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    matricula = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    codigo_usuario = Integer.parseInt(campos[3]);

                    String cmd = "SELECT recnum FROM selfinan WHERE codigo_usuario=" + codigo_usuario
                            + " AND matricula=" + matricula
                            + " AND codigo_escola=" + codigo_escola
                            + " AND ano=" + ano;

                    // Existence is checked first, so a key with no row prints nothing and leaves
                    // the count unchanged.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // Se existe, deleta o registro do banco de dados
                        String queryDelete = "delete FROM selfinan WHERE codigo_usuario=" + codigo_usuario
                                + " AND matricula=" + matricula
                                + " AND codigo_escola=" + codigo_escola
                                + " AND ano=" + ano;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("\rSelFinan "
                                    + " Matrícula:" + matricula
                                    + " Escola:" + codigo_escola
                                    + " Ano:" + ano
                                    + " Usuário:" + codigo_usuario
                                    + " excluído:" + atualizados
                                    + "\r");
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

    /**
     * Reads only the first field of the first line as codigo_usuario and deletes all selfinan rows
     * of that user in one statement, without a prior lookup. An empty file leaves linha1 null, and
     * the split throws an uncaught NullPointerException, so the file is not deleted.
     */
    public void limparSelFinan(String FILENAME) throws IOException {
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                String linha1 = myBuffer.readLine();
                // A first line such as 8},{x gives codigo_usuario 8. A line with no separator is a
                // single field and works the same. Further fields and lines are ignored.
                String[] campos = linha1.split(Pattern.quote("},{"), -1);
                codigo_usuario = Integer.parseInt(campos[0]);

                String queryDelete = "delete from selfinan where codigo_usuario=" + codigo_usuario;
                try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                    pstmt.executeUpdate();
                    System.out.println("\rSelFinan codigo_usuario:" + codigo_usuario);
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    return;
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
