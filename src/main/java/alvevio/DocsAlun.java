/*
 * Imports student document records from a text file into the docsalun table, and removes rows
 * named in a second file format. Each line's fields are separated by the literal sequence "},{"
 * and read as ISO-8859-1. salvarDocsAlun looks each record up by matricula, codigo_escola, ano and
 * codigo_documento; it updates entregou when a row exists and inserts the full record otherwise.
 * deletarDocsAlun deletes the rows matching each line's key. Both methods parse every line into
 * the shared instance fields, print running counts, and then try to delete the input file.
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

public class DocsAlun {
    
    /**
     * Scratch state for the line being processed: every line overwrites these fields and they are
     * never reset, so concurrent calls on one instance would mix records.
     */
    private int recnum,
                matricula,
                codigo_escola,
                ano,
                codigo_documento;
    
    private String entregou;

    

    /**
     * Expects six fields per line: recnum, matricula, codigo_escola, ano, codigo_documento,
     * entregou, with no outer braces. For example "7},{1203},{15},{9},{4},{S" splits into [7,
     * 1203, 15, 9, 4, S].
     */
    public void salvarDocsAlun(String FILENAME) throws IOException{
        int atualizados = 0, inclusos = 0;       
        
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            
            // One connection serves the whole file and is closed by try-with-resources; a failure
            // to connect is caught below, so nothing is written and the file is kept.
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    // Limit -1 keeps trailing empty fields, so "7},{1203},{15},{9},{4},{" still
                    // yields six entries, with entregou as "".
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                   
                    // A non-numeric field throws NumberFormatException, which is not caught here:
                    // the method stops, rows already written stay, and the file is not deleted.
                    this.recnum = Integer.parseInt(campos[0]);
                    this.matricula = Integer.parseInt(campos[1]);
                    this.codigo_escola = Integer.parseInt(campos[2]);
                    this.ano = Integer.parseInt(campos[3]);
                    this.codigo_documento = Integer.parseInt(campos[4]);
                    this.entregou = campos[5];
                      
                    // The match uses the four key columns only, so recnum from the file never
                    // takes part in finding an existing row.
                    String cmd = "select recnum from docsalun where matricula = "+ this.matricula + " AND codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                    ResultSet res = stm.executeQuery(cmd);
                    
                    if (res.next()) { 
                        // The update changes entregou on every row sharing the key, but
                        // atualizados counts the line only once.
                        String queryUpdate = "update docsalun set entregou=? where matricula = "+ this.matricula + " AND codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setString(1, this.entregou);

                            pstmt.executeUpdate();
                            atualizados++;
                            // The trailing "\r" returns the cursor, so each count overwrites the
                            // previous one on a single console line.
                            System.out.print("DocsAlun(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        // In the update branch the ResultSet is left open, and the next
                        // executeQuery on stm closes it.
                        res.close();
                        String queryInsert = "insert into docsalun (recnum, matricula, codigo_escola, ano, codigo_documento, entregou) values (?, ?, ?, ?, ?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.matricula);
                            pstmt.setInt(3, this.codigo_escola);
                            pstmt.setInt(4, this.ano);
                            pstmt.setInt(5, this.codigo_documento);
                            pstmt.setString(6, this.entregou);

                            pstmt.execute();
                            inclusos++;
                            System.out.print("DocsAlun(s) cadastrado(s):" + inclusos + "\r");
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
            }
        }

        // Runs after the reader has been closed; if deletion fails, delete returns false and no
        // message is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Expects four fields per line, matricula, codigo_escola, ano and codigo_documento, so the
     * layout differs from the import file because recnum is missing.
     */
    public void deletarDocsAlun(String FILENAME) throws IOException {
        int atualizados = 0;        
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    this.matricula = Integer.parseInt(campos[0]);
                    this.codigo_escola = Integer.parseInt(campos[1]);
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_documento = Integer.parseInt(campos[3]);

                    // A line with no matching row is skipped silently and is not counted.
                    String cmd = "select id from docsalun where matricula = "+ this.matricula + " AND codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                    System.out.println(cmd);
                    
                    ResultSet res = stm.executeQuery(cmd);
                    // Prints the ResultSet object itself, not its rows.
                    System.out.println("Entrou:" + res);

                    if (res.next()) { //caso tenha resultado executa a query de exclusão

                        // Removes every row sharing the key, while atualizados still rises by one
                        // for each line.
                        String queryDelete = "delete from docsalun where matricula = "+ this.matricula + " AND codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                        System.out.println(queryDelete);
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            System.out.println(pstmt);
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("DocsAlun excluída:" + atualizados + "\r");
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
        System.out.println(atualizados + " Registro excluído");
    }
}
