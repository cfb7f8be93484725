/*
 * Loads a "},{"-delimited text file of seventeen fields per line into the monititm table, matching
 * existing rows on rotina alone. For each line salvarMonitItm parses the fields into instance
 * variables, asks through a plain Statement whether a row with that rotina exists, then updates it
 * or inserts a new one with a prepared statement built for that line. Running counts of inserted
 * and updated rows are printed during the loop and as totals at the end, and the input file is
 * deleted after the database work finishes.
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

public class  MonitItm {
    
    /**
     * Per-line values shared between parsing and binding; only recnum, rotina, ordem_saida and
     * enviar_notific are parsed as integers, and the rest keep the raw text found between
     * separators.
     */
    private int recnum;  
    private int rotina;                
    private String texto;            
    private int ordem_saida;               
    private String data_limite;                    
    private String aluno_acessa;         
    private String prof_acessa;          
    private String resp_acessa;
    private String link;
    private String self_blank;               
    private String func_acessa;                    
    private String tipo_sistema;         
    private String hora_inicial;          
    private String hora_final;
    private String observacao;
    private int enviar_notific;               
    private String modelo_novo;              
    
    /**
     * Returns nothing; the outcome is visible only through console output and the state of the
     * monititm table.
     */
    public void salvarMonitItm(String FILENAME) throws IOException{

            int atualizados = 0;
            int inclusos = 0;
            
            // The reader and connection close automatically in reverse order when the loop ends or
            // throws; the file is decoded as ISO-8859-1.
            try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {
                
                // One Statement serves every lookup, and each new executeQuery on it closes the
                // previous ResultSet under JDBC rules.
                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {	
                    try{
                        // The quoted pattern matches "},{" literally and the limit -1 keeps
                        // trailing empty fields, so a line ending in "},{" still yields an empty
                        // modelo_novo. Seventeen parts are expected, indices 0 to 16.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        
                        recnum = Integer.parseInt(campos[0]);  
                        rotina = Integer.parseInt(campos[1]);                
                        texto = campos[2];            
                        ordem_saida = Integer.parseInt(campos[3]);               
                        data_limite = campos[4];                    
                        aluno_acessa = campos[5];         
                        prof_acessa = campos[6];          
                        resp_acessa = campos[7];
                        link = campos[8];
                        self_blank = campos[9];               
                        func_acessa = campos[10];                    
                        tipo_sistema = campos[11];         
                        hora_inicial = campos[12];          
                        hora_final = campos[13];
                        observacao = campos[14];
                        enviar_notific = Integer.parseInt(campos[15]);               
                        modelo_novo = campos[16];              
                        /*
                            	campos[0] = recnum
                            	campos[1] = rotina
                            	campos[2] = texto
                            	campos[3] = ordem_saida
                            	campos[4] = data_limite
                            	campos[5] = aluno_acessa
                            	campos[6] = prof_acessa
                            	campos[7] = resp_acessa
                            	campos[8] = link
                            	campos[9] = self_blank
                            	campos[10] = func_acessa
                            	campos[11] = tipo_sistema
                            	campos[12] = hora_inicial
                            	campos[13] = hora_final
                            	campos[14] = observacao
                            	campos[15] = enviar_notific
                            	campos[16] = modelo_novo
                        */
                    }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){
                        // A short line or a non-numeric integer field, such as a blank line, is
                        // printed and skipped.
                        System.out.println(exception+" Rotina:"+rotina);
                        continue;
                    }
                    // The rotina value is written into the query text inside quotes, so this
                    // lookup and the UPDATE below both match on rotina alone.
                    String cmd = "select rotina from monititm where rotina = '"+rotina+"'";

                    ResultSet res = stm.executeQuery(cmd);


                    if (res.next()) {
                        // The WHERE value is part of the text, not a placeholder, so there are
                        // exactly seventeen parameters, in the same order as the SET list.
                        String queryUpdate = "UPDATE monititm SET recnum=?, rotina=?, texto=?, ordem_saida=?, data_limite=?, aluno_acessa=?, prof_acessa=?, resp_acessa=?, link=?, self_blank=?, func_acessa=?, tipo_sistema=?, hora_inicial=?, hora_final=?, observacao=?, enviar_notific=?, modelo_novo=? WHERE rotina = '"+rotina+"'";

                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                            pstmt.setInt(1, recnum);  
                            pstmt.setInt(2, rotina);                
                            pstmt.setString(3, texto);            
                            pstmt.setInt(4, ordem_saida);               

                            // An empty data_limite is stored as SQL NULL rather than an empty
                            // string; any other text is passed on unchanged for the database to
                            // convert.
                            if( data_limite.isEmpty() ){
                                pstmt.setNull(5, java.sql.Types.INTEGER);
                            }else{
                                pstmt.setString(5, data_limite);              
                            }

                            pstmt.setString(6, aluno_acessa);         
                            pstmt.setString(7, prof_acessa);          
                            pstmt.setString(8, resp_acessa);
                            pstmt.setString(9, link);
                            pstmt.setString(10, self_blank);               
                            pstmt.setString(11, func_acessa);                    
                            pstmt.setString(12, tipo_sistema);         
                            pstmt.setString(13, hora_inicial);          
                            pstmt.setString(14, hora_final);
                            pstmt.setString(15, observacao);
                            pstmt.setInt(16, enviar_notific);               
                            pstmt.setString(17, modelo_novo);


                            // Errors from this update go to the inner catch below, which returns
                            // and keeps the file.
                            pstmt.executeUpdate();

                            atualizados++;

                            System.out.print("MonitItm(s) atualizado(s):" + atualizados + "\r");

                            pstmt.close();

                            } catch (SQLException e) {
                                e.printStackTrace();
                                return;
                            }
                    }else{       
                            // Closes the lookup result before the insert; in the update branch it
                            // is closed when stm runs its next query.
                            res.close();
                            // Placeholder i binds column i of the list, seventeen in all, matching
                            // the order used in the update.
                            String queryInsert = "INSERT INTO monititm (recnum, rotina, texto, ordem_saida, data_limite, aluno_acessa, prof_acessa, resp_acessa, link, self_blank, func_acessa, tipo_sistema, hora_inicial, hora_final, observacao, enviar_notific, modelo_novo  ) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?)";

                            try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                                pstmt.setInt(1, recnum);  
                                pstmt.setInt(2, rotina);                
                                pstmt.setString(3, texto);            
                                pstmt.setInt(4, ordem_saida);               

                                // Same rule as the update: an empty data_limite becomes NULL.
                                if( data_limite.isEmpty() ){
                                    pstmt.setNull(5, java.sql.Types.INTEGER);
                                }else{
                                    pstmt.setString(5, data_limite);              
                                }

                                pstmt.setString(6, aluno_acessa);         
                                pstmt.setString(7, prof_acessa);          
                                pstmt.setString(8, resp_acessa);
                                pstmt.setString(9, link);
                                pstmt.setString(10, self_blank);               
                                pstmt.setString(11, func_acessa);                    
                                pstmt.setString(12, tipo_sistema);         
                                pstmt.setString(13, hora_inicial);          
                                pstmt.setString(14, hora_final);
                                pstmt.setString(15, observacao);
                                pstmt.setInt(16, enviar_notific);               
                                pstmt.setString(17, modelo_novo);       
                                
                                pstmt.execute();

                                inclusos++;

                                System.out.print("MonitItm(s) cadastrado(s):" + inclusos + "\r");

                                pstmt.close();

                            } catch (SQLException e) {
                                e.printStackTrace();
                                return;
                            }

                        }    
                }
                
            con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            } catch (IOException ex) {
                System.out.println(ex);
            }

        // Runs after the try unless an SQL error returned first, keeping the file;
        // File.delete returns false without throwing when it cannot delete.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        // These totals count only statements that finished without a SQLException.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }
}
