/*
 * Keeps the ratopico table in step with a text export of topic assessments, one record per line
 * with fields separated by "},{". salvarRaTopico parses each line into fifteen fields and checks
 * for an existing row with the six-part key matricula, codigo_escola, ano, grau_serie, area and
 * topico. It then updates that row or inserts a new one. deletarRaTopico reads only the first line
 * and removes the matching row. The instance fields carry the current line from parsing to the SQL
 * steps and error messages, and each method deletes its input file once the reader is closed.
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

public class RaTopico {
    /**
     * These fields hold the values of the line being handled and are read by the statements and by
     * every printed error message.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private int area;
    /**
     * topico is the only text part of the key, so every statement binds it as a parameter rather
     * than writing it into the SQL string.
     */
    private String topico;
    /**
     * aval_etapa1 through aval_etapa8 map one to one onto columns of the same name and are stored
     * exactly as received.
     */
    private String aval_etapa1;
    private String aval_etapa2;
    private String aval_etapa3;
    private String aval_etapa4;
    private String aval_etapa5;
    private String aval_etapa6;
    private String aval_etapa7;
    private String aval_etapa8;
    
     /**
      * Upserts every line of FILENAME into ratopico and prints the insert and update totals. An
      * IOException propagates and skips the file deletion and the totals, while SQL errors are
      * caught and printed.
      */
     public void salvarRaTopico (String FILENAME) throws IOException {
        String linha;
        int atualizados = 0;
        int inclusos = 0;
        try (
            BufferedReader myBuffer = new BufferedReader (new InputStreamReader (new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // The lookup is prepared once before the loop and only its six parameters change
                // per line. The update and insert statements, by contrast, are prepared anew for
                // each line.
                String cmd = "select matricula from ratopico where matricula=? and codigo_escola=? and ano=? and grau_serie=? and area = ? and topico = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // The limit -1 keeps trailing empty fields. For example,
                        // "1},{42},{3},{9},{2},{4},{T1},{A},{B},{},{},{},{},{},{" yields fifteen
                        // fields, with aval_etapa3 to aval_etapa8 all "". The default split would
                        // drop those six trailing empties, leave nine fields, and campos[9] would
                        // throw.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        this.recnum = Integer.parseInt(campos[0]);
                        this.matricula = Integer.parseInt(campos[1]);
                        this.codigo_escola = Integer.parseInt(campos[2]);
                        this.ano = Integer.parseInt(campos[3]);
                        this.grau_serie = Integer.parseInt(campos[4]);
                        this.area = Integer.parseInt(campos[5]);
                        this.topico = campos[6];
                        // Indexes 7 to 14 hold the eight stage values in order, so a line must
                        // have exactly fifteen fields to fill them all.
                        this.aval_etapa1 = campos[7];
                        this.aval_etapa2 = campos[8];
                        this.aval_etapa3 = campos[9];
                        this.aval_etapa4 = campos[10];
                        this.aval_etapa5 = campos[11];
                        this.aval_etapa6 = campos[12];
                        this.aval_etapa7 = campos[13];
                        this.aval_etapa8 = campos[14];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) { System.out.println(exception+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico); continue;}
                    // The parameter positions follow the WHERE clause order, with topico bound as
                    // a string in position 6.
                    stm.setInt(1, this.matricula);
                    stm.setInt(2, this.codigo_escola);
                    stm.setInt(3, this.ano);
                    stm.setInt(4, this.grau_serie);
                    stm.setInt(5, this.area);
                    stm.setString(6, this.topico);
                    ResultSet res = stm.executeQuery();
                    if (res.next()) {  
                        // There are sixteen placeholders. Positions 1 to 15 set every column, and
                        // position 16 is topico again for the WHERE clause. The five integer key
                        // values are written into the text instead of being bound.
                        String queryUpdate = "update ratopico set recnum=? , matricula=? , codigo_escola=? , ano=?, grau_serie=?, area=?, topico=?, aval_etapa1=? , aval_etapa2=? , aval_etapa3=? , aval_etapa4=? , aval_etapa5=? , aval_etapa6=? , aval_etapa7=? , aval_etapa8=? where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area+" and topico = ?";   
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)){
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.matricula);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.ano);
                            pstmt.setInt(5, this.grau_serie);
                            pstmt.setInt(6, this.area);
                            pstmt.setString(7,this.topico);
                            pstmt.setString(8,this.aval_etapa1);
                            pstmt.setString(9,this.aval_etapa2);
                            pstmt.setString(10,this.aval_etapa3);
                            pstmt.setString(11,this.aval_etapa4);
                            pstmt.setString(12,this.aval_etapa5);
                            pstmt.setString(13,this.aval_etapa6);
                            pstmt.setString(14,this.aval_etapa7);
                            pstmt.setString(15,this.aval_etapa8);
                            // This second binding of topico fills the final placeholder in the
                            // WHERE clause, separate from position 7 in the SET list.
                            pstmt.setString(16,this.topico);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The carriage return without a newline keeps the running count on one
                            // console line.
                            System.out.print("RaTopico atualizado(s):"+atualizados+"\r");
                            pstmt.close();
                        }catch(SQLException e) {
                            // A failed update is printed and the loop moves on, so the remaining
                            // lines are still processed.
                            System.out.println(e+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico);
                        }                    
                    }else {                        
                        res.close();
                        // There are fifteen placeholders, in the same order as the column list, so
                        // each setter index below lines up with one column.
                        String queryInsert = "INSERT INTO ratopico (recnum, matricula, codigo_escola, ano, grau_serie, area, topico, aval_etapa1, aval_etapa2, aval_etapa3, aval_etapa4, aval_etapa5, aval_etapa6, aval_etapa7, aval_etapa8) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)){
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.matricula);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.ano);
                            pstmt.setInt(5, this.grau_serie);
                            pstmt.setInt(6, this.area);
                            pstmt.setString(7,this.topico);
                            pstmt.setString(8,this.aval_etapa1);
                            pstmt.setString(9,this.aval_etapa2);
                            pstmt.setString(10,this.aval_etapa3);
                            pstmt.setString(11,this.aval_etapa4);
                            pstmt.setString(12,this.aval_etapa5);
                            pstmt.setString(13,this.aval_etapa6);
                            pstmt.setString(14,this.aval_etapa7);
                            pstmt.setString(15,this.aval_etapa8);
                            pstmt.execute();
                            // The counter rises only after execute returns without throwing, so a
                            // failed insert is printed but not counted.
                            inclusos++;
                            System.out.print("RaTopico(s) cadastrado(s):"+inclusos+"\r");
                            pstmt.close();
                        }catch(SQLException e) {
                            System.out.println(e+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) { System.out.println(ex+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico); }         
        }
        // Deletion runs after the reader's try block has closed the stream, and a failed delete
        // prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { System.out.println(fileTxt.getName() + " foi deletado!"); };        
        System.out.println(inclusos+" Registro(s) cadastrado(s)") ;
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
     
    /**
     * Deletes at most one ratopico row, keyed by the first line of FILENAME. The stage fields are
     * never read, so a line in the save layout works here too. The printed count is therefore 0 or
     * 1.
     */
    public void deletarRaTopico (String FILENAME) throws IOException {
        String linha;
        int atualizados = 0;
        try (
            BufferedReader myBuffer = new BufferedReader (new InputStreamReader (new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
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
                    // topico comes from field 6, completing the six-part key used by the lookup
                    // and the delete.
                    this.topico = campos[6];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) { System.out.println(exception+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico);}
                // The five integer key values are written into the text, and only topico is left
                // as a placeholder.
                String cmd = "select matricula from ratopico where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area+" and topico = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                stm.setString(1, this.topico);
                ResultSet res = stm.executeQuery();
                // The delete runs only when the lookup finds a row, so the counter reflects a
                // found match rather than the affected-row count.
                if (res.next()) {  
                    String queryDelete = "delete from ratopico where matricula="+this.matricula+" and codigo_escola="+this.codigo_escola+" and ano="+this.ano+" and grau_serie="+this.grau_serie+" and area = "+this.area+" and topico = ?"; 
                    // The SQL text and then the bound statement are echoed before execution so the
                    // key used can be seen in the output.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)){
                        pstmt.setString(1, this.topico);
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("RaTopico excluído:"+atualizados+"\r");
                        pstmt.close();
                    }catch(SQLException e) {
                        System.out.println(e+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico);
                    }                    
                }                    
                con.close();
            } catch (SQLException ex) { System.out.println(ex+"matricula:"+this.matricula+" codigo_escola:"+this.codigo_escola+" ano:"+this.ano+" grau_serie:"+this.grau_serie+" area:"+this.area+" topico:"+this.topico); }         
        }
        // The input file is removed after the reader closes, whether or not a row was deleted.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { System.out.println(fileTxt.getName() + " foi deletado!"); };        
        System.out.println(atualizados+" Registro excluído") ;
    }
}
