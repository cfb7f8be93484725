/*
 * Loads attachment records from a text file into the anexorec table, and removes rows listed in
 * another file. Each line is split on the literal "},{" and the parts are stored in the instance
 * fields. Those fields drive a lookup by the composite key id_anexo, codigo and ordem, and the
 * result decides between update and insert, or whether a delete runs. Both methods read the file
 * as ISO-8859-1, use one connection from ConexaoMySQLProperties.getConnection for the whole file,
 * print running counters, and then try to delete the input file.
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

public class AnexoRec {

    /**
     * Parsed values live in fields, not locals, so each line overwrites them and they persist from
     * one line to the next and across calls on the same instance.
     */
    private int recnum;
    private int id_anexo;
    private String codigo;
    private int ordem;
    private String anexo;

    /**
     * Upserts every line of FILENAME, laid out as recnum},{id_anexo},{codigo},{ordem},{anexo.
     * Errors opening the file, reading it or connecting are caught below; after a connection or
     * SQL failure the method returns and keeps the file.
     */
    public void salvarAnexoRec(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (
                //Usar a codificacao ISO-8859-1
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();) {
            // Prepared once and rebound for every line; a returned row only signals that the key
            // already exists.
            String cmd = "select id_anexo from anexorec where id_anexo = ? AND codigo = ? AND ordem = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote is needed because braces are regex metacharacters. The limit
                    // -1 keeps trailing empty parts, e.g. "12},{3},{AB},{1},{" gives five parts
                    // with anexo equal to "".
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    id_anexo = Integer.parseInt(campos[1]);
                    codigo = campos[2];
                    ordem = Integer.parseInt(campos[3]);
                    anexo = campos[4];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " id_Anexo:" + id_anexo);
                    continue;
                }
                stm.setInt(1, id_anexo);
                stm.setString(2, codigo);
                stm.setInt(3, ordem);
                ResultSet res = stm.executeQuery();
                // Key found: recnum and anexo are overwritten, and the three key columns are
                // rewritten with the values they already hold.
                if (res.next()) {
                    String queryUpdate = "update anexorec set recnum=?, id_anexo=?, codigo=?, ordem=?, anexo=? "
                            + "where id_anexo = ? AND codigo = ? AND ordem = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, id_anexo);
                        pstmt.setString(3, codigo);
                        pstmt.setInt(4, ordem);
                        pstmt.setString(5, anexo);
                        pstmt.setInt(6, id_anexo);
                        pstmt.setString(7, codigo);
                        pstmt.setInt(8, ordem);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The trailing "\r" returns the cursor, so on a console the counter
                        // redraws on the same line.
                        System.out.print("AnexoRec(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Key absent: all five parsed fields are inserted, in the same column order as
                    // the update.
                    String queryInsert = "insert into anexorec (recnum,id_anexo,codigo,ordem,anexo) "
                            + "values (?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, id_anexo);
                        pstmt.setString(3, codigo);
                        pstmt.setInt(4, ordem);
                        pstmt.setString(5, anexo);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AnexoRec(s) cadastrado(s):" + inclusos + "\r");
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
        //Remover arquivo TXT:
        File fileTxt = new File(FILENAME);
        // delete returns false when the file is missing or cannot be removed, and in that case
        // nothing is printed.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    //Metodo para deletar registros de AnexoRecs do BD
    public void deletarAnexoRec(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(
                        new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            // The connection opens only after the file opened successfully. Because the try blocks
            // are nested, the connection closes before the reader.
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select id_anexo from anexorec where id_anexo = ? AND codigo = ? AND ordem = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    id_anexo = Integer.parseInt(campos[0]);
                    codigo = campos[1];
                    ordem = Integer.parseInt(campos[2]);

                    stm.setInt(1, id_anexo);
                    stm.setString(2, codigo);
                    stm.setInt(3, ordem);
                    ResultSet res = stm.executeQuery();
                    // A delete runs only when the lookup finds the key. atualizados counts
                    // deletions, and each deletion prints its key.
                    if (res.next()) {
                        String queryDelete = "delete from anexorec where id_anexo = ? AND codigo = ? AND ordem = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                            pstmt.setInt(1, id_anexo);
                            pstmt.setString(2, codigo);
                            pstmt.setInt(3, ordem);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Matrícula:" + id_anexo + " Ano:" + codigo + " Resp:" + ordem + " excluída");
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
        //Remover arquivo TXT:
        File fileTxt = new File(FILENAME);
        // Reached only when the reader block finishes, whether normally or after an SQLException
        // caught inside it.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
