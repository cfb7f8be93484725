/*
 * Writes ten-field records from a text file into the MySQL babycare table and removes records
 * listed in another file. Each line is read as ISO-8859-1 and holds fields separated by the
 * literal sequence },{. salvarBabyCare parses the fields into the instance fields, looks the row
 * up by matricula and numero, and updates it when found or inserts it otherwise. deletarBabyCare
 * reads only matricula and numero from each line and deletes the matching row. Both methods get
 * their connection from ConexaoMySQLProperties and try to delete the input file when done.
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

/** Classe que contém os métodos de gravação na tabela babycare do MySQL  */
public class BabyCare {
    /**
     * Scratch storage for the line being processed, overwritten by every line. The trailing number
     * is both the field's position in the line (index plus one) and its placeholder number in the
     * UPDATE and INSERT statements.
     */
    private int recnum;                          //1
    private int matricula;                       //2
    private int numero;                          //3
    private int aluno_style;                     //4
    private String afinidade;                    //5
    private String nome;                         //6
    private String telefone;                     //7
    private String identidade;                   //8
    private String foto;                         //9
    private int nome_style;                      //10

    /**
     * Upserts every line of the file into babycare and prints running and final counts of inserted
     * and updated rows. A failure while writing one row is printed and the loop moves on to the
     * next line. A failure in the lookup query instead reaches the outer catch and ends the loop.
     */
    public void salvarBabyCare(String FILENAME) throws IOException
    {
        int atualizados = 0;
        int inclusos = 0;
          // Bytes are decoded as ISO-8859-1, one character per byte. Both resources close
          // automatically, the connection before the reader.
          try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                 Connection con = ConexaoMySQLProperties.getConnection()){
                    Statement stm = con.createStatement();
                    String linha;
                    while ((linha = myBuffer.readLine()) != null)
                    {
                        try
                        {
                            // Pattern.quote is required because braces are regex metacharacters.
                            // The limit -1 keeps trailing empty fields, so "a},{b},{" splits into
                            // "a", "b" and "" instead of dropping the last one.
                            String[] campos = linha.split(Pattern.quote("},{"), -1);
                     
                        // Positions 0 to 3 and 9 are parsed as integers and the rest are copied as
                        // text. A blank or non-numeric number, or a line with fewer than ten
                        // fields, lands in the catch below, which prints the exception with the
                        // current matricula and numero and skips the line.
                        recnum = Integer.parseInt(campos[0]);
                        matricula = Integer.parseInt(campos[1]);
                        numero = Integer.parseInt(campos[2]);
                        aluno_style = Integer.parseInt(campos[3]);
                        afinidade = campos[4];
                        nome = campos[5];
                        telefone = campos[6];
                        identidade = campos[7];
                        foto = campos[8];
                        nome_style = Integer.parseInt(campos[9]);
                        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {System.out.println(exception+" Matricula:"+matricula+" Número:"+numero); continue;}
                        
                        // The pair matricula and numero acts as the row key for the lookup, the
                        // update and the delete.
                        String Cmd = "select matricula from babycare where matricula = "+matricula+" AND numero = "+numero;
                        ResultSet Res = stm.executeQuery(Cmd);
                        if (Res.next())
                            {//UPDATE
                            // Placeholders follow the field numbering, and the key columns are
                            // rewritten with their own values. The WHERE clause repeats the lookup
                            // pair.
                            String queryUpdate = "update babycare set recnum=?, matricula=?, numero=?, aluno_style=?, "
                                + "afinidade=?, nome=?, telefone=?, identidade=?, foto=?, nome_style=? where matricula = "+matricula+" AND numero = "+numero;

                            try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                                pstmt.setInt(1, recnum);                   //1
                                pstmt.setInt(2, matricula);                //2
                                pstmt.setInt(3, numero);                   //3
                                pstmt.setInt(4, aluno_style);              //4
                                pstmt.setString(5, afinidade);             //5
                                pstmt.setString(6, nome);                  //6
                                pstmt.setString(7, telefone);              //7
                                pstmt.setString(8, identidade);            //8
                                pstmt.setString(9, foto);                  //9
                                pstmt.setInt(10, nome_style);              //10    
                                pstmt.executeUpdate();
                                atualizados++;
                                // The carriage return puts the cursor back at the start of the
                                // line, so each count overwrites the previous one on the console.
                                System.out.print("BabyCare(s) atualizado(s):"+atualizados+"\r");
                                pstmt.close();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }//FIM UPDATE
                        else {//INSERT
                            Res.close();
                            String queryInsert = "insert into babycare (recnum,matricula,numero,aluno_style,"
                                + "afinidade,nome,telefone,identidade,foto,nome_style) values (?,?,?,?,?,?,?,?,?,?)";
                       
                            try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                                pstmt.setInt(1, recnum);                   //1
                                pstmt.setInt(2, matricula);                //2
                                pstmt.setInt(3, numero);                   //3
                                pstmt.setInt(4, aluno_style);              //4
                                pstmt.setString(5, afinidade);             //5
                                pstmt.setString(6, nome);                  //6
                                pstmt.setString(7, telefone);              //7
                                pstmt.setString(8, identidade);            //8
                                pstmt.setString(9, foto);                  //9
                                pstmt.setInt(10, nome_style);              //10
                                pstmt.execute();
                                inclusos++;
                                System.out.print("BabyCare(s) cadastrado(s):"+inclusos+"\r");
                                pstmt.close();
                                } 
                            catch (SQLException e) {e.printStackTrace();}
                       }//FIM INSERT
                    }   //while             
             con.close();            
            } catch (SQLException ex) { ex.printStackTrace(); return; } 
                catch (IOException ex) {System.out.println(ex);}
        // Runs once the loop and its catches are done (an SQL error outside the per-row catches
        // returns first and keeps the file). When the deletion fails nothing is printed.
        File fileTxt = new File(FILENAME);
                if (fileTxt.delete()) 
                {   System.out.println(fileTxt.getName() + " foi deletado!");  }    
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Removes each babycare row named by the first two fields of a line, matricula then numero;
     * any further fields are ignored. Rows the lookup does not find are skipped, and each deletion
     * is announced on its own console line.
     */
    public void deletarBabyCare(String FILENAME) throws IOException
    {
        int atualizados = 0;
        // Only SQLException is caught inside. An IOException from opening or reading the file
        // therefore propagates to the caller, and the file deletion at the end is not reached.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))   ) {
                 try (Connection con = ConexaoMySQLProperties.getConnection()){
                    Statement stm = con.createStatement();
                    String linha;
                    
                    while ((linha = myBuffer.readLine()) != null)
                    {
                        // Uses the same separator rule as salvarBabyCare, but here campos[0] is
                        // matricula and campos[1] is numero. For example, "1020},{2" removes
                        // matricula 1020, numero 2.
                        try {
                        String[] campos            = linha.split(Pattern.quote("},{"), -1);
                        matricula               = Integer.parseInt(campos[0]);
                        numero                  = Integer.parseInt(campos[1]);                    
                        } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {System.out.println(exception+" Matricula:"+matricula+" Número:"+numero); continue;}
                        String Cmd = "select matricula from babycare where matricula = "+matricula+" AND numero = "+numero;
                        ResultSet Res = stm.executeQuery(Cmd);
                        if (Res.next()) {                         
                            //DELETE
                            String queryDelete = "delete from babycare where matricula = "+matricula+" AND numero = "+numero;
                          try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                          
                          pstmt.execute();
                          atualizados++;
                          System.out.println("\r Matrícula:"+matricula+" Número:"+numero+" excluída");
                          pstmt.close();
                          } 
                          catch (SQLException e) {e.printStackTrace();} } 
                    }

                 con.close();            
                } catch (SQLException ex) {ex.printStackTrace(); return; } }
            
        
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) 
            {  System.out.println(fileTxt.getName() + " foi deletado!");    }
    }
}
