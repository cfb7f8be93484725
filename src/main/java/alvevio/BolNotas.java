/*
 * Imports a delimited text file into the bolnotas table and can also remove the rows it names.
 * salvarBolNotas reads each line, splits it into 17 fields held in the instance fields, and looks
 * the row up by a six-column key (boletim_ficha, ano, codigo_escola, grau_serie, etapa_boletim,
 * coluna). It then updates the match or inserts a new row. deletarBolNotas reads the same line
 * format, uses only the key fields, and deletes the rows it finds. Both methods share the instance
 * fields as per-line scratch state, open their connection through ConexaoMySQLProperties, and try
 * to delete the input file at the end.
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

public class BolNotas {

    /**
     * Per-line values filled by both methods in file column order, from index 0 (recnum) to 16
     * (media_class_3); each new line overwrites them.
     */
    private int recnum;
    private String boletim_ficha;
    private int ano;
    private int codigo_escola;
    private int grau_serie;
    private String etapa_boletim;
    private int coluna;
    private String avaliacao;
    private String etapa;
    private String texto_variavel;   
    private int colunas;
    private String texto_superior;
    private String texto_inferior;
    private String formato;
    private String media_class_1;
    private String media_class_2;
    private String media_class_3;
    
    /**
     * Upserts each line of FILENAME, read as ISO-8859-1, and prints running counts and then final
     * counts of inserted and updated rows. SQL and I/O errors are caught and printed here; after
     * an SQL error, including a failed update or insert, the method returns and keeps the file.
     */
    public void salvarBolNotas(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try ( BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            
            // The lookup is prepared once and reused for every line; only its six key parameters
            // are rebound per iteration.
            String cmd = "select boletim_ficha from bolnotas where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa_boletim=? AND coluna=?";
            PreparedStatement stm = con.prepareStatement(cmd);  
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote is needed because braces are regex metacharacters, so "},{" is
                    // matched literally. The -1 limit keeps trailing empty fields, so "1},{X},{"
                    // yields three elements ("1", "X", "") rather than two.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    boletim_ficha = campos[1];
                    ano = Integer.parseInt(campos[2]);
                    codigo_escola = Integer.parseInt(campos[3]);
                    grau_serie = Integer.parseInt(campos[4]);
                    etapa_boletim = campos[5];
                    coluna = Integer.parseInt(campos[6]);
                    avaliacao = campos[7];
                    etapa = campos[8];                   
                    texto_variavel = campos[9];
                    colunas = Integer.parseInt(campos[10]);
                    texto_superior = campos[11];
                    texto_inferior = campos[12];
                    formato = campos[13];
                    media_class_1 = campos[14];
                    media_class_2 = campos[15];
                    media_class_3 = campos[16];
                    
                    
                }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){ 
                    // Prints the exception alongside the key values currently held in the fields.
                    System.out.println(exception+" Modelo:"+boletim_ficha+" Ano:"+ano+" Escola:"+codigo_escola+" GS:"+grau_serie+" Etapa:"+etapa_boletim+" Coluna:"+coluna);
                    continue;
                    }
                // Binds the six key columns in the same order as the placeholders in cmd.
                stm.setString(1, boletim_ficha);
                stm.setInt(2, ano);
                stm.setInt(3, codigo_escola);
                stm.setInt(4, grau_serie);
                stm.setString(5, etapa_boletim);
                stm.setInt(6, coluna);
                    
                ResultSet res = stm.executeQuery();
                // A returned row means the key already exists, so the row is rewritten in place;
                // otherwise control falls through to the insert below.
                if (res.next()) {    
                    // Placeholders 1-17 set every column, key included, to the parsed values.
                    // Placeholders 18-23 repeat the key in the WHERE clause to pick the row being
                    // rewritten, so the row keeps the same key.
                    String queryUpdate = "update bolnotas set recnum=?, boletim_ficha=?, ano=?, codigo_escola=?, grau_serie=?, etapa_boletim=?, coluna=?, avaliacao=?, etapa=?, texto_variavel=?, colunas=?, texto_superior=?, texto_inferior=?, formato=?, media_class_1=?, media_class_2=?, media_class_3=? where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa_boletim=? AND coluna=?";
                    try ( PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {    
                        pstmt.setInt(1, recnum);      
                        pstmt.setString(2, boletim_ficha);           
                        pstmt.setInt(3, ano);    
                        pstmt.setInt(4, codigo_escola);  
                        pstmt.setInt(5, grau_serie);
                        pstmt.setString(6, etapa_boletim);
                        pstmt.setInt(7, coluna);    
                        pstmt.setString(8, avaliacao);                   
                        pstmt.setString(9, etapa);    
                        pstmt.setString(10, texto_variavel);  
                        pstmt.setInt(11, colunas);    
                        pstmt.setString(12, texto_superior);                   
                        pstmt.setString(13, texto_inferior);    
                        pstmt.setString(14, formato);  
                        pstmt.setString(15, media_class_1);    
                        pstmt.setString(16, media_class_2);                   
                        pstmt.setString(17, media_class_3); 
                        pstmt.setString(18, boletim_ficha);
                        pstmt.setInt(19, ano);
                        pstmt.setInt(20, codigo_escola);
                        pstmt.setInt(21, grau_serie);
                        pstmt.setString(22, etapa_boletim);
                        pstmt.setInt(23, coluna);
                        
                        pstmt.executeUpdate();
                        
                        atualizados++;
                        // The trailing carriage return makes each progress message overwrite the
                        // previous one on the same console line.
                        System.out.print("BolNotas(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed update is printed and not counted in atualizados, and the
                        // method returns, keeping the file.
                        e.printStackTrace();
                        return;
                    }
                    // existing record was updated; skip the insert
                    continue;
                }
                res.close();    

                // The column list and the 17 placeholders follow the parse order, so parameter n
                // receives campos[n-1].
                String queryInsert = "insert into bolnotas (recnum,boletim_ficha,ano,codigo_escola,grau_serie,etapa_boletim,coluna,avaliacao,etapa,texto_variavel,colunas,texto_superior,texto_inferior,formato,media_class_1,media_class_2,media_class_3) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                try ( PreparedStatement pstmt = con.prepareStatement(queryInsert)) {    
                        pstmt.setInt(1, recnum);       
                        pstmt.setString(2, boletim_ficha);        
                        pstmt.setInt(3, ano);   
                        pstmt.setInt(4, codigo_escola);  
                        pstmt.setInt(5, grau_serie);
                        pstmt.setString(6, etapa_boletim);
                        pstmt.setInt(7, coluna);    
                        pstmt.setString(8, avaliacao);                   
                        pstmt.setString(9, etapa);    
                        pstmt.setString(10, texto_variavel);  
                        pstmt.setInt(11, colunas);    
                        pstmt.setString(12, texto_superior);                   
                        pstmt.setString(13, texto_inferior);    
                        pstmt.setString(14, formato);  
                        pstmt.setString(15, media_class_1);    
                        pstmt.setString(16, media_class_2);                   
                        pstmt.setString(17, media_class_3);
                    pstmt.execute();
                    inclusos++;
                    System.out.print("BolNotas(s) cadastrado(s):" + inclusos + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    // A failed insert is printed and not counted, because inclusos is incremented
                    // only after execute returns.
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
        
        // Also reached after the SQL and I/O errors caught above. File.delete returns false rather
        // than throwing when the file cannot be removed, and then nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
        // Totals count only statements that completed without an SQLException.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Removes the bolnotas rows whose keys appear in FILENAME, reading only fields 0 to 6 of each
     * line. Only SQL errors are caught. A short line or a non-numeric integer field ends the
     * method with an unchecked exception before the file is deleted.
     */
    public void deletarBolNotas(String FILENAME) throws IOException {
        int atualizados = 0;
        try ( BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try ( Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select boletim_ficha from bolnotas where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa_boletim=? AND coluna=?";
                PreparedStatement stm = con.prepareStatement(cmd);
               
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    
                    // Same line format as salvarBolNotas; fields after coluna are ignored.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    boletim_ficha = campos[1];
                    ano = Integer.parseInt(campos[2]);
                    codigo_escola = Integer.parseInt(campos[3]);
                    grau_serie = Integer.parseInt(campos[4]);
                    etapa_boletim = campos[5];
                    coluna = Integer.parseInt(campos[6]);
                   
                    stm.setString(1, boletim_ficha);
                    stm.setInt(2, ano);
                    stm.setInt(3, codigo_escola);
                    stm.setInt(4, grau_serie);
                    stm.setString(5, etapa_boletim);
                    stm.setInt(6, coluna);
                    
                    ResultSet res = stm.executeQuery();
                    // The delete runs only when the lookup finds the key, so atualizados counts
                    // matched keys rather than lines read.
                    if (res.next()) {    
                         String queryDelete = "delete from bolnotas where boletim_ficha=? AND ano = ? AND codigo_escola=? AND grau_serie=? AND etapa_boletim=? AND coluna=?";
                    
                        try ( PreparedStatement pstmt = con.prepareStatement(queryDelete)) { 
                            pstmt.setString(1, boletim_ficha);
                            pstmt.setInt(2, ano);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setString(5, etapa_boletim);
                            pstmt.setInt(6, coluna);
                            pstmt.execute();
                            atualizados++;
                            // Each deletion is logged on its own line with its key values.
                            System.out.println("\r Modelo:"+boletim_ficha+" Ano:"+ano+" Escola:"+codigo_escola+" GS:"+grau_serie+" Etapa:"+etapa_boletim+" Coluna:"+coluna);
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
        
         // Reached after caught SQL errors too, but not when reading or parsing throws.
         File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }        
    }    
}
