/*
 * Loads ISO-8859-1 text lines whose fields are separated by "},{" into the docobrig table, and
 * removes a docobrig row named by such a line. salvarDocObrig upserts each line: it looks the row
 * up by school code, year and document code, updates the row when found and inserts it otherwise,
 * printing running counts. deletarDocObrig reads only the first line, takes the same three key
 * fields and deletes the matching row when the lookup finds one. Both methods parse into the
 * instance fields, which then feed the statement parameters, and both try to delete the input file
 * afterwards.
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

public class DocumentosObrigatorios {
    
    /**
     * These fields hold the values of the line being processed, from parsing until they are bound
     * to statements; each line and each call overwrites them.
     */
    private String Codigo_Escola;
    private String Ano;
    private String Codigo_Documento;
    private String Descricao;
    private String Novato;
    private String Veterano;
    private String Masculino;
    private String Feminino;
    private String Grau_Serie_Inicial;
    private String Grau_Serie_Final;
    private String Idade_Inicial;
    private String Idade_Final;
    private String Situacao_Anterior;
    private String Impresso_No_Comprovate;
    
    /**
     * Upserts every line of FILENAME into docobrig, then tries to delete the file. An IOException
     * from opening or reading propagates, so the file is not deleted and no totals print. A SQL
     * failure on a single update or insert is printed and the loop goes on; a failure in the
     * connection or the lookup ends the loop and the method, and the file is kept.
     */
    public void salvarDocObrig(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select id from docobrig where codigo_escola = ? and ano = ? and Codigo_Documento = ?";
                // The lookup statement is prepared once and rebound for each line; only its three
                // key parameters change.
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    // campos separados por "},{"
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    
                    // Pattern.quote makes the braces literal rather than regex syntax, and limit
                    // -1 keeps trailing empty fields, so "A},{B},{" yields three fields with an
                    // empty third. A line with fewer than 14 fields throws
                    // ArrayIndexOutOfBoundsException here, which this method does not catch, so it
                    // leaves the method before the file is deleted.
                    Codigo_Escola = campos[0];
                    Ano = campos[1];
                    Codigo_Documento = campos[2];
                    Descricao = campos[3];
                    Novato = campos[4];
                    Veterano = campos[5];
                    Masculino = campos[6];
                    Feminino = campos[7];
                    Grau_Serie_Inicial = campos[8];
                    Grau_Serie_Final = campos[9];
                    Idade_Inicial = campos[10];
                    Idade_Final = campos[11];
                    Situacao_Anterior = campos[12];
                    Impresso_No_Comprovate = campos[13];
                    
                    // The key is bound in the order of the where clause: school code, year,
                    // document code.
                    stm.setString(1, Codigo_Escola);
                    stm.setString(2, Ano);
                    stm.setString(3, Codigo_Documento);

                    ResultSet res = stm.executeQuery();
                    // Any returned row means the key already exists, so the line updates it; no
                    // match leads to an insert.
                    if (res.next()) {

                        // The three key columns sit last, in parameters 12 to 14, and only select
                        // the row; they are not rewritten.
                        String queryUpdate = "update docobrig set descricao=?, novato=?, veterano=?, masculino=?, feminino=?, grau_serie_inicial=?, grau_serie_final=?, idade_inicial=?, idade_final=?, situacao_anterior=?, impresso_no_comprovante=? where codigo_escola = ? and ano = ? and Codigo_Documento = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setString(1, Descricao);
                            pstmt.setString(2, Novato);
                            pstmt.setString(3, Veterano);
                            pstmt.setString(4, Masculino);
                            pstmt.setString(5, Feminino);
                            pstmt.setString(6, Grau_Serie_Inicial);
                            pstmt.setString(7, Grau_Serie_Final);
                            pstmt.setString(8, Idade_Inicial);
                            pstmt.setString(9, Idade_Final);
                            pstmt.setString(10, Situacao_Anterior);
                            pstmt.setString(11, Impresso_No_Comprovate);
                            pstmt.setString(12, Codigo_Escola);
                            pstmt.setString(13, Ano);
                            pstmt.setString(14, Codigo_Documento);
                            
                            pstmt.executeUpdate();
                            atualizados++;
                            // The carriage return without a newline makes each count overwrite the
                            // previous one on the same console line.
                            System.out.print("DocObrig(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                                    
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        res.close();
                        // The insert lists the key columns first, so parameter positions differ
                        // from the update's.
                        String queryInsert = "insert into docobrig (codigo_escola, ano, codigo_documento, descricao, novato, veterano, masculino, feminino, grau_serie_inicial, grau_serie_final, idade_inicial, idade_final, situacao_anterior, impresso_no_comprovante) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            
                            pstmt.setString(1, Codigo_Escola);
                            pstmt.setString(2, Ano);
                            pstmt.setString(3, Codigo_Documento);
                            pstmt.setString(4, Descricao);
                            pstmt.setString(5, Novato);
                            pstmt.setString(6, Veterano);
                            pstmt.setString(7, Masculino);
                            pstmt.setString(8, Feminino);
                            pstmt.setString(9, Grau_Serie_Inicial);
                            pstmt.setString(10, Grau_Serie_Final);
                            pstmt.setString(11, Idade_Inicial);
                            pstmt.setString(12, Idade_Final);
                            pstmt.setString(13, Situacao_Anterior);
                            pstmt.setString(14, Impresso_No_Comprovate);
                            
                            pstmt.execute();
                            inclusos++;
                            System.out.print("DocObrig(s) cadastrado(s):" + inclusos + "\r");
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
        // Deletion is not reached when the connection or a lookup failed, since those SQL errors
        // return above; the message prints only when delete returns true.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Deletes the docobrig row keyed by the first line of FILENAME; later lines are not read. The
     * delete runs only when the lookup returns a row, so the printed count is 0 or 1.
     */
    public void deletarDocObrig(String FILENAME) throws IOException {
        
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                
                String linha = myBuffer.readLine();
                // Only the first three fields are used, so a line holding a full record or just
                // the key gives the same result.
                String[] campos = linha.split(Pattern.quote("},{"),-1);
                Codigo_Escola = campos[0];
                Ano = campos[1];
                Codigo_Documento = campos[2];
                String cmd;
                cmd = "select id from docobrig where codigo_escola = ? and ano = ? and Codigo_Documento = ?";
                System.out.println(cmd);
                PreparedStatement stm = con.prepareStatement(cmd);
                stm.setString(1, Codigo_Escola);
                stm.setString(2, Ano);
                stm.setString(3, Codigo_Documento);
                ResultSet res = stm.executeQuery();
                // This prints the ResultSet object itself, not any column value.
                System.out.println("Entrou:" + res);
                if (res.next()) {
                    String queryDelete = "delete from docobrig where codigo_escola = ? and ano = ? and Codigo_Documento = ?";
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        pstmt.setString(1, Codigo_Escola);
                        pstmt.setString(2, Ano);
                        pstmt.setString(3, Codigo_Documento);
                        System.out.println(pstmt);
                        pstmt.execute();
                        atualizados++;
                        System.out.println("DocObrig excluída:" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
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
