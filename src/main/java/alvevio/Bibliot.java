/*
 * Writes 29-field records from a text file into the MySQL bibliot table and removes a record named
 * in another file. Each line is read as ISO-8859-1 and holds fields separated by the literal
 * sequence },{. salvarBibliot parses the fields into the instance fields, looks the row up by
 * codigo_escola alone, and updates it when found or inserts it otherwise. deletarBibliot reads
 * only the first line, takes codigo_escola from its second field and deletes that row when it
 * exists. Both methods get their connection from ConexaoMySQLProperties, print counts to the
 * console and try to delete the input file when done.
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

/** Classe que contém os métodos de gravação na tabela bibliot do MySQL  */
public class Bibliot {
    /**
     * Scratch storage for the line being processed, overwritten by every line. The trailing number
     * is each field's position in the line (index plus one) and its placeholder number in both the
     * UPDATE and INSERT statements.
     */
    private   int    recnum;                   //1
    private   int    codigo_escola;            //2
    private   String nome_biblioteca;          //3
    /**
     * Kept as text. At write time, ten spaces, the word null or an empty string become SQL NULL.
     * Any other value is bound as a string for the database to convert.
     */
    private   String data_fim_period;          //4
    private   int    dias_p_dev_alun;          //5
    private   int    dias_p_dev_prof;          //6
    private   int    dias_p_dev_func;          //7
    /**
     * These three values stay strings and are bound with setString, so no number parsing happens
     * here and a blank value raises no NumberFormatException.
     */
    private   String multa_alun_dia;           //8
    private   String multa_prof_dia;           //9
    private   String multa_func_dia;           //10
    private   int    max_reserv_alun;          //11
    private   int    max_reserv_prof;          //12
    private   int    max_reserv_func;          //13
    private   int    max_empres_alun;          //14
    private   int    max_empres_prof;          //15
    private   int    max_empres_func;          //16
    private   int    max_renov_alun;           //17
    private   int    max_renov_prof;           //18
    private   int    max_renov_func;           //19
    private   String texto_local1;             //20
    private   String texto_local2;             //21
    private   String texto_local3;             //22
    private   String texto_local4;             //23
    private   String texto_local5;             //24
    /**
     * Like the date, these are bound as plain strings, but with no NULL substitution for blanks.
     */
    private   String func_hora_ini;            //25
    private   String func_hora_fim;            //26
    private   String telefones;                //27
    private   String tipo_multa;               //28
    private   String logo_etiqueta;            //29
    
    /**
     * Upserts every line into bibliot, keyed by codigo_escola alone, so a later line with the same
     * code overwrites the row written by an earlier one. Errors while writing a row are printed
     * with its codigo_escola and the loop continues. An error in the lookup query goes to the
     * outer catch and ends the loop. Insert and update totals are printed at the end.
     */
    public void salvarBibliot(String FILENAME) throws IOException
    {int atualizados = 0;
        int inclusos = 0;
    // This try has no catch, so an IOException from opening or reading the file propagates to the
    // caller and skips the file deletion and the totals.
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); ) {
     try (Connection con = ConexaoMySQLProperties.getConnection();){
         Statement stm = con.createStatement();

                String linha;
                    while ((linha = myBuffer.readLine()) != null) {    
                        try {
                            // Braces are regex metacharacters, hence Pattern.quote. The limit -1
                            // keeps trailing empties, so a line whose last field logo_etiqueta is
                            // blank still yields campos[28] as an empty string instead of a
                            // shorter array.
                            String[] campos = linha.split(Pattern.quote("},{"), -1);  
                        // Positions 0, 1, 4 to 6 and 10 to 18 are parsed as integers and the rest
                        // are copied as text. A non-numeric value or a line with fewer than 29
                        // fields goes to the catch below.
                        recnum              = Integer.parseInt(campos[0]);
                        codigo_escola       = Integer.parseInt(campos[1]);
                        nome_biblioteca     = campos[2];
                        data_fim_period     = campos[3];
                        dias_p_dev_alun     = Integer.parseInt(campos[4]);
                        dias_p_dev_prof     = Integer.parseInt(campos[5]);
                        dias_p_dev_func     = Integer.parseInt(campos[6]);
                        multa_alun_dia      = campos[7];
                        multa_prof_dia      = campos[8];
                        multa_func_dia      = campos[9];
                        max_reserv_alun     = Integer.parseInt(campos[10]);
                        max_reserv_prof     = Integer.parseInt(campos[11]);
                        max_reserv_func     = Integer.parseInt(campos[12]);
                        max_empres_alun     = Integer.parseInt(campos[13]);
                        max_empres_prof     = Integer.parseInt(campos[14]);
                        max_empres_func     = Integer.parseInt(campos[15]);
                        max_renov_alun      = Integer.parseInt(campos[16]);
                        max_renov_prof      = Integer.parseInt(campos[17]);
                        max_renov_func      = Integer.parseInt(campos[18]);
                        texto_local1        = campos[19];
                        texto_local2        = campos[20];
                        texto_local3        = campos[21];
                        texto_local4        = campos[22];
                        texto_local5        = campos[23];
                        func_hora_ini       = campos[24];
                        func_hora_fim       = campos[25];
                        telefones           = campos[26];
                        tipo_multa          = campos[27];
                        logo_etiqueta       = campos[28];
                        }catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) 
                        {System.out.println(exception+" codigo_escola:"+codigo_escola); continue;}
                        // The lookup, the update's WHERE clause and the delete all use this one
                        // column, so one row per codigo_escola is expected.
                        String Cmd = "select codigo_escola from bibliot where codigo_escola = "+codigo_escola; 
                        ResultSet Res = stm.executeQuery(Cmd);
                        if (Res.next())
                            {
                            //UPDATE
                            String queryUpdate = "update bibliot set recnum=?, codigo_escola=?, nome_biblioteca=?, data_fim_period=?, "
                                + "dias_p_dev_alun=?, dias_p_dev_prof=?, dias_p_dev_func=?, "
                                + "multa_alun_dia=?, multa_prof_dia=?, multa_func_dia=?, "
                                + "max_reserv_alun=?, max_reserv_prof=?, max_reserv_func=?, "
                                + "max_empres_alun=?, max_empres_prof=?, max_empres_func=?, "
                                + "max_renov_alun=?, max_renov_prof=?, max_renov_func=?, "
                                + "texto_local1=?, texto_local2=?, texto_local3=?, "
                                + "texto_local4=?, texto_local5=?, "
                                + "func_hora_ini=?, func_hora_fim=?, "
                                + "telefones=?, tipo_multa=?, logo_etiqueta=? where codigo_escola = "+codigo_escola;
         
                            // Placeholders 1 to 29 follow the field numbering, and codigo_escola
                            // is set to its own value.
                            try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                                pstmt.setInt(1, recnum);
                                pstmt.setInt(2, codigo_escola);
                                pstmt.setString(3, nome_biblioteca);
                                // Three cases become a NULL typed as DATE: exactly ten spaces, the
                                // text null, or an empty string. So "          " binds NULL, while
                                // nine spaces fail the first test and are sent as text.
                                if ((data_fim_period.equals("          ")) 
                                    || (data_fim_period.equals("null"))
                                    || (data_fim_period.isEmpty()))
                                        {pstmt.setNull(4, Types.DATE);}
                                else {pstmt.setString(4, data_fim_period);}
                                pstmt.setInt(5, dias_p_dev_alun);
                                pstmt.setInt(6, dias_p_dev_prof);
                                pstmt.setInt(7, dias_p_dev_func);
                                pstmt.setString(8, multa_alun_dia);
                                pstmt.setString(9, multa_prof_dia);
                                pstmt.setString(10, multa_func_dia);
                                pstmt.setInt(11, max_reserv_alun);
                                pstmt.setInt(12, max_reserv_prof);
                                pstmt.setInt(13, max_reserv_func);
                                pstmt.setInt(14, max_empres_alun);
                                pstmt.setInt(15, max_empres_prof);
                                pstmt.setInt(16, max_empres_func);
                                pstmt.setInt(17, max_renov_alun);
                                pstmt.setInt(18, max_renov_prof);
                                pstmt.setInt(19, max_renov_func);
                                pstmt.setString(20, texto_local1);
                                pstmt.setString(21, texto_local2);
                                pstmt.setString(22, texto_local3);
                                pstmt.setString(23, texto_local4);
                                pstmt.setString(24, texto_local5);
                                pstmt.setString(25, func_hora_ini);
                                pstmt.setString(26, func_hora_fim);
                                pstmt.setString(27, telefones);
                                pstmt.setString(28, tipo_multa);
                                pstmt.setString(29, logo_etiqueta);                       
                                pstmt.executeUpdate();
                                atualizados++;
                                // The carriage return keeps the running count on one console line.
                                System.out.print("Bibliot atualizado(s):"+atualizados+"\r");
                                pstmt.close();
                            } catch (SQLException e) {System.out.println(e+" codigo_escola:"+codigo_escola);}
                        }//FIM UPDATE
                        else {//INSERT
                            Res.close();
                            // The column list is written in field order, so placeholder numbers
                            // match the UPDATE branch and the bindings below.
                            String queryInsert = "insert into bibliot (recnum, codigo_escola, nome_biblioteca, data_fim_period, dias_p_dev_alun, "
                                + "dias_p_dev_prof, dias_p_dev_func, multa_alun_dia, multa_prof_dia, multa_func_dia, max_reserv_alun, "
                                + "max_reserv_prof, max_reserv_func, max_empres_alun, max_empres_prof, max_empres_func, "
                                + "max_renov_alun, max_renov_prof, max_renov_func, texto_local1, texto_local2, "
                                + "texto_local3, texto_local4, texto_local5, func_hora_ini, func_hora_fim, "
                                + "telefones, tipo_multa, logo_etiqueta) values "
                                + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                                                    
                            try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                                pstmt.setInt(1, recnum);
                                pstmt.setInt(2, codigo_escola);
                                pstmt.setString(3, nome_biblioteca);
                                // Same NULL rule as in the UPDATE branch. Both copies must change
                                // together, or updated and inserted rows would store blank dates
                                // differently.
                                if ((data_fim_period.equals("          ")) 
                                    || (data_fim_period.equals("null"))
                                    || (data_fim_period.isEmpty()))
                                        {pstmt.setNull(4, Types.DATE);}
                                else {pstmt.setString(4, data_fim_period);}
                                pstmt.setInt(5, dias_p_dev_alun);
                                pstmt.setInt(6, dias_p_dev_prof);
                                pstmt.setInt(7, dias_p_dev_func);
                                pstmt.setString(8, multa_alun_dia);
                                pstmt.setString(9, multa_prof_dia);
                                pstmt.setString(10, multa_func_dia);
                                pstmt.setInt(11, max_reserv_alun);
                                pstmt.setInt(12, max_reserv_prof);
                                pstmt.setInt(13, max_reserv_func);
                                pstmt.setInt(14, max_empres_alun);
                                pstmt.setInt(15, max_empres_prof);
                                pstmt.setInt(16, max_empres_func);
                                pstmt.setInt(17, max_renov_alun);
                                pstmt.setInt(18, max_renov_prof);
                                pstmt.setInt(19, max_renov_func);
                                pstmt.setString(20, texto_local1);
                                pstmt.setString(21, texto_local2);
                                pstmt.setString(22, texto_local3);
                                pstmt.setString(23, texto_local4);
                                pstmt.setString(24, texto_local5);
                                pstmt.setString(25, func_hora_ini);
                                pstmt.setString(26, func_hora_fim);
                                pstmt.setString(27, telefones);
                                pstmt.setString(28, tipo_multa);
                                pstmt.setString(29, logo_etiqueta);
                                pstmt.execute();
                                inclusos++;
                                System.out.print("Bibliot(s) cadastrado(s):"+inclusos+"\r");
                                pstmt.close();
                                } 
                            catch (SQLException e) {System.out.println(e+" codigo_escola:"+codigo_escola);}
                        }//FIM INSERT
                    }//while 
             con.close();            
            } catch (SQLException ex) {System.out.println(ex+" codigo_escola:"+codigo_escola); return; }}
        // Reached after the loop, also when single rows failed; an SQL error outside them returns
        // above and keeps the file. A failed deletion prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) 
            {System.out.println(fileTxt.getName() + " foi deletado!");}
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
        }
    
    
    
    
    /**
     * Deletes the single bibliot row named in the file. The count ends at 0 or 1 because only one
     * line is processed.
     */
    public void deletarBibliot(String FILENAME) throws IOException
    {
        int atualizados = 0;
        // As in salvarBibliot, IOException is not caught here; it propagates to the caller before
        // the file deletion.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")) ) 
        {
            try (Connection con = ConexaoMySQLProperties.getConnection()){
                    Statement stm = con.createStatement();
                    // Somente a primeira linha do arquivo é lida
                    String linha = myBuffer.readLine();
                        
                        try{    
                        // Only campos[1] is used, the same position codigo_escola has in the save
                        // layout, so a line in that layout works here. For example, "3},{15},{..."
                        // deletes codigo_escola 15.
                        String[] campos     = linha.split(Pattern.quote("},{"), -1);
                        codigo_escola       = Integer.parseInt(campos[1]);
                        }catch (ArrayIndexOutOfBoundsException | NumberFormatException | NullPointerException exception) {
                        System.out.println(exception+" codigo_escola:"+codigo_escola);
                        return;
                        }
                        
                        // The delete runs only if the lookup finds the row. Otherwise nothing
                        // changes and the count stays 0.
                        String Cmd = "select codigo_escola from bibliot where codigo_escola = "+codigo_escola;
                        ResultSet Res = stm.executeQuery(Cmd);
                        if (Res.next()) {                         //DELETE
                            String queryDelete = "delete from bibliot where codigo_escola = "+codigo_escola;
                            // Both the SQL text and the statement object are printed before
                            // execution.
                            System.out.println(queryDelete);
                          try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                          System.out.println(pstmt);
                          pstmt.executeUpdate();
                          atualizados++;
                          System.out.println("Bibliot excluído:"+atualizados+"\r");
                          pstmt.close();
                          } 
                          catch (SQLException e) {System.out.println(e+" codigo_escola:"+codigo_escola);} 
                          }
                 con.close();            
                } catch (SQLException ex) {System.out.println(ex+" codigo_escola:"+codigo_escola);} 
        }
        // Removes the input file and then prints the number of rows deleted.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) 
            {   System.out.println(fileTxt.getName() + " foi deletado!");  }
            System.out.println(atualizados + " Registro excluído");
    }
}
