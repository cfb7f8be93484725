/*
 * Loads configca rows from a text file whose lines hold fields separated by "},{", and removes
 * rows listed in another such file. salvarConfigCa reads each line into the instance fields, looks
 * the codigo up with a select, and then updates the existing row or inserts a new one with the
 * same seventeen values. deletarConfigCa reads only the first field of each line and deletes the
 * matching row when the select finds it. Both methods open one connection per call, print running
 * counts and delete the input file at the end.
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

public class ConfigCa {
    
    /**
     * The fields carry one parsed line at a time: salvarConfigCa overwrites them for each line,
     * and the update or insert reads them back, so the bound values come from these fields and not
     * from local variables.
     */
    private int recnum, codigo, codigo_escola, serie_inicial, serie_final, codigo_titular, regra;
    private String descricao, email, token, appid, appkey, cred_14dd_vista, cred_14dd_parc, 
            cred_30dd_vista, cred_30dd_parc, opcao_credito;

    public ConfigCa() {
    }      
     
    /**
     * Upserts each line of FILENAME into configca, keyed by codigo. A line is expected to hold
     * seventeen fields in the order of the column list, and the first seven must be integers. The
     * counts of updated and inserted rows are printed at the end, after the input file is deleted.
     */
    public void salvarConfigCa(String FILENAME) throws IOException {
            // DECLARAÇÃO DE VARIÁVEL
            int atualizados = 0;
            int inclusos = 0;
            // The reader decodes the file as ISO-8859-1 and the connection comes from
            // ConexaoMySQLProperties; try-with-resources closes both when the loop ends or when an
            // SQLException or IOException escapes it.
            try ( // DECLARAÇÃO DOS OBJETOS, BUFFERS... ETC.
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
                // One plain Statement serves the existence check of every line; under JDBC,
                // running a new query on it closes the ResultSet of the previous query.
                Statement stm = con.createStatement();
                String linha;
                // ENQUANTO O BUFFER NÃO PERCORRER TODAS AS LINHAS
                while ((linha = myBuffer.readLine()) != null) {
                    // SEPARANDO OS CAMPOS DA LINHA E VERIFICANDO SE FOI LIDA CORRETAMENTE
                    try {                        
                    // Pattern.quote makes the three characters literal instead of a regex, and
                    // limit -1 keeps trailing empty fields: "1},{2},{" splits into "1", "2" and
                    // "", so an empty final column still yields an element.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);                    
                    // Indexes 0 to 6 must parse as int. A line with fewer than seventeen fields,
                    // or with a non-numeric integer field, raises an exception that the catch
                    // below prints together with the codigo held at that moment, and the line is
                    // skipped.
                    recnum = Integer.parseInt(campos[0]);                   
                    codigo = Integer.parseInt(campos[1]);                   
                    codigo_escola = Integer.parseInt(campos[2]);                    
                    serie_inicial = Integer.parseInt(campos[3]);                    
                    serie_final = Integer.parseInt(campos[4]);                    
                    codigo_titular = Integer.parseInt(campos[5]);                    
                    regra = Integer.parseInt(campos[6]);                   
                    descricao = campos[7];                    
                    email = campos[8];                    
                    token = campos[9];                    
                    appid = campos[10];                    
                    appkey = campos[11];                    
                    cred_14dd_vista = campos[12];                    
                    cred_14dd_parc = campos[13];                    
                    cred_30dd_vista = campos[14];                    
                    cred_30dd_parc = campos[15];                    
                    opcao_credito = campos[16];                    
             
                    // INICIANDO MENSSAGENS DE ERROR, CASO HAJA ALGUM ERRO
                     } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) { System.out.println(exception + " Código:" + codigo); continue;}                    
                    // PREPARANDO CONSULTA
                    String cmd = "select codigo from configca where codigo = " + codigo;
                    // The select only tests whether a row with this codigo exists: a row found
                    // sends the line to the update branch, and no row sends it to the insert
                    // branch.
                    ResultSet res = stm.executeQuery(cmd);
                    // VERIFICANDO SE EXISTE O CODIGO
                    if (res.next()) {
                        // PREPARANDO A QUERY
                        String queryUpdate = "update configca set recnum=?, codigo=?, codigo_escola=?, serie_inicial=?, serie_final=?, codigo_titular=?, regra=?, descricao=?, email=?, token=?, appid=?, appkey=?, cred_14dd_vista=?, cred_14dd_parc=?, cred_30dd_vista=?, cred_30dd_parc=?, opcao_credito=? where codigo= " + codigo;
                        // DEFININDO CAMPOS E INICIANDO A QUERY
                        try ( PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            
                            // Parameter positions 1 to 17 follow the set list of queryUpdate;
                            // codigo is written back unchanged, because the where clause matches
                            // on the same value.
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo);                            
                            pstmt.setInt(3, codigo_escola);                            
                            pstmt.setInt(4, serie_inicial);                            
                            pstmt.setInt(5, serie_final);                            
                            pstmt.setInt(6, codigo_titular);                            
                            pstmt.setInt(7, regra);                           
                            pstmt.setString(8, descricao);                            
                            pstmt.setString(9, email);                            
                            pstmt.setString(10, token);                            
                            pstmt.setString(11, appid);                            
                            pstmt.setString(12, appkey);                            
                            pstmt.setString(13, cred_14dd_vista);                            
                            pstmt.setString(14, cred_14dd_parc);                            
                            pstmt.setString(15, cred_30dd_vista);                            
                            pstmt.setString(16, cred_30dd_parc);                            
                            pstmt.setString(17, opcao_credito);                            

                            
                            // EXECUTANDO
                            pstmt.executeUpdate();
                            // INCREMENTANDO
                            atualizados++;
                            // The trailing carriage return makes each progress message overwrite
                            // the previous one on the same console line.
                            System.out.print("ConfigCa(s) atualizado(s):" + atualizados + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // FECHANDO O ResultSet
                        res.close();
                        // PREPARANDO A QUERY 
                        String queryInsert = "insert into configca (recnum, codigo, codigo_escola, serie_inicial, serie_final, codigo_titular, regra, descricao, email, token, appid, appkey, cred_14dd_vista, cred_14dd_parc, cred_30dd_vista, cred_30dd_parc, opcao_credito) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try ( PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            
                            // These are the same seventeen bindings as in the update, in the
                            // column order of queryInsert.
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo);                            
                            pstmt.setInt(3, codigo_escola);                            
                            pstmt.setInt(4, serie_inicial);                            
                            pstmt.setInt(5, serie_final);                            
                            pstmt.setInt(6, codigo_titular);                            
                            pstmt.setInt(7, regra);                           
                            pstmt.setString(8, descricao);                            
                            pstmt.setString(9, email);                            
                            pstmt.setString(10, token);                            
                            pstmt.setString(11, appid);                            
                            pstmt.setString(12, appkey);                            
                            pstmt.setString(13, cred_14dd_vista);                            
                            pstmt.setString(14, cred_14dd_parc);                            
                            pstmt.setString(15, cred_30dd_vista);                            
                            pstmt.setString(16, cred_30dd_parc);                            
                            pstmt.setString(17, opcao_credito);                             
                            pstmt.execute();
                            // INCREMENTANDO
                            inclusos++;
                            System.out.print("ConfigCa(s) cadastrado(s):" + inclusos + "\r");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                 con.close();
               } catch (SQLException ex) { ex.printStackTrace(); return; } catch (IOException ex) {System.out.println(ex); }

        // The input file is removed after the loop; an SQL error caught above returns first and
        // keeps it. If the file does not exist, delete returns false and nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
        }
    
    
      /**
       * Deletes from configca each codigo listed in FILENAME. Only the first field of a line is
       * read; if that field is not an integer, a NumberFormatException leaves the method and the
       * file stays in place. Each deleted row increments atualizados.
       */
      public void deletarConfigCa(String FILENAME) throws IOException {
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
                    codigo = Integer.parseInt(campos[0]);                    
                    // PREPARANDO CONSULTA
                    String cmd = "select codigo from configca where codigo = " + codigo;
                    // A delete runs only when this select finds the codigo, so codes missing from
                    // the table are skipped without output.
                    ResultSet res = stm.executeQuery(cmd);
                    // VERIFICANDO SE EXISTE O CODIGO
                    if (res.next()) {
                        // PREPARANDO A QUERY
                        String queryDelete = "delete from configca where codigo = " + codigo;
                        // INICIANDO A QUERY
                        try ( PreparedStatement pstmt = con.prepareStatement(queryDelete)) {                          
                            // EXECUTANDO
                            pstmt.execute();
                            // INCREMENTANDO
                            atualizados++;
                            // This uses println, so each removed codigo stays on its own line
                            // instead of being overwritten.
                            System.out.println("\r Código:" + codigo + " excluída");
                            // FECHANDO
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }   
               }
        con.close();
    } catch (SQLException ex) { ex.printStackTrace(); };
}
// Reached only when the reading loop has finished or an SQLException has been caught; the input
// file is then removed.
File fileTxt = new File(FILENAME);
if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}}
    
}
