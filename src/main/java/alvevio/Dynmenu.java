/*
 * Loads ISO-8859-1 lines with "},{"-separated fields into the dynmenu table keyed by the estrutura
 * column, and deletes dynmenu rows listed in the same kind of file. salvarDynmenu parses recnum
 * and nivel as integers, then updates the row whose estrutura matches or inserts one when none
 * does. deletarDynmenu takes the first field of each line as estrutura and deletes the matching
 * row when the lookup finds it. Parsed values pass through the instance fields into the statement
 * parameters, and both methods try to delete the input file once done.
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

public class Dynmenu { 
    /**
     * Values of the current line; recnum and nivel are bound with setInt, the rest as strings.
     */
    private int recnum;
    private String estrutura;
    private int nivel;
    private String descricao;
    private String tipo;
    private String view;
    private String opcao_inicial;
    private String tipo_gestor;
    
    /**
     * Upserts each line of FILENAME into dynmenu. An IOException while reading is caught and
     * printed here, so the file deletion and totals below still run; a NumberFormatException from
     * recnum or nivel is not caught and leaves the method.
     */
    public void salvarDynmenu(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        String cmd;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                cmd = "select estrutura from dynmenu where estrutura=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        String[] campos = linha.split(Pattern.quote("},{"),-1);
                        // A short line or a bad number is printed by the catch and skipped.
                        recnum = Integer.parseInt(campos[0]);
                        estrutura = campos[1];
                        nivel = Integer.parseInt(campos[2]);
                        descricao = campos[3];
                        tipo = campos[4];
                        view = campos[5];
                        opcao_inicial = campos[6];
                        tipo_gestor = campos[7];
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        System.out.println(exception + " Estrutura:" + estrutura);
                        continue;
                    }
                    
                    // estrutura alone identifies the row, so both the select and the update's
                    // where clause use only it.
                    stm.setString(1, estrutura);

                    ResultSet res = stm.executeQuery();
                    if (res.next()) {

                        // recnum is among the updated columns, so the file's value replaces the
                        // stored one; estrutura stays as the key in parameter 8.
                        String queryUpdate = "update dynmenu set recnum=?, nivel=?, descricao=?, tipo=?, view=?, opcao_inicial=?, tipo_gestor=? where estrutura=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, nivel);
                            pstmt.setString(3, descricao);
                            pstmt.setString(4, tipo);
                            pstmt.setString(5, view);
                            pstmt.setString(6, opcao_inicial);
                            pstmt.setString(7, tipo_gestor);
                            pstmt.setString(8, estrutura);
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("Dynmenu(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                                    
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        res.close();
                        // Parameters follow the column list, with estrutura second, whereas the
                        // update binds it last.
                        String queryInsert = "insert into dynmenu (recnum, estrutura, nivel, descricao, tipo, view, opcao_inicial, tipo_gestor) values (?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, estrutura);
                            pstmt.setInt(3, nivel);
                            pstmt.setString(4, descricao);
                            pstmt.setString(5, tipo);
                            pstmt.setString(6, view);
                            pstmt.setString(7, opcao_inicial);
                            pstmt.setString(8, tipo_gestor);

                            pstmt.execute();
                            inclusos++;
                            System.out.print("Dynmenu(s) cadastrado(s):" + inclusos + "\r");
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
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // Deletion is attempted after read errors too; an SQL error returns above.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Deletes from dynmenu each estrutura given as the first field of a line of FILENAME. Lines
     * whose estrutura the lookup does not find are skipped, and only successful deletes are
     * counted, though the count is not printed at the end.
     */
    public void deletarDynmenu(String FILENAME) throws IOException {
        
        int atualizados = 0;
        String[] campos;
        String cmd;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                
                cmd = "select estrutura from dynmenu where estrutura=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                
                while ((linha = myBuffer.readLine()) != null) {
                    // Only the first field is read, so each line of a delete file may carry just
                    // the estrutura.
                    campos = linha.split(Pattern.quote("},{"),-1);
                    estrutura = campos[0];
                
                stm.setString(1, estrutura);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    String queryDelete = "delete from dynmenu where estrutura=?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        pstmt.setString(1, estrutura);
                        pstmt.execute();
                        atualizados++;
                        System.out.println("\r Matrícula:" + estrutura + " excluída");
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
