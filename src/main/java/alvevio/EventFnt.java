/*
 * Synchronizes the eventfnt table with a text file of records keyed by codigo_da_fonte, following
 * the same split, lookup and upsert pattern as the event-definition import. Each line is split on
 * the literal "},{" separator, its values are stored in the instance fields, and a lookup on
 * codigo_da_fonte chooses between an update and an insert. The delete method reads only the key
 * from each line and removes matching rows. Both methods delete the input file afterwards.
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

/**
 * The instance fields hold the line currently being processed and are overwritten on each
 * iteration.
 */
public class EventFnt {
    private int recnum;
    private int codigo_da_fonte;
    private String descricao, complemento, eh_banco;
   
    /**
     * Each line needs at least five fields: recnum, codigo_da_fonte, descricao, complemento and
     * eh_banco. A non-numeric value in either integer field throws NumberFormatException, which no
     * handler here catches, so the method exits before deleting the file or printing counts.
     */
    public void salvarEventFnt(String FILENAME) throws IOException{
        int atualizados = 0;
        int inclusos = 0;
        String linha;
        
        try(BufferedReader myBuffer = new BufferedReader(new InputStreamReader (new FileInputStream(FILENAME),"ISO-8859-1"))){
            try(Connection con = ConexaoMySQLProperties.getConnection()){
                    Statement stm = con.createStatement();
                    while ((linha = myBuffer.readLine()) != null) {
                        // The -1 limit keeps trailing empty fields, so a blank eh_banco at the end
                        // of a line still occupies index 4.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);

                        this.recnum           = Integer.parseInt(campos[0]);
                        this.codigo_da_fonte  = Integer.parseInt(campos[1]);
                        this.descricao        = (campos[2]);
                        this.complemento      = (campos[3]);
                        this.eh_banco         = (campos[4]);
                        
                        // The lookup uses codigo_da_fonte alone as the key; only whether a row
                        // exists matters.
                        String cmd = "select recnum from eventfnt where codigo_da_fonte="+ codigo_da_fonte;
                        ResultSet res = stm.executeQuery(cmd);
                        if (res.next()) {
                            // codigo_da_fonte is not in the SET list, because it is the match key
                            // and cannot change here. Every row with that code receives the same
                            // four values.
                            String queryUpdate = "update eventfnt set recnum=?, descricao=?, complemento=?, eh_banco=? where codigo_da_fonte="+codigo_da_fonte;
                            try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                                   pstmt.setInt(1, this.recnum);
                                   pstmt.setString(2, this.descricao);
                                   pstmt.setString(3, this.complemento);
                                   pstmt.setString(4, this.eh_banco);
                                   pstmt.executeUpdate();
                                   // The counter rises whenever executeUpdate returns without an
                                   // exception, even if the update affected zero rows.
                                   atualizados++;
                                   System.out.print("EventFnt(s) atualizada(s):"+ atualizados+"\r");
                                   pstmt.close();
                               } catch (SQLException e) {
                               e.printStackTrace();
                               return;
                               }
                        } else {
                               res.close();
                               // The placeholder order is recnum, codigo_da_fonte, descricao,
                               // complemento, eh_banco, which the five setX indices below follow.
                               String queryInsert = "insert into eventfnt (recnum, codigo_da_fonte, descricao, complemento, eh_banco) values (?,?,?,?,?)";
                                   try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                                   pstmt.setInt(1, this.recnum);
                                   pstmt.setInt(2, this.codigo_da_fonte);
                                   pstmt.setString(3, this.descricao);
                                   pstmt.setString(4, this.complemento);
                                   pstmt.setString(5, this.eh_banco);
                                   pstmt.execute();
                                   inclusos++;
                                   System.out.print("EventFnt(s) cadastrado(s):"+inclusos+"\r");
                                   pstmt.close();
                                   } 
                               catch (SQLException e) {
                               e.printStackTrace();
                               return;
                           }
                        }
                    }
                    con.close();
            }catch (SQLException ex) {
                // An SQL failure outside the per-row handlers stops the remaining lines and the
                // method, keeping the file.
                ex.printStackTrace();
                return;
            } 
        }
        
        // The file is deleted after a normal finish, but not after an SQL failure or when a
        // parse exception has left the method.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
           System.out.println(fileTxt.getName() + " foi deletado!");
        }
        
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }  
    
    /**
     * Reads one key per line, from the first field, and deletes every eventfnt row with that
     * codigo_da_fonte. The other fields on the line are ignored.
     */
    public void deletarEventFnt(String FILENAME) throws IOException{
        int atualizados = 0;
        String linha;
        
        try(BufferedReader myBuffer = new BufferedReader(new InputStreamReader (new FileInputStream(FILENAME),"ISO-8859-1"))){
            try(Connection con = ConexaoMySQLProperties.getConnection()){
                    Statement stm = con.createStatement();
                    while ((linha = myBuffer.readLine()) != null) {
                        String[] campos = linha.split(Pattern.quote("},{"), -1);

                        this.codigo_da_fonte  = Integer.parseInt(campos[0]);
                        
                        String cmd = "select id from eventfnt where codigo_da_fonte="+ codigo_da_fonte;
                        System.out.println(cmd);
                        ResultSet res = stm.executeQuery(cmd);
                        // Printing the ResultSet shows its object description, not the rows it
                        // contains.
                        System.out.println("Entrou:" + res);
                        // Whether the query returned a row decides whether the delete runs; a code
                        // with no row is skipped silently.
                        if(res.next()) {
                               String queryDelete = "delete from eventfnt where codigo_da_fonte="+codigo_da_fonte;
                               System.out.println(queryDelete);
                               try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                                   // The printed text comes from the driver's toString for the
                                   // prepared statement, so what it shows depends on the JDBC
                                   // driver in use.
                                   System.out.println(pstmt);
                                   // The delete removes every row with the given codigo_da_fonte,
                                   // and one call counts once no matter how many rows it removes.
                                   pstmt.executeUpdate();
                                   atualizados++;
                                   System.out.println("EventFnt excluída:"+ atualizados+"\r");
                                   pstmt.close();
                               } catch (SQLException e) {
                               e.printStackTrace();
                               }
                        }
                    }
                    con.close();
            }catch (SQLException ex) {
                ex.printStackTrace();
                return;
            } 
        }
        
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
           System.out.println(fileTxt.getName() + " foi deletado!");
        }
        
        // The total counts successful delete calls, not individual rows removed.
        System.out.println(atualizados+" Registro excluído");
    }
}
