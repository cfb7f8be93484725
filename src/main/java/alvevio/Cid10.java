/*
 * Loads CID-10 rows from a text file whose lines hold fields separated by "},{" and syncs them
 * into the cid10 table over one connection. salvarCid10 inserts each code not yet present, keyed
 * on codigo_cid, and leaves existing rows untouched. deletarCid10 removes each listed code that
 * exists. Both methods parse a line into the instance fields, bind those fields to a lookup
 * statement reused for every line, act on the result, and finally delete the input file.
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

public class Cid10 {
    /**
     * These fields hold the line currently being processed; they are overwritten per line and keep
     * their values between lines and between calls on the same instance.
     */
    private int recnum;
    private String codigo_cid;
    private String descricao;
    
    /**
     * Reads the file as ISO-8859-1, so each byte maps to one character. The reader and connection
     * close in reverse order when the block ends. A missing file or an SQL failure is printed, and
     * the method returns, keeping the file.
     */
    public void salvarCid10(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // The lookup is prepared once and re-bound for each line rather than prepared per row.
            String cmd = "select codigo_cid from cid10 where codigo_cid=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote is needed because split takes a regex and braces are regex
                    // syntax. The -1 limit keeps trailing empty fields: "12},{A00},{" splits into
                    // ["12", "A00", ""], so campos[2] exists and descricao becomes empty. A
                    // non-numeric first field throws NumberFormatException, which is not caught
                    // here and leaves the method before the file is deleted.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_cid = campos[1];
                    descricao = campos[2];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Matrícula:" + codigo_cid);
                    continue;
                }
                stm.setString(1, codigo_cid);
                ResultSet res = stm.executeQuery();
                // An existing code is passed over and counted nowhere; only a missing one reaches
                // the insert.
                if (res.next()) {
                    //Ja existe o cid no banco.
                } else {
                    res.close();
                    //aqui o cid é incluso no banco pois não existe.
                    String queryInsert = "insert into cid10 (recnum,codigo_cid,descricao )"
                            + " values (?,?,?)";
                    // A failed insert is printed and the loop continues with the next line, so one
                    // bad row does not stop the import.
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, codigo_cid);
                        pstmt.setString(3, descricao);
                        pstmt.execute();
                        inclusos++;
                        // The trailing carriage return makes each new count overwrite the previous
                        // one on a console line.
                        System.out.print("Cid10(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
            return;
        }
        
        // Runs after the try block only when no SQL or I/O error was caught, so the input file is
        // kept when the import stopped partway.
        File fileTxt = new File(FILENAME);

        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Unlike salvarCid10, I/O errors propagate to the caller and skip the file deletion, while SQL
     * errors are caught inside and the deletion still runs. Parsing has no guard, so a short or
     * non-numeric line throws out of the method. recnum is parsed, but only codigo_cid selects the
     * row.
     */
    public void deletarCid10(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select codigo_cid from cid10 where codigo_cid=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_cid = campos[1];
                   
                    stm.setString(1, codigo_cid);
                    ResultSet res = stm.executeQuery();
                    // Deletes only when the lookup finds the code, so codes absent from the table
                    // are ignored without output.
                    if (res.next()) {
                        //Se existe o cid no banco ele será deletado
                        String queryDelete = "delete from cid10 where codigo_cid=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, codigo_cid);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Cid10:" + codigo_cid + " excluída");
                            pstmt.close();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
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
}
