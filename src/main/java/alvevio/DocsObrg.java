/*
 * Imports mandatory-document rules from a text file into the docobrig table, keyed by
 * codigo_escola, ano and codigo_documento, and can also delete rules by the same key. Lines are
 * read as ISO-8859-1 and split on the literal "},{". salvarDocObrig updates every non-key column
 * when a row with the key exists, and inserts the full record otherwise. deletarDocObrig deletes
 * the matching row for each line. Both methods parse into the shared instance fields, print
 * counts, and then attempt to delete the input file. An unparsable number aborts the method before
 * that deletion, but SQL errors are only printed.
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

public class DocsObrg {

    /**
     * Integer columns of the current line, parsed with Integer.parseInt; each line replaces them.
     */
    private int recnum,
                codigo_escola,
                ano,
                codigo_documento,
                gr_ser_inicial,
                gr_ser_final,
                idade_inicial,
                idade_final;
    
    /**
     * Text columns of the current line, stored exactly as they appear between the separators, with
     * no trimming.
     */
    private String descricao,
                   novato,
                   veterano,
                   masculino,
                   feminino,
                   sit_anterior,
                   impr_no_comprov;

    

    /**
     * Needs fifteen fields in this order: recnum, codigo_escola, ano, codigo_documento, descricao,
     * novato, veterano, masculino, feminino, gr_ser_inicial, gr_ser_final, idade_inicial,
     * idade_final, sit_anterior, impr_no_comprov. Fields 0 to 3 and 9 to 12 must be integers.
     */
    public void salvarDocObrig(String FILENAME) throws IOException{
        int atualizados = 0, inclusos = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    // With limit -1, a line ending in an empty impr_no_comprov still produces
                    // fifteen entries. A line with fewer entries throws
                    // ArrayIndexOutOfBoundsException, which ends the whole import.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                   
                    this.recnum = Integer.parseInt(campos[0]);
                    this.codigo_escola = Integer.parseInt(campos[1]);
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_documento = Integer.parseInt(campos[3]);
                    this.descricao = campos[4];
                    this.novato = campos[5];
                    this.veterano = campos[6];
                    this.masculino = campos[7];
                    this.feminino = campos[8];
                    // Grade and age bounds must be numeric; an empty field here throws
                    // NumberFormatException rather than being stored as zero.
                    this.gr_ser_inicial = Integer.parseInt(campos[9]);
                    this.gr_ser_final = Integer.parseInt(campos[10]);
                    this.idade_inicial = Integer.parseInt(campos[11]);
                    this.idade_final = Integer.parseInt(campos[12]);
                    this.sit_anterior = campos[13];
                    this.impr_no_comprov = campos[14];
                      
                    // Unlike docsalun, the key has no student column: one rule exists per school,
                    // year and document.
                    String cmd = "select id from docobrig where codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                    ResultSet res = stm.executeQuery(cmd);
                    
                    // An existing row receives the file's recnum as well, so recnum can change on
                    // update while the three key columns stay fixed.
                    if (res.next()) {
                        // Field names map to different column names: gr_ser_inicial goes to
                        // grau_serie_inicial, sit_anterior to situacao_anterior, and
                        // impr_no_comprov to impresso_no_comprovante. Placeholders 1 to 12 follow
                        // that column order.
                        String queryUpdate = "update docobrig set recnum=?, descricao=?, novato=?, veterano=?, masculino=?, feminino=?, grau_serie_inicial=?, grau_serie_final=?, idade_inicial=?, idade_final=?, situacao_anterior=?, impresso_no_comprovante=? where codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            
                            pstmt.setInt(1, this.recnum);
                            pstmt.setString(2, this.descricao);
                            pstmt.setString(3, this.novato);
                            pstmt.setString(4, this.veterano);
                            pstmt.setString(5, this.masculino);
                            pstmt.setString(6, this.feminino);
                            pstmt.setInt(7, this.gr_ser_inicial);
                            pstmt.setInt(8, this.gr_ser_final);
                            pstmt.setInt(9, this.idade_inicial);
                            pstmt.setInt(10, this.idade_final);
                            pstmt.setString(11, this.sit_anterior);
                            pstmt.setString(12, this.impr_no_comprov);

                            pstmt.executeUpdate();
                            atualizados++;
                            // Carriage return without newline keeps the running count on one
                            // console line.
                            System.out.print("DocObrig(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Closes the lookup result before preparing the insert; in the update
                        // branch the next executeQuery on stm closes it instead.
                        res.close();
                        // Fifteen placeholders, bound in the same order as the field list of the
                        // line.
                        String queryInsert = "insert into docobrig (recnum, codigo_escola, ano, codigo_documento, descricao, novato, veterano, masculino, feminino, grau_serie_inicial, grau_serie_final, idade_inicial, idade_final, situacao_anterior, impresso_no_comprovante) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.codigo_escola);
                            pstmt.setInt(3, this.ano);
                            pstmt.setInt(4, this.codigo_documento);
                            pstmt.setString(5, this.descricao);
                            pstmt.setString(6, this.novato);
                            pstmt.setString(7, this.veterano);
                            pstmt.setString(8, this.masculino);
                            pstmt.setString(9, this.feminino);
                            pstmt.setInt(10, this.gr_ser_inicial);
                            pstmt.setInt(11, this.gr_ser_final);
                            pstmt.setInt(12, this.idade_inicial);
                            pstmt.setInt(13, this.idade_final);
                            pstmt.setString(14, this.sit_anterior);
                            pstmt.setString(15, this.impr_no_comprov);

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

        // Reached when the database steps did not fail; a caught SQLException returns above and
        // keeps the file.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Reads the first five fields as recnum, codigo_escola, ano, codigo_documento and descricao.
     * The first four must parse as integers, and a line with fewer than five fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public void deletarDocObrig(String FILENAME) throws IOException {
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    this.recnum = Integer.parseInt(campos[0]);
                    this.codigo_escola = Integer.parseInt(campos[1]);
                    this.ano = Integer.parseInt(campos[2]);
                    this.codigo_documento = Integer.parseInt(campos[3]);
                    this.descricao = campos[4];

                    // Only the three key columns from the line decide which rule is found and
                    // deleted.
                    String cmd = "select id from docobrig where codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                    System.out.println(cmd);
                    
                    ResultSet res = stm.executeQuery(cmd);
                    System.out.println("Entrou:" + res);

                    // A key with no row is skipped without counting or printing a delete.
                    if (res.next()) {
                        String queryDelete = "delete from docobrig where codigo_escola = "+ this.codigo_escola + " and ano ="+ this.ano + " and codigo_documento = " + this.codigo_documento;
                        System.out.println(queryDelete);
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            System.out.println(pstmt);
                            // At most one rule row is expected per key, so atualizados counts
                            // deleted rules line by line.
                            pstmt.execute();
                            atualizados++;
                            System.out.println("DocObrig excluída:" + atualizados + "\r");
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

        // The file is removed even when some lines matched nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }
}
