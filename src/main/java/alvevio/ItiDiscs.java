/*
 * Applies text-file changes to the itidiscs table, where a row is identified by the five columns
 * cod_itinerario, grau_serie, codigo_escola, ano and cod_disciplina. salvarItiDiscs parses six
 * integer fields per "},{"-separated line into the instance fields, queries the five-column key,
 * and then updates or inserts. deletarItiDiscs reads the same six-part layout and deletes the rows
 * whose key exists. Each call uses one connection from ConexaoMySQLProperties and one Statement,
 * and removes the input file when done.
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

public class ItiDiscs {
    /**
     * Shared scratch record. Each line overwrites these fields in order, and the lookup, write and
     * log messages all read them.
     */
    private int recnum;
    private int cod_itinerario;
    private int grau_serie;
    private int codigo_escola;
    private int ano;
    private int cod_disciplina;
    
    /**
     * Opens the file and the connection in one try-with-resources. IOException and SQLException,
     * including a failed open or a failed lookup, are printed there, and the method then goes on
     * to delete the file and print both counts.
     */
    public void salvarItiDiscs(String FILENAME) throws IOException {
        
        int atualizados = 0;
        int inclusos = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) { 
                
                Statement stm = con.createStatement(); 
                
                String linha;
                
                while((linha = myBuffer.readLine()) != null) {
                    try {
                        // For example, "10},{3},{2},{77},{5},{9" gives recnum 10, cod_itinerario
                        // 3, grau_serie 2, codigo_escola 77, ano 5 and cod_disciplina 9. Only
                        // parts 0 to 5 are read, so extra parts after them are ignored.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        
                        recnum = Integer.parseInt(campos[0]);
                        cod_itinerario = Integer.parseInt(campos[1]);
                        grau_serie = Integer.parseInt(campos[2]);
                        codigo_escola = Integer.parseInt(campos[3]);
                        ano = Integer.parseInt(campos[4]);
                        cod_disciplina = Integer.parseInt(campos[5]);
                        
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // Prints every key field so the failing line can be located, then skips
                        // the line.
                        System.out.println(exception + " Cód:" + cod_itinerario + " GS:" + grau_serie +
                                " Esc:" + codigo_escola + " Ano:" + ano + " Disc:" + cod_disciplina);
                        continue;
                    }
                    
                    // recnum is not part of the key. A line whose five key values match an
                    // existing row is treated as an update even when its recnum differs.
                    String cmd = "select cod_itinerario from itidiscs where cod_itinerario = " +
                            cod_itinerario + " AND grau_serie = " + grau_serie + " AND codigo_escola = " +
                            codigo_escola + " AND ano= " + ano + " AND cod_disciplina= " + cod_disciplina;
                    ResultSet res = stm.executeQuery(cmd);
                    
                    if (res.next()) { // ATUALIZA 
                        // All six columns are set, but the five key columns receive the same
                        // values the WHERE clause matches on, so in effect only recnum changes.
                        String queryUpdate = "update itidiscs set recnum=?, cod_itinerario=?, grau_serie=?, codigo_escola=?, ano=?, cod_disciplina=?" +
                                " where cod_itinerario = " + cod_itinerario + " AND grau_serie = " + grau_serie + " AND codigo_escola = " +
                                codigo_escola + " AND ano= " + ano + " AND cod_disciplina= " + cod_disciplina;
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_itinerario);
                            pstmt.setInt(3, grau_serie);
                            pstmt.setInt(4, codigo_escola);
                            pstmt.setInt(5, ano);
                            pstmt.setInt(6, cod_disciplina);
                            pstmt.executeUpdate();
                            atualizados += 1;
                            System.out.print("ItiDiscs(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // A failing write prints its stack trace and is not counted. The next
                            // line is still processed.
                            e.printStackTrace();
                        }
                        
                    } else { // INCLUI NOVO
                        
                        // Closed here because this branch has no row to read. The update branch
                        // relies on the next executeQuery on stm to close its ResultSet.
                        res.close();
                        
                        String queryInsert = "insert into itidiscs (recnum,cod_itinerario,grau_serie,codigo_escola,ano,cod_disciplina)"
                                + " values (?,?,?,?,?,?)";
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_itinerario);
                            pstmt.setInt(3, grau_serie);
                            pstmt.setInt(4, codigo_escola);
                            pstmt.setInt(5, ano);
                            pstmt.setInt(6, cod_disciplina);
                            pstmt.execute();
                            // Counts only inserts that completed without an SQLException.
                            inclusos += 1;
                            System.out.print("ItiDiscs(s) cadastrado(s):" + inclusos + "\r");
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
            System.out.println(ex); 
        }
        // The file is deleted after success or a caught IO error; an SQL error returns above. delete returning false, for
        // example when the file never existed, prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Expects the same six-part lines as salvarItiDiscs. recnum is read only for the log message,
     * and the five key parts select the row to delete. Parsing is not wrapped in a catch, so a
     * malformed line ends the method with an unchecked exception before any remaining lines or the
     * file deletion.
     */
    public void deletarItiDiscs(String FILENAME) throws IOException{
        
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            
            try ( Connection con = ConexaoMySQLProperties.getConnection()) { 
                
                Statement stm = con.createStatement(); 
                
                String linha;
                
                while((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    
                    recnum = Integer.parseInt(campos[0]);
                    cod_itinerario = Integer.parseInt(campos[1]);
                    grau_serie = Integer.parseInt(campos[2]);
                    codigo_escola = Integer.parseInt(campos[3]);
                    ano = Integer.parseInt(campos[4]);
                    cod_disciplina = Integer.parseInt(campos[5]);

                    String cmd = "select cod_itinerario from itidiscs where cod_itinerario = " +
                            cod_itinerario + " AND grau_serie = " + grau_serie + " AND codigo_escola = " +
                            codigo_escola + " AND ano= " + ano + " AND cod_disciplina= " + cod_disciplina;
                    
                    ResultSet res = stm.executeQuery(cmd);
                    
                    // A key that matches no row is skipped silently and is not added to
                    // atualizados.
                    if (res.next()) { // DELETA 
                        String queryDelete = "delete from itidiscs where cod_itinerario = " +
                            cod_itinerario + " AND grau_serie = " + grau_serie + " AND codigo_escola = " +
                            codigo_escola + " AND ano= " + ano + " AND cod_disciplina= " + cod_disciplina;
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados += 1;
                            // Reports the recnum from the file line, which may differ from the
                            // recnum stored in the deleted row.
                            System.out.println("\r RecNum:" + recnum + " excluída");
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
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
