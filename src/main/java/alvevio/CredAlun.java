/*
 * Keeps the credalun table, which holds one credit balance per matricula, in step with text files
 * of "},{"-separated fields. salvarCredAlun parses recnum, matricula and saldo_credito from each
 * line, checks whether the matricula exists, and then updates or inserts. deletarCredAlun reads a
 * matricula from the first field and deletes its row if present. Both methods delete the input
 * file when done.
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

public class CredAlun {

    /**
     * These fields hold the line being processed. saldo_credito is kept as text and bound with
     * setString, so its format is whatever the file supplies.
     */
    private int recnum, matricula;
    private String saldo_credito;

    public CredAlun() {
    }  
     
    /**
     * Upserts each line of FILENAME into credalun, keyed by matricula, and prints progress and the
     * final counts of inserted and updated rows. An IOException is printed and not rethrown.
     */
    public void salvarCredAlun(String FILENAME) throws IOException {
            // DECLARAÇÃO DE VARIÁVEL
            int atualizados = 0;
            int inclusos = 0;
            try ( // DECLARAÇÃO DOS OBJETOS, BUFFERS... ETC.
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                // ENQUANTO O BUFFER NÃO PERCORRER TODAS AS LINHAS
                while ((linha = myBuffer.readLine()) != null) {
                    // SEPARANDO OS CAMPOS DA LINHA E VERIFICANDO SE FOI LIDA CORRETAMENTE
                    try {                        
                    // The delimiter is quoted and the limit is -1, so "7},{1203},{" gives "7",
                    // "1203" and an empty saldo_credito. Fewer than three fields, or a non-numeric
                    // recnum or matricula, is caught and printed with the recnum held at that
                    // moment, and the line is skipped.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);                    
                    recnum = Integer.parseInt(campos[0]);                    
                    matricula = Integer.parseInt(campos[1]);                    
                    saldo_credito = campos[2];
                    
             
                    // INICIANDO MENSSAGENS DE ERROR, CASO HAJA ALGUM ERRO
                     } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) { System.out.println(exception + " RecNum:" + recnum); continue;}                    
                    // PREPARANDO CONSULTA
                    String cmd = "select recnum from credalun where matricula = " + matricula;
                    // An existence check by matricula on the shared Statement; its result only
                    // chooses between the update and the insert.
                    ResultSet res = stm.executeQuery(cmd);
                    // VERIFICANDO SE EXISTE A MATRICULA
                    if (res.next()) {
                        // PREPARANDO A QUERY
                        String queryUpdate = "update credalun set recnum=?, matricula=?, saldo_credito=? where matricula = "+ matricula;
                        // DEFININDO CAMPOS E INICIANDO A QUERY
                        try ( PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            // Positions 1 to 3 follow the set list; the where clause uses the same
                            // matricula, so the key is rewritten unchanged.
                            pstmt.setInt(1, recnum);                            
                            pstmt.setInt(2, matricula);                            
                            pstmt.setString(3, saldo_credito);
                            
                            // EXECUTANDO
                            pstmt.executeUpdate();
                            // INCREMENTANDO
                            atualizados++;
                            System.out.print("CredAlun(s) atualizada(s):" + atualizados + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // FECHANDO O ResultSet
                        res.close();
                        // PREPARANDO A QUERY 
                        String queryInsert = "insert into credalun (recnum,matricula,saldo_credito) values (?,?,?)";
                        try ( PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);                            
                            pstmt.setInt(2, matricula);                            
                            pstmt.setString(3, saldo_credito);                            

                            // The insert takes the three values in the column order of
                            // queryInsert.
                            pstmt.execute();
                            // INCREMENTANDO
                            inclusos++;
                            System.out.print("CredAlun(s) cadastrado(s):" + inclusos + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                 con.close();
               } catch (SQLException ex) { ex.printStackTrace(); return; } catch (IOException ex) {System.out.println(ex); return; }

        // Runs after the resources close, but not after a caught SQLException or IOException;
        // delete returns false and prints nothing when the file is absent.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
        }   
    
      /**
       * Removes the credalun row of each matricula listed in FILENAME. The matricula is the first
       * field; a non-integer there raises a NumberFormatException, which is not caught, so the
       * method exits without deleting the input file.
       */
      public void deletarCredAlun(String FILENAME) throws IOException {
            // DECLARAÇÃO DE VARIÁVEL
            int atualizados = 0;
            try ( // DECLARAÇÃO DOS OBJETOS, BUFFERS... ETC.
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
                  try (Connection con = ConexaoMySQLProperties.getConnection()) {
                     Statement stm = con.createStatement();
                     String linha;
                    // ENQUANTO O BUFFER NÃO PERCORRER TODAS AS LINHAS
                    while ((linha = myBuffer.readLine()) != null) {
                    // SEPARANDO OS CAMPOS DA LINHA
                    String[] campos = linha.split(Pattern.quote("},{"), -1);                    
                    matricula = Integer.parseInt(campos[0]);                    
                    // PREPARANDO CONSULTA
                    String cmd = "select recnum from credalun where matricula = " + matricula;
                    // A delete runs only when the select finds the matricula; unknown ones are
                    // passed over silently.
                    ResultSet res = stm.executeQuery(cmd);
                    // VERIFICANDO SE EXISTE A MATRICULA
                    if (res.next()) {
                        // PREPARANDO A QUERY
                        String queryDelete = "delete from credalun where matricula = "+ matricula;
                        // INICIANDO A QUERY
                        try ( PreparedStatement pstmt = con.prepareStatement(queryDelete)) {                          
                            // EXECUTANDO
                            pstmt.execute();
                            // INCREMENTANDO
                            atualizados++;
                            System.out.println("\r RecNum:" + recnum + " excluído");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }   
               }
        con.close();
    } catch (SQLException ex) { ex.printStackTrace(); return; };
}
// Reached after the loop completes (a caught SQLException returns first); the processed file is
// then removed.
File fileTxt = new File(FILENAME);
if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
      }
    
}
