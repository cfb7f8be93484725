/*
 * Imports student document records into the docsalun table, and removes one record, binding every
 * value as a string through placeholders. salvarDocsAlun prepares one lookup before the loop and
 * rebinds it for each line. It updates entregou when a row with the four-column key exists, and
 * otherwise inserts the record without recnum. deletarDocsAlun reads only the first line of its
 * file and deletes the rows matching that key. Both methods store parsed values in the shared
 * String fields and try to delete the input file at the end.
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

public class DocumentosAlunos {
    
    /**
     * Kept as text exactly as read; setString passes them on, so the database converts them to its
     * column types.
     */
    private String Matricula,
                   Codigo_Escola,
                   Ano,
                   Codigo_Documeto,
                   Entregou;

    /**
     * Expects five fields per line: matricula, codigo_escola, ano, codigo_documento and entregou,
     * for example "1203},{15},{9},{4},{S". Nothing is parsed in Java, so a non-numeric key fails
     * only when the database rejects it.
     */
    public void salvarDocsAlun(String FILENAME) throws IOException{
        int atualizados = 0, inclusos = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // Prepared once and reused for every line; its four parameters are rebound before
                // each query.
                PreparedStatement stm = con.prepareStatement("select id from docsalun where matricula = ? AND codigo_escola = ? and ano = ? and Codigo_Documento = ?");

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    // Limit -1 keeps an empty trailing entregou as "". A line with fewer than five
                    // entries throws ArrayIndexOutOfBoundsException and ends the import before the
                    // file is deleted.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                   
                    this.Matricula = campos[0];
                    this.Codigo_Escola = campos[1];
                    this.Ano = campos[2];
                    this.Codigo_Documeto = campos[3];
                    this.Entregou = campos[4];
                      
                    stm.setString(1, this.Matricula);
                    stm.setString(2, this.Codigo_Escola);
                    stm.setString(3, this.Ano);
                    stm.setString(4, this.Codigo_Documeto);
                    // Running executeQuery again on the same PreparedStatement closes the
                    // ResultSet from the previous line.
                    ResultSet res = stm.executeQuery();
                    
                    if (res.next()) { //caso tenha resultado executa a query de atualização 
                        // Binds entregou first and the four key values after it, matching the
                        // placeholder order in the SQL.
                        String queryUpdate = "update docsalun set entregou=? where matricula = ? AND codigo_escola = ? and ano = ? and Codigo_Documento = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setString(1, this.Entregou);
                            pstmt.setString(2, this.Matricula);
                            pstmt.setString(3, this.Codigo_Escola);
                            pstmt.setString(4, this.Ano);
                            pstmt.setString(5, this.Codigo_Documeto);

                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("DocsAlun(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }
                    } else {
                        res.close();
                        // recnum is not supplied, so the database decides its value for new rows.
                        String queryInsert = "insert into docsalun (matricula, codigo_escola, ano, codigo_documento, entregou) values (?, ?, ?, ?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setString(1, this.Matricula);
                            pstmt.setString(2, this.Codigo_Escola);
                            pstmt.setString(3, this.Ano);
                            pstmt.setString(4, this.Codigo_Documeto);
                            pstmt.setString(5, this.Entregou);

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

        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Processes only the first line; later lines are ignored. An empty file makes readLine return
     * null, and the NullPointerException from split ends the method before the file is deleted.
     */
    public void deletarDocsAlun(String FILENAME) throws IOException {
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                
                linha = myBuffer.readLine();
                // Needs at least four fields; a fifth, if present, is ignored.
                String[] campos = linha.split(Pattern.quote("},{"), -1);

                this.Matricula = campos[0];
                this.Codigo_Escola = campos[1];
                this.Ano = campos[2];
                this.Codigo_Documeto = campos[3];

                String cmd = "select id from docsalun where matricula = ? and codigo_escola = ? and ano = ? and codigo_documento = ?";
                System.out.println(cmd);
                // Prepared per call and not closed explicitly; closing the connection releases it.
                PreparedStatement stm = con.prepareStatement(cmd);
                stm.setString(1, this.Matricula);
                stm.setString(2, this.Codigo_Escola);
                stm.setString(3, this.Ano);
                stm.setString(4, this.Codigo_Documeto);
                ResultSet res = stm.executeQuery();
                System.out.println("Entrou:" + res);

                // A missing row means nothing is deleted and the count stays zero.
                if (res.next()) { //caso tenha resultado executa a query de exclusão
                        String queryDelete = "delete from docsalun where matricula = ? and codigo_escola = ? and ano = ? and codigo_documento = ?";
                        System.out.println(queryDelete);
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, this.Matricula);
                            pstmt.setString(2, this.Codigo_Escola);
                            pstmt.setString(3, this.Ano);
                            pstmt.setString(4, this.Codigo_Documeto);
                            System.out.println(pstmt);
                            // Deletes every row sharing the key, while atualizados can only become
                            // 1.
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("DocsAlun excluída:" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        // Not reached after a caught SQL error, which returns above and keeps the file.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }
    
}
