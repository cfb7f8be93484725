/*
 * Reads bolcalc records, three integer fields per line, from a "},{"-separated ISO-8859-1 text
 * file. It then inserts or updates each record (salvarBolCalc) or deletes it (deletarBolCalc),
 * keyed by matricula alone. The key is not bound as a parameter: the parsed matricula int is
 * appended to the SQL text of the lookup, the UPDATE's WHERE clause and the DELETE. The other
 * values are bound with setInt. The current line is kept in the instance fields, and the input
 * file is deleted when the work finishes.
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

public class BolCalc {
    private int recnum;
    private int matricula;
    private int calcular_medias;
    
    public void salvarBolCalc(String FILENAME) throws IOException{
        int atualizados = 0;
        int inclusos = 0;
        
        String linha;
        try (
           BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
           Connection con = ConexaoMySQLProperties.getConnection()) {
            // A plain Statement is created once and reused for each lookup, and running a new
            // query closes the previous ResultSet.
            Statement stm = con.createStatement();
            while((linha = myBuffer.readLine())!=null)
            {

                try{
                    // Each line needs three integer fields. For example, "10},{2345},{1" sets
                    // recnum 10, matricula 2345 and calcular_medias 1.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.calcular_medias = Integer.parseInt(campos[2]);
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    System.out.println(exception+ " Matrícula:"+this.matricula
                    );
                    continue;
                }

                // Because matricula is an int, only its decimal digits are appended. With the
                // example line above the query becomes "select matricula from bolcalc where
                // matricula=2345".
                String cmd = 	"select matricula from bolcalc where matricula="+this.matricula;
                ResultSet res = stm.executeQuery(cmd);	
                if (res.next()){
                    //atualizar existente.
                    String queryUpdate = "update bolcalc "
                        + "set "
                            + "recnum=?, "
                            + "matricula=?, "
                            + "calcular_medias=? "
                        + "where "
                            + "matricula="+this.matricula;
                    try(PreparedStatement pstmt = con.prepareStatement(queryUpdate) ){
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.calcular_medias);

                        pstmt.executeUpdate();
                        // Counts executed UPDATE statements, whatever row count they report.
                        atualizados++;
                        System.out.print("BolCalc(s) atualizado(s):"+atualizados+"\r");
                        pstmt.close();
                    }catch (SQLException e){
                        e.printStackTrace();
                    }											
                }else{
                    res.close();
                    // The column order must match setInt indexes 1 to 3 below.
                    String queryInsert = "insert into bolcalc ("
                                            +"recnum,"
                                            +"matricula,"
                                            +"calcular_medias" + 
                                        ") values ("
                                            +"?,"
                                            +"?,"
                                            +"?"
                                        + ")";
                    try 
                            (PreparedStatement pstmt = con.prepareStatement(queryInsert) ) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.calcular_medias);
                     
                        pstmt.execute();
                        inclusos++;
                        System.out.print("BolCalc(s) cadastrado(s):"+inclusos+"\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }		
                }
            }//fim_while
            con.close();
        } catch ( SQLException ex){
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // File.delete reports failure by returning false, so a missing or locked file only
        // suppresses the message.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
        
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }	
    
    /**
     * All three fields must parse, even though only matricula is used. A short line or a
     * non-integer field throws out of the method, and the file is not deleted.
     */
    public void deletarBolCalc(String FILENAME) throws IOException{
        int atualizados = 0;

        String linha;
        try (
           BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                while((linha = myBuffer.readLine())!=null)
                {
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.calcular_medias = Integer.parseInt(campos[2]);

                    String cmd = 	"select matricula from bolcalc "
                                    + "where "
                                    + "matricula="+this.matricula;
                    ResultSet res = stm.executeQuery(cmd);	
                    if (res.next()){

                        // The key is appended as digits, so the statement is executed without any
                        // parameter binding.
                        String queryDelete = 	"delete from bolcalc "
                                        + "where "
                                        + "matricula="+this.matricula;
                        try(PreparedStatement pstmt = con.prepareStatement(queryDelete) ){

                            pstmt.execute();
                            // Counts deleted keys, one per line whose matricula was found.
                            atualizados++;
                            System.out.println("\r Matrícula:"+this.matricula);
                            pstmt.close();
                        }catch (SQLException e){
                            e.printStackTrace();
                        }											
                    }
                }//fim_while
                con.close();
            } catch ( SQLException ex){
                // A failed lookup ends the loop and the method, keeping the file.
                ex.printStackTrace();
                return;
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
    }
}
