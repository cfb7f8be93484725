/*
 * Loads emprests loan rows from a "},{"-separated text file keyed by cod_emprestimo, and deletes
 * one loan named by such a file. salvarEmprests parses eight fields per line into instance fields,
 * checks for an existing cod_emprestimo through a plain Statement, then updates or inserts on the
 * same connection. deletarEmprests reads only the first line and removes the loan whose code is in
 * its second field. Both methods try to delete the input file afterwards.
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
import java.sql.Types;
import java.util.regex.Pattern;

public class Emprests {

    /**
     * Hold the current line's values; they persist across lines and across calls on the same
     * instance.
     */
    private int recnum, cod_emprestimo, matricula, cod_usuario, qtd_itens;
    private String data, hora, status;


    /**
     * An IOException leaves the method without deleting the file. An SQLException is printed with
     * the last code seen, and the method returns, keeping the file.
     */
    public void salvarEmprests(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {

            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                Statement stm;

                String linha;
                stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {

                    try {
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        cod_emprestimo = Integer.parseInt(campos[1]);
                        matricula = Integer.parseInt(campos[2]);
                        data = campos[3];
                        hora = campos[4];
                        cod_usuario = Integer.parseInt(campos[5]);
                        qtd_itens = Integer.parseInt(campos[6]);
                        status = campos[7];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // The line is printed and skipped.
                        System.out.println(exception + " cod_emprestimo:" + cod_emprestimo);
                        continue;
                    }

                    // The int code is written into the SQL text. Re-running the shared Statement
                    // on each line closes the result set from the line before.
                    String cmd = "select cod_emprestimo from emprests where cod_emprestimo = " + cod_emprestimo;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {

                        // cod_emprestimo is written back through parameter 2 and also fixed in the
                        // WHERE text, so the key itself never changes.
                        String queryUpdate = "update emprests set recnum=? , cod_emprestimo=? , matricula=? , data=?, hora=?, cod_usuario=?, qtd_itens=?, status=? where cod_emprestimo = " + cod_emprestimo;

                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                            
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_emprestimo);
                            pstmt.setInt(3, matricula);
                            // Ten spaces, the text null, or an empty string become a NULL DATE;
                            // other values are passed as text.
                            if ((data.equals("          ")) || (data.equals("null")) || (data.isEmpty())) {
                                pstmt.setNull(4, Types.DATE);
                            } else {
                                pstmt.setString(4, data);
                            }
                            pstmt.setString(5, hora);
                            pstmt.setInt(6, cod_usuario);
                            pstmt.setInt(7, qtd_itens);
                            pstmt.setString(8, status);
                            
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("Emprests atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + " cod_emprestimo:" + cod_emprestimo);
                        }
                    } else {
                        res.close();
                        // Insert path for codes the lookup did not find; SQL errors are printed
                        // with the code, and the loop continues.
                        String queryInsert = "insert into emprests (recnum , cod_emprestimo , matricula , data, hora, cod_usuario, qtd_itens, status) values (?, ?, ?, ?, ?, ?, ?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_emprestimo);
                            pstmt.setInt(3, matricula);
                            if ((data.equals("          ")) || (data.equals("null")) || (data.isEmpty())) {
                                pstmt.setNull(4, Types.DATE);
                            } else {
                                pstmt.setString(4, data);
                            }
                            pstmt.setString(5, hora);
                            pstmt.setInt(6, cod_usuario);
                            pstmt.setInt(7, qtd_itens);
                            pstmt.setString(8, status);

                            pstmt.execute();
                            inclusos++;
                            System.out.print("Emprests(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + " cod_emprestimo:" + cod_emprestimo);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + " cod_emprestimo:" + cod_emprestimo);
                return;
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Deletes at most one loan per call, since only the first line of the file is read.
     */
    public void deletarEmprests(String FILENAME) throws IOException {
        int atualizados = 0;

        
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {

            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                Statement stm;

                String linha;
                stm = con.createStatement();
                // Apenas a primeira linha do arquivo é lida
                linha = myBuffer.readLine();
                // An empty file leaves linha null. The NullPointerException from split is not one
                // of the caught types, so it ends the method before the file is deleted.
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
            
                    // Only index 1 is used; it holds cod_emprestimo, as in the layout
                    // salvarEmprests reads.
                    cod_emprestimo = Integer.parseInt(campos[1]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " cod_emprestimo:" + cod_emprestimo);
                }

                // If parsing failed, cod_emprestimo keeps its earlier value on this instance, 0
                // for a new one, and that code is looked up.
                String cmd = "select cod_emprestimo from emprests where cod_emprestimo = " + cod_emprestimo;
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {

                    String queryDelete = "delete from emprests where cod_emprestimo = " + cod_emprestimo;
                    // The SQL text and the statement are printed to trace which code is being
                    // deleted.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("Emprests excluído:" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        System.out.println(e + " cod_emprestimo:" + cod_emprestimo);
                    }
                }
                
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + " cod_emprestimo:" + cod_emprestimo);
            }

        }

        // Attempted after the reader closes, whether or not a loan was found; a failed delete
        // prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        
        System.out.println(atualizados+" Registro excluído");
        
    }    
}
