/*
 * Loads cash-movement records from a text export into the caixamov table, and can also remove
 * them. salvarCaixaMov reads each line and splits it on the "},{" separator into 38 fields, which
 * it keeps in the instance fields. It then looks the row up by codigo_caixa, data_abertura and
 * sequencia, updating the match or inserting a new row. deletarCaixaMov reads the same line
 * format, uses only those three key values, and deletes a matching row. Both methods use the
 * instance fields as scratch state for the current line, and both try to delete the input file
 * when they finish.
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

public class CaixaMov {

    /**
     * Every field is overwritten by each parsed line and then read by the statements that follow,
     * so its value belongs to the line being processed.
     */
    private int recnum;
    private int codigo_caixa;
    private String data_abertura;
    private int sequencia;
    private String data_movimento;
    private String hora_movimento;
    private int ptr_item;
    private String cod_documento;
    private String num_documento;
    private String data_pagamento;
    /**
     * Amounts stay as the raw text from the file and are bound with setString, so no numeric
     * parsing of money happens in Java.
     */
    private String vlr_dinheiro;
    private String vlr_documento;
    private String vlr_movimento;
    private String status_cheque;
    private String historico;
    private String mov_concluido;
    private String credito_debito;
    private String seguranca;
    private String banco_bandeira;
    private String agencia;
    private String conta;
    private String cpf;
    private String telefone;
    private int centro_de_custo;
    private String tramite;
    private int prop_banco;
    private int prop_agencia;
    private int prop_conta;
    private String prop_convenio;
    private String prop_definido;
    private String prop_marcar;
    private String mov_sangrado;
    private String din_sangrado;
    private int numero_unico;
    private String tipo_movimento;
    private int estorno_da_seq; 
    private int mov_estornado;        
    private int rpx_casa_mag; 
     
    /**
     * Upserts every line of FILENAME into caixamov, then deletes the file and prints the totals.
     * An SQL error on one row is printed and the loop moves on. A failure to open the file or the
     * connection is caught further down; after a connection failure the method returns and keeps
     * the file.
     */
    public void salvarCaixaMov(String FILENAME) throws IOException {
        // Each counter is raised only after its statement returns without an SQLException, so
        // failed rows appear in neither total.
        int atualizados = 0;
        int inclusos = 0;

        // ISO-8859-1 maps each byte to one character. The reader and the connection both close
        // when this block exits, whether it ends normally or by exception.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // Prepared once and reused for every line with new parameters, so the existence check
            // always uses the three-column key.
            PreparedStatement selecao = con.prepareStatement("select codigo_caixa from caixamov where codigo_caixa = ? AND data_abertura = ? AND sequencia = ?");
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                
                try {
                    
                // Pattern.quote is required because { and } are regex metacharacters. For example,
                // "5},{7},{" splits into "5", "7" and "".
                String[] campos = linha.split(Pattern.quote("},{"), -1); // Adiciona -1 para incluir campos vazios                
                // Fields map by position: 0 is recnum, 1 to 3 are the key, and 37 is the last, so
                // a complete line has at least 38 fields. Integer columns go through
                // Integer.parseInt.
                recnum = Integer.parseInt(campos[0]);
                codigo_caixa = Integer.parseInt(campos[1]);
                data_abertura = campos[2]; 
                sequencia = Integer.parseInt(campos[3]); 
                data_movimento = campos[4]; 
                hora_movimento = campos[5];
                ptr_item = Integer.parseInt(campos[6]);
                cod_documento = campos[7];
                num_documento = campos[8];
                data_pagamento = campos[9];            
                vlr_dinheiro = campos[10];
                vlr_documento = campos[11];
                vlr_movimento = campos[12];
                status_cheque = campos[13];
                historico = campos[14];
                mov_concluido = campos[15];
                credito_debito = campos[16];
                seguranca = campos[17];
                banco_bandeira = campos[18];
                agencia = campos[19];
                conta = campos[20];
                cpf = campos[21];
                telefone = campos[22];
                centro_de_custo = Integer.parseInt(campos[23]);
                tramite = campos[24];
                prop_banco = Integer.parseInt(campos[25]);
                prop_agencia = Integer.parseInt(campos[26]);
                prop_conta = Integer.parseInt(campos[27]);
                prop_convenio = campos[28];
                prop_definido = campos[29];
                prop_marcar = campos[30];
                mov_sangrado = campos[31];
                din_sangrado = campos[32];
                numero_unico = Integer.parseInt(campos[33]);
                tipo_movimento = campos[34];
                estorno_da_seq = Integer.parseInt(campos[35]); 
                mov_estornado = Integer.parseInt(campos[36]);        
                rpx_casa_mag = Integer.parseInt(campos[37]);                    
                

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {                    
                    // Reached when a line has too few fields or a non-numeric integer field. The
                    // message shows the key values held at this point, and the line is skipped.
                    System.out.println(exception + " Código Caixa:" + codigo_caixa + " Data Abertura:" + data_abertura + " Seq:" + sequencia);
                    continue;
                }
                
                selecao.setInt(1, codigo_caixa);
                selecao.setString(2, data_abertura);
                selecao.setInt(3, sequencia);
                
                ResultSet res = selecao.executeQuery();

                // If a row with this key already exists it takes the update path; otherwise the
                // else branch inserts one.
                if (res.next()) {

                    // The three key columns appear only in the WHERE clause, so an update never
                    // changes them. The other 35 columns bind to parameters 1 to 35, and the key
                    // binds to 36 to 38.
                    String queryUpdate = "update caixamov set recnum=?, data_movimento=?, hora_movimento=?, ptr_item=?, cod_documento=?, num_documento=?,data_pagamento=?,vlr_dinheiro=?,vlr_documento=?,vlr_movimento=?,status_cheque=?,historico=?,mov_concluido=?,credito_debito=?,seguranca=?,banco_bandeira=?,agencia=?,conta=?,cpf=?,telefone=?,centro_de_custo=?,tramite=?,prop_banco=?,prop_agencia=?,prop_conta=?,prop_convenio=?,prop_definido=?,prop_marcar=?,mov_sangrado=?,din_sangrado=?,numero_unico=?,tipo_movimento=?,estorno_da_seq=?,mov_estornado=?,rpx_casa_mag=? where codigo_caixa = ? AND data_abertura = ? AND sequencia = ?";

                try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                    pstmt.setInt(1, recnum); 
                    // A date of ten spaces, the text "null" or an empty string is written as SQL
                    // NULL; any other text is passed through for the database to convert. For
                    // example, "          " becomes NULL, while "2020-01-31" is sent unchanged.
                    if(data_movimento.equals("          ") || data_movimento.equals("null") || data_movimento.isEmpty() ) {
                    pstmt.setNull(2, java.sql.Types.DATE);  
                    } else {
                    pstmt.setString(2, data_movimento);                 
                    } 
                    pstmt.setString(3, hora_movimento);             
                    pstmt.setInt(4, ptr_item);                
                    pstmt.setString(5, cod_documento);           
                    pstmt.setString(6, num_documento);            
                    // The same blank-date rule applies to data_pagamento, bound at parameter 7.
                    if(data_pagamento.equals("          ") || data_pagamento.equals("null") || data_pagamento.isEmpty() ) {
                    pstmt.setNull(7, java.sql.Types.DATE);  
                    } else {
                    pstmt.setString(7, data_pagamento);                 
                    } 
                    pstmt.setString(8, vlr_dinheiro);             
                    pstmt.setString(9, vlr_documento);             
                    pstmt.setString(10, vlr_movimento);             
                    pstmt.setString(11, status_cheque);             
                    pstmt.setString(12, historico);             
                    pstmt.setString(13, mov_concluido);             
                    pstmt.setString(14, credito_debito);             
                    pstmt.setString(15, seguranca);             
                    pstmt.setString(16, banco_bandeira);             
                    pstmt.setString(17, agencia);               
                    pstmt.setString(18, conta);              
                    pstmt.setString(19, cpf);               
                    pstmt.setString(20, telefone);               
                    pstmt.setInt(21, centro_de_custo);
                    pstmt.setString(22, tramite);        
                    pstmt.setInt(23, prop_banco);               
                    pstmt.setInt(24, prop_agencia);          
                    pstmt.setInt(25, prop_conta);                 
                    pstmt.setString(26, prop_convenio);  
                    pstmt.setString(27, prop_definido);         
                    pstmt.setString(28, prop_marcar);            
                    pstmt.setString(29, mov_sangrado);   
                    pstmt.setString(30, din_sangrado);                
                    pstmt.setInt(31, numero_unico);       
                    pstmt.setString(32, tipo_movimento);           
                    pstmt.setInt(33, estorno_da_seq);            
                    pstmt.setInt(34, mov_estornado);      
                    pstmt.setInt(35, rpx_casa_mag);
                    pstmt.setInt(36, codigo_caixa);
                    pstmt.setString(37, data_abertura);
                    pstmt.setInt(38, sequencia);
                    
                    pstmt.executeUpdate();
                    atualizados++;
                    // The trailing carriage return rewrites the same console line, so the counter
                    // ticks in place instead of scrolling.
                    System.out.print("CaixaMov(s) atualizado(s):" + atualizados + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    // A failed update is only printed. The counter stays unchanged and the loop
                    // reads the next line.
                    e.printStackTrace();
                    }

                } else {
                    
                res.close();

                // The insert binds all 38 columns in file order, so parameter n holds field n-1.
                String queryInsert = "insert into caixamov (recnum,codigo_caixa,data_abertura,sequencia,data_movimento,hora_movimento,ptr_item,cod_documento,num_documento,data_pagamento,vlr_dinheiro,vlr_documento,vlr_movimento,status_cheque,historico,mov_concluido,credito_debito,seguranca,banco_bandeira,agencia,conta,cpf,telefone,centro_de_custo,tramite,prop_banco,prop_agencia,prop_conta,prop_convenio,prop_definido,prop_marcar,mov_sangrado,din_sangrado,numero_unico,tipo_movimento,estorno_da_seq,mov_estornado,rpx_casa_mag) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";                
                               
                try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                    pstmt.setInt(1, recnum); 
                    pstmt.setInt(2, codigo_caixa);             
                    // Unlike the update, the insert writes data_abertura itself, so the blank-date
                    // rule applies to it here.
                    if(data_abertura.equals("          ") || data_abertura.equals("null") || data_abertura.isEmpty() ) {
                    pstmt.setNull(3, java.sql.Types.DATE);  
                    } else {
                    pstmt.setString(3, data_abertura);
                    }   
                    pstmt.setInt(4, sequencia);                    
                    if(data_movimento.equals("          ") || data_movimento.equals("null") || data_movimento.isEmpty() ) {
                    pstmt.setNull(5, java.sql.Types.DATE);  
                    } else {
                    pstmt.setString(5, data_movimento);                 
                    } 
                    pstmt.setString(6, hora_movimento);             
                    pstmt.setInt(7, ptr_item);                
                    pstmt.setString(8, cod_documento);           
                    pstmt.setString(9, num_documento);            
                    if(data_pagamento.equals("          ") || data_pagamento.equals("null") || data_pagamento.isEmpty() ) {
                    pstmt.setNull(10, java.sql.Types.DATE);  
                    } else {
                    pstmt.setString(10, data_pagamento);                 
                    } 
                    pstmt.setString(11, vlr_dinheiro);             
                    pstmt.setString(12, vlr_documento);             
                    pstmt.setString(13, vlr_movimento);             
                    pstmt.setString(14, status_cheque);             
                    pstmt.setString(15, historico);             
                    pstmt.setString(16, mov_concluido);             
                    pstmt.setString(17, credito_debito);             
                    pstmt.setString(18, seguranca);             
                    pstmt.setString(19, banco_bandeira);             
                    pstmt.setString(20, agencia);               
                    pstmt.setString(21, conta);              
                    pstmt.setString(22, cpf);               
                    pstmt.setString(23, telefone);               
                    pstmt.setInt(24, centro_de_custo);
                    pstmt.setString(25, tramite);        
                    pstmt.setInt(26, prop_banco);               
                    pstmt.setInt(27, prop_agencia);          
                    pstmt.setInt(28, prop_conta);                 
                    pstmt.setString(29, prop_convenio);  
                    pstmt.setString(30, prop_definido);         
                    pstmt.setString(31, prop_marcar);            
                    pstmt.setString(32, mov_sangrado);   
                    pstmt.setString(33, din_sangrado);                
                    pstmt.setInt(34, numero_unico);       
                    pstmt.setString(35, tipo_movimento);           
                    pstmt.setInt(36, estorno_da_seq);            
                    pstmt.setInt(37, mov_estornado);      
                    pstmt.setInt(38, rpx_casa_mag);
                    // execute's boolean result is ignored; reaching the next line without an
                    // exception is what counts as an insert.
                    pstmt.execute();
                    inclusos++;
                    System.out.print("CaixaMov(s) cadastrado(s):" + inclusos + "\r");
                    pstmt.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                    }
                }
            }
            con.close();

        } catch (SQLException ex) {
            // A failure here ends processing of the remaining lines and the method, keeping the
            // file.
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            // Failing to open the file is printed here. Deletion is still attempted afterwards,
            // and when the file does not exist delete returns false and nothing is printed.
            System.out.println(ex);
        }

        // The input is deleted even when single rows failed. The message prints only when delete returns
        // true.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
   
        /**
         * Deletes from caixamov the row for each key found in FILENAME, then deletes the file.
         * Only the first four fields of a line are parsed, so any later fields have no effect.
         */
        public void deletarCaixaMov(String FILENAME) throws IOException {
        int atualizados = 0;

        // This block does not catch IOException, so a failure to open or read the file propagates
        // to the caller and the file deletion below is skipped.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                PreparedStatement selecao = con.prepareStatement("select codigo_caixa from caixamov where codigo_caixa = ? AND data_abertura = ? AND sequencia = ?");
                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1); // Adiciona -1 para incluir campos vazios
                    // Parsing here has no catch, so a malformed line ends the whole run with an
                    // exception and leaves the file in place.
                    recnum = Integer.parseInt(campos[0]);               
                    codigo_caixa = Integer.parseInt(campos[1]);
                    data_abertura = campos[2]; 
                    sequencia = Integer.parseInt(campos[3]); 
                                  
                    
                    selecao.setInt(1, codigo_caixa);
                    selecao.setString(2, data_abertura);
                    selecao.setInt(3, sequencia);
                    ResultSet res = selecao.executeQuery();

                    // Checking first means that keys missing from the table are skipped silently
                    // and are not counted.
                    if (res.next()) {
                        String queryDelete = "delete from caixamov where codigo_caixa = ? AND data_abertura = ? AND sequencia = ?";

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                            pstmt.setInt(1, codigo_caixa);
                            pstmt.setString(2, data_abertura);
                            pstmt.setInt(3, sequencia);
                            pstmt.execute();
                            // Counts rows actually deleted. Each one is also printed with its key
                            // on its own line.
                            atualizados++;
                            System.out.println("\r Código Caixa:" + codigo_caixa + " Data Abertura:" + data_abertura + " Seq:" + sequencia + " excluída");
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
        
    }

    }
