/*
 * Synchronises the feriados holiday table with a text export, keyed by the dia column.
 * salvarFeriados updates the row for each date that exists and inserts the others, and
 * deletarFeriados removes the rows whose date appears in its file. Lines are read as ISO-8859-1
 * and split on the literal "},{". Values pass through the instance fields, and one connection from
 * ConexaoMySQLProperties serves the whole file. The input file is deleted at the end unless an
 * error ended the method first.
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

public class Feriados {
    
    /**
     * Hold the line being processed. The field layout read from the file differs between the two
     * methods; see each method.
     */
    private int recnum;
    private String dia;
    private String feriado_escolar;
    private String feriado_financ;
    private String feriado_profiss;
    
    /**
     * Upserts one holiday per line in the layout recnum, dia, feriado_escolar, feriado_financ,
     * feriado_profiss. Parse errors are not caught here, so a non-numeric recnum or a short line
     * ends the method with the file still in place.
     */
    public void salvarFeriados(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))
 ){
                          try (Connection con = ConexaoMySQLProperties.getConnection()) {
                                  // The lookup binds dia as text, exactly as it appears in the
                                  // file.
                                  PreparedStatement stm = con.prepareStatement("select dia from feriados where dia = ?");
                    String linha;
                    while ((linha = myBuffer.readLine()) !=null){   
                        String campos[] = linha.split(Pattern.quote("},{"), -1);
                      recnum = Integer.parseInt(campos[0]);                                          
                      dia = campos[1];
                      feriado_escolar = campos[2];                  
                      feriado_financ = campos[3];                  
                      feriado_profiss = campos[4];                  

                    stm.setString(1, dia);
                    ResultSet res = stm.executeQuery();
                
                     if (res.next()) {
                    
                                  String queryUpdate="update feriados set recnum=?, dia=?, feriado_escolar=?, feriado_financ=?, feriado_profiss=? "
                                + "where dia = ?";
                               
                    
                                try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                                     pstmt.setInt(1, recnum);
                                    // Data vazia ou "null" vai como NULL
                                    if (dia.equals("          ") || dia.equals("null") || dia.isEmpty() ) {
                                        pstmt.setNull(2, java.sql.Types.DATE);
                                          } else {
                               
                                        pstmt.setString(2, dia);
                                    }
                              pstmt.setString(3, feriado_escolar);
                              pstmt.setString(4, feriado_financ);
                              pstmt.setString(5, feriado_profiss);
                              // The WHERE clause uses the raw dia text, even when the new value
                              // was bound as NULL.
                              pstmt.setString(6, dia);
                              pstmt.executeUpdate();
                              atualizados++;
                              System.out.print("Feriado(s) atualizada(s):" + atualizados + "\r");
                              pstmt.close();
                              } catch (SQLException e) {
                              e.printStackTrace();
                              }
                }else{                       
                        res.close();
                                       
                        String queryInsert="insert into feriados (recnum, dia, feriado_escolar, feriado_financ, feriado_profiss ) "
                        + "values (?,?,?,?,?)"; 
                              
                                try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                                    pstmt.setInt(1, recnum);
                                    // Data vazia ou "null" vai como NULL
                                    if (dia.equals("          ") || dia.equals("null") || dia.isEmpty() ) {
                                        pstmt.setNull(2, java.sql.Types.DATE);
                                          } else {
                               
                                        pstmt.setString(2, dia);
                                    }
                                    pstmt.setString(3, feriado_escolar);
                                    pstmt.setString(4, feriado_financ);
                                    pstmt.setString(5, feriado_profiss);
                      
                      pstmt.execute();
                        inclusos++;
                      System.out.print("Feriado(s) cadastrada(s):" + inclusos + "\r");
                      pstmt.close();
                    } catch (SQLException e) {
                       e.printStackTrace();
                    }
                }
                
                }
                  con.close();   
                 }
                          catch (SQLException ex) {
                          // Returning here skips the deletion, so the input file remains for
                          // another run.
                          ex.printStackTrace();                          
                          return;
                }
                }

                File fileTxt = new File(FILENAME);

		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
                
                System.out.println(inclusos+" Registro(s) cadastrado(s)");
                System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
    

    /**
     * Deletes the feriados row for each date in the file. Its lines start with dia, without the
     * recnum field that salvarFeriados expects. A line with fewer than four fields throws
     * ArrayIndexOutOfBoundsException, which leaves the method.
     */
    public void deletarFeriados(String FILENAME) throws IOException {
          int atualizados = 0;
           try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
                    try (Connection con = ConexaoMySQLProperties.getConnection()) {
              PreparedStatement stm = con.prepareStatement("select dia from feriados where dia = ?");
                   String linha;
                   while ((linha = myBuffer.readLine()) !=null){
                          String campos[] = linha.split(Pattern.quote("},{"), -1);
                       dia = campos[0];
                        feriado_escolar = campos[1];                  
                        feriado_financ = campos[2];                  
                        feriado_profiss = campos[3];                  
                    
                        stm.setString(1, dia);
                        ResultSet res = stm.executeQuery();  
                        // A date that is not in the table is passed over and is not counted.
                        if (res.next()) {
                            String queryDelete = "delete from feriados where dia = ?" ;
                          try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                                    pstmt.setString(1, dia);
                                    pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("Feriado excluída:" + atualizados + "\r");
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
                // The total counts only rows that existed and were deleted without an SQL error.
                System.out.println(atualizados + " Registro excluído");
        }

}
