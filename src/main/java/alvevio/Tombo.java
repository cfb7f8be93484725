/*
 * Synchronises the tombo table with a text file whose lines hold nineteen "},{"-separated fields,
 * read as ISO-8859-1. salvarTombo looks up each line's cod_tombo, then rewrites every column of
 * the found row or inserts a new one. deletarTombo takes one cod_tombo from the file's first line
 * and deletes that row if it exists. Both use the instance fields as per-line scratch, report
 * progress and errors on the console tagged with cod_tombo, and delete the input file afterwards.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

public class Tombo {

    /**
     * Parsed values of the line being processed; their positions in a line follow the order of
     * these declarations, from recnum at index 0 to data_entrada at index 18.
     */
    private int recnum;
    private int cod_tombo;
    private int cod_livro;
    private int codigo_escola;
    private String localizacao1;
    private String localizacao2;
    private String localizacao3;
    private String localizacao4;
    private String localizacao5;
    private String status;
    private int dias_p_dev_alun;
    private int dias_p_dev_prof;
    private int dias_p_dev_func;
    private String alun_reserva;
    private String prof_reserva;
    private String func_reserva;
    private String disponibilidade;
    private String exemplar;
    private String data_entrada;

    /**
     * Upserts each line of FILENAME into tombo keyed on cod_tombo and prints totals of inserted
     * and updated rows; an SQL error on one row is printed with its code and processing continues.
     */
    public void salvarTombo(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (final BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (final java.sql.Connection con = ConexaoMySQLProperties.getConnection();) {
                
                final Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // With a limit of -1 trailing empty fields survive, so a line ending in
                        // "},{" still yields an empty data_entrada at index 18 rather than a
                        // shorter array.
                        String[] linhaSplit = linha.split(Pattern.quote("},{"), -1);
                        // Indexes 0 to 3 and 10 to 12 must parse as int; all other fields are kept
                        // as raw strings.
                        recnum = Integer.parseInt(linhaSplit[0]);                      
                        cod_tombo = Integer.parseInt(linhaSplit[1]);                                        
                        cod_livro = Integer.parseInt(linhaSplit[2]);
                        codigo_escola = Integer.parseInt(linhaSplit[3]);
                        localizacao1 = linhaSplit[4];
                        localizacao2 = linhaSplit[5];
                        localizacao3 = linhaSplit[6];
                        localizacao4 = linhaSplit[7];
                        localizacao5 = linhaSplit[8];
                        status = linhaSplit[9];
                        dias_p_dev_alun = Integer.parseInt(linhaSplit[10]);
                        dias_p_dev_prof = Integer.parseInt(linhaSplit[11]);
                        dias_p_dev_func = Integer.parseInt(linhaSplit[12]);
                        alun_reserva = linhaSplit[13];
                        prof_reserva = linhaSplit[14];
                        func_reserva = linhaSplit[15];
                        disponibilidade = linhaSplit[16];
                        exemplar = linhaSplit[17];
                        data_entrada = linhaSplit[18];

                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // When the failure happens at index 2 or later, cod_tombo has already been
                        // set from this line, so the message names the line's own code.
                        System.out.println(exception+" cod_tombo:" + cod_tombo);
                        continue;
                    }

                    //procura pelo cod_tombo
                    String cmd;
                    // cod_tombo is an int, so the concatenated text is always a plain number.
                    cmd = "select cod_tombo from tombo where cod_tombo = " + cod_tombo;
                    ResultSet res = stm.executeQuery(cmd);                    
                    
                    //se achou
                    if (res.next()) {
                        //como encontrou faz um update
                        String queryUpdate = "update tombo set recnum=? , cod_tombo=? , cod_livro=? , codigo_escola=?, localizacao1=?, localizacao2=?, localizacao3=?, localizacao4=?, localizacao5=?, status=?, dias_p_dev_alun=?, dias_p_dev_prof=?, dias_p_dev_func=?, alun_reserva=?, prof_reserva=?, func_reserva=?, disponibilidade=?, exemplar=?, data_entrada=?  where cod_tombo = " + cod_tombo;
                        // The statement sets cod_tombo to the same value it matches on, so the
                        // nineteen parameters line up with the insert below and the row's key is
                        // unchanged.
                        try (PreparedStatement pstmt1 = con.prepareStatement(queryUpdate)) {

                            pstmt1.setInt(1, recnum);
                            pstmt1.setInt(2, cod_tombo);
                            pstmt1.setInt(3, cod_livro);
                            pstmt1.setInt(4, codigo_escola);
                            pstmt1.setString(5, localizacao1);
                            pstmt1.setString(6, localizacao2);
                            pstmt1.setString(7, localizacao3);
                            pstmt1.setString(8, localizacao4);
                            pstmt1.setString(9, localizacao5);
                            pstmt1.setString(10, status);
                            pstmt1.setInt(11, dias_p_dev_alun);
                            pstmt1.setInt(12, dias_p_dev_prof);
                            pstmt1.setInt(13, dias_p_dev_func);
                            pstmt1.setString(14, alun_reserva);
                            pstmt1.setString(15, prof_reserva);
                            pstmt1.setString(16, func_reserva);
                            pstmt1.setString(17, disponibilidade);
                            pstmt1.setString(18, exemplar);

                            // Ten spaces, the word "null" or an empty field send SQL NULL typed as
                            // DATE; anything else is passed as text for the database to convert.
                            if (!data_entrada.equals("          ") && !data_entrada.equals("null") && !data_entrada.isEmpty()) {
                                pstmt1.setString(19, data_entrada);
                            } else {
                                pstmt1.setNull(19, java.sql.Types.DATE);
                            }
                            
                            //EXECUTA
                            pstmt1.executeUpdate();

                            atualizados = atualizados + 1;
                            // Only a carriage return follows the count, so each count overwrites
                            // the previous one on a single console line.
                            System.out.print("Tombo atualizado(s):" + atualizados + "\r");
                            pstmt1.close();
                        } catch (SQLException e) {
                            System.out.println(e+" cod_tombo:" + cod_tombo);
                        }
                    } else {//se não encotrou inserimos os dados
                        // Closed here because the insert branch no longer needs the lookup result;
                        // in the update branch, the next executeQuery on stm closes it.
                        res.close();//fechei meu resultset
                        //não encontrei nenhum cod_tombo
                        String queryInsert = "insert into tombo (recnum , cod_tombo , cod_livro , codigo_escola, localizacao1, localizacao2, localizacao3, localizacao4, localizacao5, status, dias_p_dev_alun, dias_p_dev_prof, dias_p_dev_func, alun_reserva, prof_reserva, func_reserva, disponibilidade, exemplar, data_entrada) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        // Parameter indexes 1 to 19 follow the column list of the insert and the
                        // order of the fields in each file line.
                        try (PreparedStatement pstmt2 = con.prepareStatement(queryInsert)) {                            
                            pstmt2.setInt(1,recnum);
                            pstmt2.setInt(2, cod_tombo);
                            pstmt2.setInt(3, cod_livro);
                            pstmt2.setInt(4, codigo_escola);
                            pstmt2.setString(5, localizacao1);
                            pstmt2.setString(6, localizacao2);
                            pstmt2.setString(7, localizacao3);
                            pstmt2.setString(8, localizacao4);
                            pstmt2.setString(9, localizacao5);
                            pstmt2.setString(10, status);
                            pstmt2.setInt(11, dias_p_dev_alun);
                            pstmt2.setInt(12, dias_p_dev_prof);
                            pstmt2.setInt(13, dias_p_dev_func);
                            pstmt2.setString(14, alun_reserva);
                            pstmt2.setString(15, prof_reserva);
                            pstmt2.setString(16, func_reserva);
                            pstmt2.setString(17, disponibilidade);
                            pstmt2.setString(18, exemplar);

                            //data entrada
                            if (!data_entrada.equals("          ") && !data_entrada.equals("null") && !data_entrada.isEmpty()) {
                                // The same empty-date rule as the update: blank, "null" or empty
                                // text becomes a NULL DATE.
                                pstmt2.setString(19, data_entrada);
                            } else {
                                pstmt2.setNull(19, java.sql.Types.DATE);
                            }

                            //EXECUTA
                            pstmt2.execute();

                            inclusos = inclusos + 1;

                            System.out.print("Tombo(s) cadastrado(s):" + inclusos + "\r");

                            pstmt2.close();
                        } catch (SQLException e) {
                            System.out.println(e+" cod_tombo:" + cod_tombo);
                        }

                    }                    
                }
                con.close();
            } catch (SQLException ex) {
                // An SQLException from getting the connection or from a lookup ends the whole
                // loop, and the remaining lines are not processed. The method returns, keeping the
                // file.
                System.out.println(ex+" cod_tombo:" + cod_tombo);
                return;
            }
        }
        // An IOException from the reader is not caught here, so it leaves the method before this
        // delete.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes at most one tombo row: only the first line of FILENAME is read, and its second field
     * gives cod_tombo; later lines are ignored.
     */
    public void deletarTombo(String FILENAME) throws IOException {
        int atualizados = 0;
        try (final BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {            
            try (final java.sql.Connection con = ConexaoMySQLProperties.getConnection();) {

                final Statement stm = con.createStatement();                                

                // lê apenas a primeira linha do arquivo
                String linha = myBuffer.readLine();
                
                try {
                    // Only index 1 is used, but the line must still contain the "},{" separator; a
                    // line without it has no index 1, and the catch prints the exception and
                    // leaves, deleting nothing and keeping the file.
                    String[] linhaSplit = linha.split(Pattern.quote("},{"), -1);
                    cod_tombo = Integer.parseInt(linhaSplit[1]);                                           

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception+" cod_tombo:" + cod_tombo);
                    return;
                }
                // The select confirms the row exists, so the count reflects an actual delete; a
                // missing code deletes nothing and the printed total is 0.
                String cmd = "select cod_tombo from tombo where cod_tombo = " + cod_tombo;
                ResultSet res = stm.executeQuery(cmd);
                                
                if (res.next()) {
                    //como encontrou faz um delete
                    String queryDelete = "delete from tombo where cod_tombo = " + cod_tombo;
                    // The SQL text and the prepared statement's string form are both printed
                    // before running, which shows the exact delete on the console.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt1 = con.prepareStatement(queryDelete)) {
                        System.out.println(pstmt1);
                        pstmt1.executeUpdate();

                        atualizados = atualizados + 1;
                        System.out.println("Tombo excluído:" + atualizados + "\r");
                        pstmt1.close();
                    } catch (SQLException e) {
                        System.out.println(e+" cod_tombo:" + cod_tombo);
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex+" cod_tombo:" + cod_tombo);
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        // atualizados can only be 0 or 1 here because just one code is handled.
        System.out.println(atualizados + " Registro excluído");
    }
}
