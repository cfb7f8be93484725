/*
 * Loads installment records from a text file into the eventprc table, or deletes them, one line
 * per record. Each line is split on the literal "},{" and its values are parsed into the instance
 * fields. Those fields then feed an existence check on school code, year, event code, plan number
 * and installment, followed by an update or insert in salvarEventPrc, or a delete in
 * deletarEventPrc. Each method opens one connection for the whole file and tries to delete the
 * input file when it finishes.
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
import java.sql.Types;
import java.util.regex.Pattern;

public class EventPrc {    
    /**
     * Holds the values parsed from the current line. Both methods share these fields, and a field
     * keeps its previous value until an assignment to it is reached.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private int codigo_evento;
    private int numero_do_plano;
    private int prestacao;
    /**
     * Date and amount columns stay as text from the file and are passed to the database as
     * strings, with no conversion in Java.
     */
    private String data_vencimento;
    private String valor_manha;
    private String valor_tarde;
    private String valor_noite;
    private String valor_4;
    private String valor_5;
    private String valor_6;
    private String valor_7;
    private String valor_8;
    private int vencimento_fixo;
    /**
     * Grava o schema EventPrc na base de dados
     * 
     * @param FILENAME
     * @throws java.io.IOException
     */
    public void salvarEventPrc(String FILENAME)throws IOException {
        //Definindo variaveis
        String linha;
        // salvarEventPrc keeps one pair of counters for the whole file, so the totals printed at
        // the end cover every line read.
        String[] campos;
        int atualizados=0;
        int inclusos=0;
        // The file is decoded as ISO-8859-1, so each byte becomes one character whatever the
        // platform's default charset is.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            // One connection serves every line, and it is closed when this block ends, before the
            // file is deleted.
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // A single Statement runs every existence query. Under JDBC, running a new query
                // on it closes the previous ResultSet, including the one left open by the update
                // branch.
                Statement stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // Pattern.quote makes the braces literal instead of regex syntax. The
                        // limit of -1 keeps trailing empty fields, so "1},{10},{" yields three
                        // entries, "1", "10" and "", instead of two.
                        campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        codigo_escola = Integer.parseInt(campos[1]);
                        ano = Integer.parseInt(campos[2]);                    
                        codigo_evento = Integer.parseInt(campos[3]);
                        numero_do_plano = Integer.parseInt(campos[4]);
                        prestacao = Integer.parseInt(campos[5]);
                        data_vencimento = campos[6];
                        valor_manha = campos[7];
                        valor_tarde = campos[8];
                        valor_noite = campos[9];
                        valor_4 = campos[10];
                        valor_5 = campos[11];
                        valor_6 = campos[12];
                        valor_7 = campos[13];
                        valor_8 = campos[14];
                        vencimento_fixo = Integer.parseInt(campos[15]);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception)
                    {
                        // A line with fewer than 16 fields or a non-numeric number field is
                        // logged and skipped.
                        System.out.println(exception+" Escola:"+codigo_escola+" Ano:"+ano+" Evento:"+codigo_evento+" Plano:"+numero_do_plano+" Prestacao:"+prestacao);
                        continue;
                    }
                    //Verificando se o registro já existe em banco de dados
                    String cmd = "select recnum from eventprc where codigo_escola ="+codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano+" AND prestacao="+prestacao;
                    // The key values are ints concatenated into the SQL text. Any row matching all
                    // five of them makes this line an update instead of an insert.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        //Registros já incluídos anteriormente são atualizados com as informações do txt
                        String queryUpdate = "update eventprc set recnum=?, codigo_escola=?, ano=?, codigo_evento=?, numero_do_plano=?, prestacao=?, data_vencimento=?, valor_manha=?, valor_tarde=?, valor_noite=?, valor_4=?, valor_5=?, valor_6=?, valor_7=?, valor_8=?, vencimento_fixo=? where codigo_escola ="+codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano+" AND prestacao="+prestacao;
                        // All 16 columns are rewritten, the key columns included, and the WHERE
                        // clause uses the same five-part key as the lookup, so every row sharing
                        // that key receives the line's values.
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            //Inserindo os valores nos campos ?
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, codigo_evento);
                            pstmt.setInt(5, numero_do_plano);
                            pstmt.setInt(6, prestacao);
                            // Ten spaces, the text "null" or an empty string all mean no due date,
                            // and the column is set to SQL NULL. Any other text is sent unchanged
                            // for the database to interpret.
                            if(data_vencimento.equals("          ")||data_vencimento.equals("null")||data_vencimento.isEmpty()){
                                pstmt.setNull(7, Types.DATE);
                            }else {
                                pstmt.setString(7, data_vencimento);
                            }
                            pstmt.setString(8, valor_manha);
                            pstmt.setString(9, valor_tarde);
                            pstmt.setString(10, valor_noite);
                            pstmt.setString(11, valor_4);
                            pstmt.setString(12, valor_5);
                            pstmt.setString(13, valor_6);
                            pstmt.setString(14, valor_7);
                            pstmt.setString(15, valor_8);
                            pstmt.setInt(16, vencimento_fixo);

                            //Executando o comando e gravando no banco de dados
                            pstmt.executeUpdate();
                            // Only statements that ran without an SQLException are counted. The
                            // carriage return keeps the running count on a single console line.
                            atualizados++;
                            System.out.print("EventPrc(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // A failed update is printed, and the loop moves on to the next line
                            // without counting it.
                            e.printStackTrace();
                        }                               
                    } else {                            
                        // The empty result set is closed here, before the insert is prepared.
                        res.close();
                        // The insert binds the same 16 values in the same order as the update, so
                        // both paths store the same columns for a line.
                        String queryInsert = "insert into eventprc (recnum,codigo_escola,ano,codigo_evento,numero_do_plano, prestacao,data_vencimento,valor_manha, valor_tarde, valor_noite, valor_4, valor_5, valor_6, valor_7, valor_8,vencimento_fixo) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            //Inserindo os valores nos campos ?
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, codigo_evento);
                            pstmt.setInt(5, numero_do_plano);
                            pstmt.setInt(6, prestacao);
                            // The same empty-date rule as in the update applies: ten spaces,
                            // "null" or empty become SQL NULL.
                            if(data_vencimento.equals("          ")||data_vencimento.equals("null")||data_vencimento.isEmpty()){
                                pstmt.setNull(7, Types.DATE);
                            }else {
                                pstmt.setString(7, data_vencimento);
                            }
                            pstmt.setString(8, valor_manha);
                            pstmt.setString(9, valor_tarde);
                            pstmt.setString(10, valor_noite);
                            pstmt.setString(11, valor_4);
                            pstmt.setString(12, valor_5);
                            pstmt.setString(13, valor_6);
                            pstmt.setString(14, valor_7);
                            pstmt.setString(15, valor_8);
                            pstmt.setInt(16, vencimento_fixo);

                            //Executando o comando e gravando no banco de dados
                            pstmt.execute();
                            // Counts successful inserts separately from updates, and both are
                            // printed after the file is removed.
                            inclusos++;
                            System.out.print("EventPrc(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }            
                con.close();
            } catch (SQLException ex) {
                // An SQLException from opening the connection or from a lookup ends the loop for
                // the whole file. The remaining lines are skipped, and the method returns,
                // keeping the file.
                ex.printStackTrace();
                return;
            }
        } catch (IOException ex) {
            // A missing or unreadable file is only printed. The method then still attempts the
            // delete and reports zero for both counts.
            System.out.println(ex);
        }
        // The input file is deleted unless an SQL error returned above, and a delete that
        // fails prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // A line whose statement threw an SQLException appears in neither total.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Deleta o EventPrc na base de dados
     * 
     * @param FILENAME
     * @throws java.io.IOException
     */
    public void deletarEventPrc(String FILENAME)throws IOException {
        //Definindo variaveis
        String linha;
        String[] campos;
        int atualizados=0;
        // deletarEventPrc reads the same line layout as the save path but uses only the first six
        // fields.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))){
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {
                    // No catch surrounds this parsing, so a short line or a non-numeric field
                    // throws out of the method. The remaining lines are left unprocessed and the
                    // file is not deleted.
                    campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);                    
                    codigo_evento = Integer.parseInt(campos[3]);
                    numero_do_plano = Integer.parseInt(campos[4]);
                    prestacao = Integer.parseInt(campos[5]);                        
                    String cmd = "select recnum from eventprc where codigo_escola ="+codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano+" AND prestacao="+prestacao;
                    // The delete runs only when a row with the five-part key exists. Lines for
                    // unknown keys are skipped without a message.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // Every row matching the key is removed, not only the one the lookup
                        // found.
                        String queryDelete = "delete from eventprc where codigo_escola ="+codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND numero_do_plano="+numero_do_plano+" AND prestacao="+prestacao;
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            //Executando o comando e gravando no banco de dados
                            pstmt.execute();
                            atualizados++;
                            // This method never assigns data_vencimento, so Data1 shows whatever
                            // value the field already held on this instance.
                            System.out.println("\r Escola:"+codigo_escola+" Ano:"+ano+" Evento:"+codigo_evento+" Plano:"+numero_do_plano+" Data1:"+data_vencimento+" excluída");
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
        // This point is reached only when the loop finishes or an SQLException has been caught. A
        // declared IOException leaves the method before the file is deleted.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
