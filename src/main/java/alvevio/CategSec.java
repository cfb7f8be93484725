/*
 * Loads section-category links from a text export into categsec, keyed by the pair cod_secao and
 * cod_categoria. salvarCategSec parses five fields per line, checks whether the pair exists using
 * a plain Statement, and then updates or inserts through a prepared statement. deletarCategSec
 * reads a single line and deletes the matching pair. The key values are concatenated into the SQL
 * as int text, and the instance fields carry the current line from parsing into the statements.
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

public class CategSec {

    private int recnum;
    private int cod_secao;
    private int cod_categoria;
    private String descricao;
    private String alterado;

    /**
     * Upserts each line of FILENAME into categsec, prints progress and totals, and deletes the
     * file. Row-level SQL errors are printed with the key and the loop continues.
     */
    public void salvarCategSec(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // One Statement serves every lookup. Under JDBC, running a new query on it closes
                // the previous ResultSet.
                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    
                    try {
                    // Field order is recnum, cod_secao, cod_categoria, descricao, alterado.
                    String[] campos = linha.split(Pattern.quote("},{"), -1); // Adiciona -1 para incluir campos vazios
                    recnum = Integer.parseInt(campos[0]);
                    cod_secao = Integer.parseInt(campos[1]);
                    cod_categoria = Integer.parseInt(campos[2]);
                    descricao = campos[3];
                    alterado = campos[4];

                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // After a parse failure the line is printed and skipped.
                    System.out.println(exception + " cod_secao:" + cod_secao + " cod_categoria:" + cod_categoria);
                    continue;
                    }                    
                                 
                    // Both key parts are ints, so the concatenated text contains only digits and
                    // an optional minus sign. For example, 3 and 12 give "cod_secao = 3 AND
                    // cod_categoria=12".
                    String cmd = "select cod_secao from categsec where cod_secao = " + cod_secao + " AND cod_categoria=" + cod_categoria;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {

                        // The SET list writes the key columns with the same values the WHERE
                        // clause matches on, so the row's key stays the same.
                        String queryUpdate = "update categsec set recnum=? , cod_secao=?, cod_categoria=? , descricao=? , alterado=? where cod_secao = " + cod_secao + " AND cod_categoria=" + cod_categoria;

                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum); 
                            pstmt.setInt(2, cod_secao); 
                            pstmt.setInt(3, cod_categoria); 
                            pstmt.setString(4, descricao);  
                            pstmt.setString(5, alterado);  
                            
                            

                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("CategSec atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // The failed row is reported by its key and is not counted.
                            System.out.println(e +  " cod_secao:" + cod_secao + " cod_categoria:" + cod_categoria);
                        }

                    } else {
                        
                          res.close();
                        
                        String queryInsert = "insert into categsec (recnum, cod_secao, cod_categoria, descricao , alterado) values (?, ?, ?, ?, ?)";

                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum); 
                            pstmt.setInt(2, cod_secao); 
                            pstmt.setInt(3, cod_categoria); 
                            pstmt.setString(4, descricao); 
                            pstmt.setString(5, alterado); 

                            pstmt.execute();
                            inclusos++;
                            System.out.print("CategSec(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e +  " cod_secao:" + cod_secao + " cod_categoria:" + cod_categoria);
                        }
                    }

                }
                con.close();
            } catch (SQLException ex) {
                // A connection failure ends the run, and only cod_secao is printed. The file
                // deletion below still runs.
                System.out.println(ex +  " cod_secao:" + cod_secao);
            }
        }

        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
        /**
         * Deletes at most one categsec row, taken from the first line of FILENAME, and then
         * deletes the file.
         */
        public void deletarCategSec(String FILENAME) throws IOException {
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                // Apenas a primeira linha do arquivo é processada
                String linha = myBuffer.readLine();

                    try {
                    // An empty file leaves linha null, so split throws a NullPointerException.
                    // This catch does not handle it, so the method exits before the file is
                    // deleted.
                    String[] campos = linha.split(Pattern.quote("},{"), -1); // Adiciona -1 para incluir campos vazios
                    recnum = Integer.parseInt(campos[0]);
                    cod_secao = Integer.parseInt(campos[1]);
                    cod_categoria = Integer.parseInt(campos[2]);
                   } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " cod_secao:" + cod_secao + " cod_categoria:" + cod_categoria);
                    return;
                    }                    
                                 
                    // Checking the pair first means the counter and message reflect only a row
                    // that existed.
                    String cmd = "select cod_secao from categsec where cod_secao = " + cod_secao + " AND cod_categoria=" + cod_categoria;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        // The delete has no parameters; it is prepared from the concatenated text
                        // and executed as is.
                        String queryDelete = "delete from categsec where cod_secao = " + cod_secao + " AND cod_categoria=" + cod_categoria;
                        System.out.println(queryDelete);

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            System.out.println(pstmt);

                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("CategSec excluído:" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e +  " cod_secao:" + cod_secao + " cod_categoria:" + cod_categoria);
                        }
                    }

                con.close();

            } catch (SQLException ex) {
                System.out.println(ex +  " cod_secao:" + cod_secao + " cod_categoria:" + cod_categoria);
            }

        }
                
        
        // Reached after a caught SQLException as well, so the file is removed even when the delete
        // did not run.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // Prints 1 when the pair was found and deleted, otherwise 0.
        System.out.println(atualizados + " Registro excluído");    
    }

}
