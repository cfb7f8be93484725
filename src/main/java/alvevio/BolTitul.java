/*
 * Loads a delimited text file into the boltitul table and can delete the rows it names. Each line
 * has seven fields, and rows are matched on a five-column key (boletim_ficha, ano, codigo_escola,
 * grau_serie, etapa). salvarBolTitul parses each line into the instance fields, queries for the
 * key, then updates the existing row or inserts a new one. deletarBolTitul parses the key fields
 * and deletes the rows it finds. Both methods open a connection through ConexaoMySQLProperties and
 * try to delete the input file at the end.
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

public class BolTitul {

    /**
     * Per-line values filled in file column order, from index 0 (recnum) to 6 (texto_titulo), and
     * overwritten by every line read.
     */
    private int recnum;
    private String boletim_ficha;
    private int ano;
    private int codigo_escola;
    private int grau_serie;
    private String etapa;
    private String texto_titulo;
    
    /**
     * Upserts each line of FILENAME into boltitul, read as ISO-8859-1. Prints running counts, then
     * the totals of inserted and updated rows at the end.
     */
    public void salvarBolTitul(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try ( BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            
            // Prepared once and reused; only the five key parameters are rebound for each line.
            String cmd = "select boletim_ficha from boltitul where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa=?";
            PreparedStatement stm = con.prepareStatement(cmd);  
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // "},{" is quoted so the braces match literally. The -1 limit keeps an empty
                    // texto_titulo at the end of a line: "1},{A},{2},{3},{4},{E},{" gives seven
                    // elements, while without the limit it would give six and campos[6] would
                    // throw.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    boletim_ficha = campos[1];
                    ano = Integer.parseInt(campos[2]);
                    codigo_escola = Integer.parseInt(campos[3]);
                    grau_serie = Integer.parseInt(campos[4]);
                    etapa = campos[5];                   
                    texto_titulo = campos[6];
                    
                    
                    
                }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){ 
                    // Reports an array-index or number-format failure with the key values
                    // currently held in the fields.
                    System.out.println(exception+" Modelo:"+boletim_ficha+" Ano:"+ano+" Escola:"+codigo_escola+" GS:"+grau_serie+" Etapa:"+etapa);
                    continue;
                    }
                stm.setString(1, boletim_ficha);
                stm.setInt(2, ano);
                stm.setInt(3, codigo_escola);
                stm.setInt(4, grau_serie);
                stm.setString(5, etapa);
                    
                ResultSet res = stm.executeQuery();
                // An existing row with this key is rewritten; otherwise the code continues to the
                // insert below.
                if (res.next()) {    
                    // Parameters 1-7 set every column from the parsed line, key columns included.
                    // Parameters 8-12 repeat the key to locate the row, so the update never
                    // changes the row's key.
                    String queryUpdate = "update boltitul set recnum=?, boletim_ficha=?, ano=?, codigo_escola=?, grau_serie=?, etapa=?, texto_titulo=? where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa=?";
                    try ( PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {    
                        
                        pstmt.setInt(1, recnum);      
                        pstmt.setString(2, boletim_ficha);           
                        pstmt.setInt(3, ano);    
                        pstmt.setInt(4, codigo_escola);  
                        pstmt.setInt(5, grau_serie);
                        pstmt.setString(6, etapa);
                        pstmt.setString(7, texto_titulo);  
                        pstmt.setString(8, boletim_ficha);
                        pstmt.setInt(9, ano);
                        pstmt.setInt(10, codigo_escola);
                        pstmt.setInt(11, grau_serie);
                        pstmt.setString(12, etapa);
                        
                        
                        pstmt.executeUpdate();
                        
                        atualizados++;
                        // The carriage return keeps the progress counter on one console line.
                        System.out.print("BolTitul(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed update is printed and not counted, and the method returns,
                        // keeping the file.
                        e.printStackTrace();
                        return;
                    }
                    // existing record was updated; skip the insert
                    continue;
                }
                res.close();    

                // Parameter n receives campos[n-1], matching the column list order.
                String queryInsert = "insert into boltitul (recnum,boletim_ficha,ano,codigo_escola,grau_serie,etapa,texto_titulo) values (?,?,?,?,?,?,?)";
                try ( PreparedStatement pstmt = con.prepareStatement(queryInsert)) {    
                        pstmt.setInt(1, recnum);       
                        pstmt.setString(2, boletim_ficha);        
                        pstmt.setInt(3, ano);   
                        pstmt.setInt(4, codigo_escola);  
                        pstmt.setInt(5, grau_serie);
                        pstmt.setString(6, etapa);
                        pstmt.setString(7, texto_titulo);
                        
                        
                    pstmt.execute();
                    inclusos++;
                    System.out.print("BolTitul(s) cadastrado(s):" + inclusos + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    // An insert failure is printed and the method returns, keeping the file;
                    // inclusos grows only after execute returns.
                    e.printStackTrace();
                    return;
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }catch(IOException ex) {
            System.out.println(ex);
        }
        
        // Also reached when SQL or I/O errors were caught above. File.delete returns false without
        // throwing if the file cannot be removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Deletes the boltitul rows whose five-column keys appear in FILENAME. Only SQL errors are
     * caught. A line with fewer than six fields or a non-numeric integer field ends the method
     * with an unchecked exception, and the file is then kept.
     */
    public void deletarBolTitul(String FILENAME) throws IOException {
        int atualizados = 0;
        try ( BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try ( Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select boletim_ficha from boltitul where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa=?";
                PreparedStatement stm = con.prepareStatement(cmd);
               
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    boletim_ficha = campos[1];
                    ano = Integer.parseInt(campos[2]);
                    codigo_escola = Integer.parseInt(campos[3]);
                    grau_serie = Integer.parseInt(campos[4]);
                    etapa = campos[5];
                     
                    stm.setString(1, boletim_ficha);
                    stm.setInt(2, ano);
                    stm.setInt(3, codigo_escola);
                    stm.setInt(4, grau_serie);
                    stm.setString(5, etapa);
                    
                    ResultSet res = stm.executeQuery();
                    // The delete runs only when the lookup finds the key, so atualizados counts
                    // matched keys.
                    if (res.next()) {    
                         String queryDelete = "delete from boltitul where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa=?";
                    
                        try ( PreparedStatement pstmt = con.prepareStatement(queryDelete)) { 
                            pstmt.setString(1, boletim_ficha);
                            pstmt.setInt(2, ano);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setString(5, etapa);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Modelo:"+boletim_ficha+" Ano:"+ano+" Escola:"+codigo_escola+" GS:"+grau_serie+" Etapa:"+etapa);
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }     
                    }                    
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        
         // Not reached when reading or parsing throws.
         File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }        
    }   
}
