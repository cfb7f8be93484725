/*
 * Loads reduction definitions from a text file into the eventred table, or deletes them, one line
 * per record. Lines are split on the literal "},{" and parsed into the instance fields. Those
 * fields feed an existence check on codigo_reducao, followed by an update or an insert. The delete
 * method reads a shorter layout whose first field is the reduction code itself. Both methods use
 * one connection per file and try to delete the input file at the end.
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

public class EventRed {    
    /**
     * Holds the parsed values of the current line. Both methods share these fields, and each line
     * overwrites them.
     */
    private int recnum;
    private int codigo_reducao;
    private String descricao;
    private String tipo;
    private String perde_abatiment;
    private String reducao_minima;
    private String reducao_maxima;
    private String permite_na_pr1;
    private String autorizacao;

    /**
     * Grava o schema EventRed na base de dados
     * 
     * @param FILENAME
     * @throws java.io.IOException
     */
    public void salvarEventReg(String FILENAME)throws IOException {
        //Definindo variaveis
        String linha;
        String[] campos;
        int atualizados=0;
        int inclusos=0;
        // The file is decoded as ISO-8859-1, one byte per character.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // This Statement is reused for every lookup, and each new query on it closes the
                // previous ResultSet.
                Statement stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {
                    // With limit -1, trailing empty fields are kept, so a line whose last columns
                    // are blank still reaches campos[8]. Nothing here catches a short or
                    // non-numeric line, so such a line ends the method with an exception before
                    // the file is deleted.
                    campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_reducao = Integer.parseInt(campos[1]);
                    descricao = campos[2];
                    tipo = campos[3];
                    perde_abatiment = campos[4];
                    reducao_minima = campos[5];
                    reducao_maxima = campos[6];
                    permite_na_pr1 = campos[7];
                    autorizacao = campos[8];
                    //Verificando se o registro já existe em banco de dados
                    String cmd = "select recnum from eventred where codigo_reducao="+codigo_reducao;
                    // codigo_reducao alone is the key, and any matching row turns this line into
                    // an update.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        //Registros já incluídos anteriormente são atualizados com as informações do txt
                        String queryUpdate = "update eventred set recnum=?, descricao=?, tipo=?, perde_abatiment=?, reducao_minima=?, reducao_maxima=?, permite_na_pr1=?, autorizacao=? where codigo_reducao="+codigo_reducao;
                        // The update changes every column except codigo_reducao, which serves as
                        // the WHERE key. For this reason, from descricao onward the parameter
                        // numbers are one lower than in the insert, for example descricao is
                        // parameter 2 here and 3 there.
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            //Inserindo os valores nos campos ?
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, descricao);
                            pstmt.setString(3, tipo);
                            pstmt.setString(4, perde_abatiment);
                            pstmt.setString(5, reducao_minima);
                            pstmt.setString(6, reducao_maxima);
                            pstmt.setString(7, permite_na_pr1);
                            pstmt.setString(8, autorizacao);
                            //Executando o comando e gravando no banco de dados
                            pstmt.executeUpdate();
                            // Only updates that ran without an SQLException are counted. The
                            // carriage return rewrites the count on the same console line.
                            atualizados++;
                            System.out.print("EventRed(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // A failed statement is printed and the line is skipped without being
                            // counted.
                            e.printStackTrace();
                        }
                    } else {
                        // The empty result set is closed before the insert statement is prepared.
                        res.close();
                        // All nine columns are written, with recnum taken explicitly from the
                        // line's first field.
                        String queryInsert = "insert into eventred (recnum, codigo_reducao, descricao, tipo, perde_abatiment, reducao_minima, reducao_maxima, permite_na_pr1, autorizacao) values (?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            //Inserindo os valores nos campos ?
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_reducao);
                            pstmt.setString(3, descricao);
                            pstmt.setString(4, tipo);
                            pstmt.setString(5, perde_abatiment);
                            pstmt.setString(6, reducao_minima);
                            pstmt.setString(7, reducao_maxima);
                            pstmt.setString(8, permite_na_pr1);
                            pstmt.setString(9, autorizacao);
                            //Executando o comando e gravando no banco de dados
                            pstmt.execute();
                            // Counts inserts separately from updates, and both totals are printed
                            // after the file is removed.
                            inclusos++;
                            System.out.print("EventRed(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }    
                    }
                }            
                con.close();
            } catch (SQLException ex) {
                // An SQLException outside the per-statement catches, such as one from the
                // connection or a lookup, stops the loop and the method; the file is kept.
                ex.printStackTrace();
                return;
            }
        }
        // The file is removed once processing ends, and a delete that fails prints nothing. An
        // IOException from reading is declared, so it leaves the method before this point.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Deleta o EventRed na base de dados
     * 
     * @param FILENAME
     * @throws java.io.IOException
     */
    public void deletarEventReg(String FILENAME)throws IOException {
        //Definindo variaveis
        String linha;
        String[] campos;
        int atualizados=0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))){
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {
                    // In this layout the first field is codigo_reducao, whereas in the save file
                    // it is recnum. Only this field is used, and a non-numeric value throws out of
                    // the method.
                    campos = linha.split(Pattern.quote("},{"), -1);
                    codigo_reducao = Integer.parseInt(campos[0]);
                    // This lookup reads the id column, while the save path selects recnum. Only
                    // whether any row exists matters here.
                    String cmd = "select id from eventred where codigo_reducao="+codigo_reducao;
                    // The SQL text, the ResultSet object and later the prepared statement are
                    // printed to the console for tracing.
                    System.out.println(cmd);
                    ResultSet res = stm.executeQuery(cmd);
                    System.out.println("Entrou:"+res);
                    if (res.next()) {
                        // Every row with this reduction code is removed.
                        String queryDelete = "delete from eventred where codigo_reducao="+codigo_reducao;
                        System.out.println(queryDelete);
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            //Executando o comando e gravando no banco de dados
                            System.out.println(pstmt);
                            pstmt.executeUpdate();
                            // Counts deletions that ran without an SQLException, and the final
                            // message prints this total.
                            atualizados++;
                            System.out.println("EventRed excluída:" + atualizados + "\r");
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
        // Deleted when the loop finishes. An SQLException, a parse error or an IOException leaves
        // the file in place.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }    
}
