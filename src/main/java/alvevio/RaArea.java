/*
 * Synchronises the raarea table with a text export whose lines hold fields separated by "},{".
 * salvarRaArea walks every line and parses it into the instance fields. It then looks up a row by
 * the five integer key columns matricula, codigo_escola, ano, grau_serie and area, and either
 * updates that row or inserts a new one. deletarRaArea parses only the first line of its file and
 * deletes the matching row if one exists. Both methods report progress and errors on standard
 * output, and both delete the input file after the reader is closed.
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

public class RaArea {
    /**
     * These fields hold the values of the line being handled, and the SQL steps and every error
     * message read them after parsing.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private int area;
    private String fotografia;
    private String texto_da_area;
    
     /**
      * Upserts every line of FILENAME into raarea, then prints how many rows were inserted and how
      * many were updated. An IOException from opening or reading the file propagates and skips
      * both the file deletion and the totals. SQL errors are caught and printed instead.
      */
     public void salvarRaArea (String FILENAME) throws IOException {
        String linha;
        int atualizados = 0;
        int inclusos = 0;
        // ISO-8859-1 maps each byte to exactly one character, so any byte sequence in the file
        // decodes without a charset error.
        try (
            BufferedReader myBuffer = new BufferedReader (new InputStreamReader (new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // Pattern.quote makes "},{" a literal separator rather than a regex with
                        // braces. The limit -1 keeps trailing empty fields:
                        // "1},{42},{3},{9},{2},{4},{f.jpg},{" yields eight fields with
                        // texto_da_area set to "". With the default limit the last field would be
                        // dropped and campos[7] would throw.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        this.recnum = Integer.parseInt(campos[0]);
                        this.matricula = Integer.parseInt(campos[1]);
                        this.codigo_escola = Integer.parseInt(campos[2]);
                        this.ano = Integer.parseInt(campos[3]);
                        this.grau_serie = Integer.parseInt(campos[4]);
                        this.area = Integer.parseInt(campos[5]);
                        // The two text fields are stored exactly as split, neither trimmed nor
                        // checked.
                        this.fotografia = campos[6];
                        this.texto_da_area = campos[7];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) { System.out.println(exception+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area); continue;}
                    // The lookup only tests whether a row with this five-part key exists, and the
                    // selected column is never read.
                    String cmd = "select matricula from raarea where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area;
                    ResultSet res = stm.executeQuery(cmd);
                    // A match means the record is already stored, so all eight columns are
                    // rewritten in place. With no match the else branch inserts a new row.
                    if (res.next()) {  
                        // The key values are written into the WHERE clause as text. The new column
                        // values are bound as parameters 1 to 8, in the same order as the SET
                        // list.
                        String queryUpdate = "update raarea set recnum=? , matricula=? , codigo_escola=? , ano=?, grau_serie=?, area=?, fotografia=?, texto_da_area=? where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area;   
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)){
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.matricula);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.ano);
                            pstmt.setInt(5, this.grau_serie);
                            pstmt.setInt(6, this.area);
                            pstmt.setString(7,this.fotografia);
                            pstmt.setString(8,this.texto_da_area);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The carriage return without a newline makes each count overwrite the
                            // previous one on the same console line.
                            System.out.print("RaArea atualizado(s):"+atualizados+"\r");
                            pstmt.close();
                        }catch(SQLException e) {
                            // A failed update is printed and the loop continues with the next
                            // line, so one bad row does not stop the load.
                            System.out.println(e+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area);
                        }                    
                    }else {                        
                        res.close();
                        // The placeholder positions must follow this column list, with recnum
                        // first and texto_da_area eighth.
                        String queryInsert = "insert into raarea (recnum , matricula , codigo_escola , ano, grau_serie, area, fotografia, texto_da_area) values (?,?,?,?,?,?,?,?)";   
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)){
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.matricula);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.ano);
                            pstmt.setInt(5, this.grau_serie);
                            pstmt.setInt(6, this.area);
                            pstmt.setString(7,this.fotografia);
                            pstmt.setString(8,this.texto_da_area);
                            pstmt.execute();
                            inclusos++;
                            System.out.print("RaArea(s) cadastrado(s):"+inclusos+"\r");
                            pstmt.close();
                        }catch(SQLException e) {
                            System.out.println(e+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) { System.out.println(ex+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area); return; }         
        }
        // Deletion runs only after the reader's try block has closed the stream. It does not run
        // when a caught SQL error ended the loop early. A failed delete prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { System.out.println(fileTxt.getName() + " foi deletado!"); };        
        System.out.println(inclusos+" Registro(s) cadastrado(s)") ;
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
     
    /**
     * Deletes at most one raarea row, using the key found in the first line of FILENAME. Fields 6
     * and beyond are ignored, so a line in the save layout works here too. The printed count is
     * therefore 0 or 1.
     */
    public void deletarRaArea (String FILENAME) throws IOException {
        String linha;
        int atualizados = 0;
        try (
            BufferedReader myBuffer = new BufferedReader (new InputStreamReader (new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                // Only this one line is read, and any further lines are removed along with the
                // file.
                linha = myBuffer.readLine();
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.codigo_escola = Integer.parseInt(campos[2]);
                    this.ano = Integer.parseInt(campos[3]);
                    this.grau_serie = Integer.parseInt(campos[4]);
                    this.area = Integer.parseInt(campos[5]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException | NullPointerException exception) { System.out.println(exception+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area); return;}
                String cmd = "select matricula from raarea where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area;
                ResultSet res = stm.executeQuery(cmd);
                // The delete runs only when the lookup finds a row. The counter therefore reflects
                // a found match, not the affected-row count that executeUpdate returns.
                if (res.next()) {  
                    String queryDelete = "delete from raarea where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area;   
                    // The SQL text and the prepared statement are echoed before execution so the
                    // exact key used can be seen in the output.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)){
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("RaArea excluído:"+atualizados+"\r");
                        pstmt.close();
                    }catch(SQLException e) {
                        System.out.println(e+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area);
                    }                    
                }                    
                con.close();
            } catch (SQLException ex) { System.out.println(ex+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area); }         
        }
        // Deletion happens after the reader is closed and whether or not a row was removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { System.out.println(fileTxt.getName() + " foi deletado!"); };        
        System.out.println(atualizados+" Registro excluído") ;
    }
}
