/*
 * Synchronizes the colaluno table with text files. salvarColAluno inserts new rows or refreshes
 * payment date and rejection flag on existing ones, deletarColAluno removes the rows its file
 * lists, and ExportarAluno writes table columns to ColAluno.txt. Each input line is split on the
 * literal sequence },{ and parsed into the instance fields, which hold only the current line and
 * are overwritten by the next. Both import methods read the file as ISO-8859-1, use one connection
 * from ConexaoMySQLProperties for the whole run and delete the input file when done.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

public class Colaluno {

    private int     num_colonia;
    private int     matricula;
    private int     fase;
    private int     quer_participar;
    private String  data;
    private String  hora_min_seg;
    private int     ordem_chegada;
    private int     recebeu_boleto;
    private String  data_pagamento;
    private int     rejeitado;
    private String  texto;
        
    /**
     * Expects 11 fields per line in column order; a row is matched on num_colonia, matricula and
     * fase together. A non-numeric integer field or a short line throws out of the method before
     * the input file is deleted. SQL errors are printed; one that ends the loop keeps the file.
     */
    public void salvarColAluno(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos    = 0;
                
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
               Connection con = ConexaoMySQLProperties.getConnection()) {

                    Statement stm = con.createStatement();                    
                    String    linha;
         
                    while ((linha = myBuffer.readLine()) != null) {
                    
                        // Pattern.quote makes },{ a literal separator, and the -1 limit keeps
                        // trailing empty fields, so 1},{2},{ yields three fields, the last one
                        // empty, instead of two.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);

                        num_colonia     = Integer.parseInt(campos[0]);
                        matricula       = Integer.parseInt(campos[1]);
                        fase            = Integer.parseInt(campos[2]);
                        quer_participar = Integer.parseInt(campos[3]);
                        data                        = campos[4]; 
                        hora_min_seg                = campos[5]; 
                        ordem_chegada   = Integer.parseInt(campos[6]);
                        recebeu_boleto  = Integer.parseInt(campos[7]);
                        data_pagamento              = campos[8]; 
                        rejeitado       = Integer.parseInt(campos[9]);
                        // Turns each literal /r/n in the text into a real CRLF, so a/r/nb becomes
                        // a, a line break, then b.
                        texto                       = campos[10].replaceAll("/r/n","\r\n");
                       
                        String cmd = "select data_pagamento, rejeitado from colaluno where num_colonia = '"+num_colonia+"' and matricula = '"+matricula+"' and fase = '"+fase+"'";

                        // Running stm again on the next line closes this result set under JDBC
                        // rules, which covers the update branch where res is never closed
                        // explicitly.
                        ResultSet res = stm.executeQuery(cmd);
                                
                        // An existing key only gets data_pagamento and rejeitado overwritten; the
                        // other parsed values are not written on this path.
                        if (res.next()) {      
                        
                            String queryUpdate = "update colaluno set data_pagamento=?, rejeitado=? where num_colonia = '"+num_colonia+"' and matricula = '"+matricula+"' and fase = '"+fase+"'";

                            try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                                pstmt.setString(1, data_pagamento);
                                pstmt.setInt(   2, rejeitado);                                

                                pstmt.executeUpdate();

                                atualizados++;

                                // The trailing carriage return keeps the running count on one
                                // console line, with each print overwriting the last.
                                System.out.print("ColAluno(s) atualizado(s):"+atualizados+"\r");

                                pstmt.close();    

                            } catch (SQLException e) {

                                // A failed update is printed and the loop moves on to the next
                                // line.
                                e.printStackTrace();
                            }

                        } else {

                            res.close();
                        
                            // A new key is inserted with all 11 parsed values.
                            String queryInsert = "insert into colaluno (num_colonia, matricula, fase, quer_participar, data, hora_min_seg, ordem_chegada, recebeu_boleto, data_pagamento, rejeitado, texto) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                            try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                                pstmt.setInt(1,    num_colonia);
                                pstmt.setInt(2,    matricula);
                                pstmt.setInt(3,    fase);
                                pstmt.setInt(4,    quer_participar);
                                pstmt.setString(5, data);
                                pstmt.setString(6, hora_min_seg);
                                pstmt.setInt(7,    ordem_chegada);
                                pstmt.setInt(8,    recebeu_boleto);
                                pstmt.setString(9, data_pagamento);
                                pstmt.setInt(10,   rejeitado);
                                pstmt.setString(11,texto);

                                pstmt.execute();

                                inclusos++;

                                System.out.print("ColAluno(s) cadastrado(s):"+inclusos+"\r");

                                pstmt.close();    

                            } catch (SQLException e) {

                                e.printStackTrace();

                            }

                        }

                    }
                       
                     // The try-with-resources closes con again on exit; JDBC treats closing an
                     // already closed connection as a no-op.
                     con.close();
 
                } catch (SQLException ex) {

                    // A connection or select failure ends the loop and the method, keeping the
                    // file.
                    ex.printStackTrace();
                    return;
                } 
         
                // deletar arquivo após fim do processamento
                File fileTxt = new File(FILENAME);
    
                // delete returns false rather than throwing when the file cannot be removed, and
                // then nothing is printed.
                if(fileTxt.delete()){
                    System.out.println(fileTxt.getName() + " foi deletado!");
                }
    
            System.out.println(inclusos + " Registro(s) cadastrado(s)");
            System.out.println(atualizados + " Registro(s) atualizado(s)");
               
    }
    
    /**
     * FILENAME is used as a directory, and the output is ColAluno.txt inside it, replacing any
     * earlier copy. Values are joined with commas in the column order shown, and getString renders
     * integer columns as their decimal text, one line per row.
     */
    public void ExportarAluno(String FILENAME) throws IOException, SQLException {

        int exportados = 0;

        File fArqEx = new File(FILENAME, "/ColAluno.txt");

        if(fArqEx.exists())
            fArqEx.delete();

        try(Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();

            // Cria arquivo
            FileWriter fwArq = new FileWriter(fArqEx);

            String cmd = "select * from colaluno";

            ResultSet res = stm.executeQuery(cmd);

            while (res.next()) {
                fwArq.write(res.getString("num_colonia") + ","
                        + res.getString("matricula") + ","
                        + res.getString("fase") + ","
                        + res.getString("quer_participar") + ","
                        + res.getString("data") + ","
                        + res.getString("hora_min_seg") + ","
                        + res.getString("ordem_chegada") + "\r\n");

                exportados++;
                System.out.println("ColAluno(s) exportado(s):" + exportados);
            }

            fwArq.close();
        }
    }

    /**
     * Each line needs at least five fields, with numeric first, second, third and fifth values.
     * Only num_colonia and matricula select rows, so one line deletes that student's entries for
     * every fase of the colonia.
     */
    public void deletarColAluno(String FILENAME) throws IOException {

        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    num_colonia   = Integer.parseInt(campos[0]);
                    matricula     = Integer.parseInt(campos[1]);
                    fase          = Integer.parseInt(campos[2]);
                    data_pagamento= campos[3];
                    rejeitado     = Integer.parseInt(campos[4]);

                    String cmd = "select num_colonia from colaluno where num_colonia = '" + num_colonia + "' and matricula = '" + matricula + "'";

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {

                        String queryDelete = "delete from colaluno where num_colonia = '" + num_colonia + "' and matricula = '" + matricula + "'";

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                            pstmt.executeUpdate();
                            // The counter grows once per matching line, not once per row removed.
                            atualizados++;
                            System.out.println("ColAluno excluída:" + atualizados + "\r");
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
            } catch (IOException ex) {
                // Read errors inside the loop are printed here, and the method still goes on to
                // delete the input file. An error opening the file escapes to the caller before
                // that point.
                System.out.println(ex);
            }
        }
        // deletar arquivo após fim do processamento
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(atualizados + " Registro excluído");

    }
}
