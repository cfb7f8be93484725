/*
 * Imports records from a text file into the ravaltop table, and removes one record named by a
 * file. Each line holds fields separated by the literal sequence },{ which are parsed into the
 * instance fields. Those fields then feed a lookup on the composite key codigo_escola, ano,
 * grau_serie, area and topico. salvarRavalTop updates the matched row or inserts a new one for
 * each line, while deletarRavalTop deletes the row keyed by the file's first line. Both methods
 * read the file as ISO-8859-1, get their connection from ConexaoMySQLProperties and delete the
 * input file once the connection block ends.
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

public class RavalTop {
    
    /**
     * These fields carry the line being processed from the parse step to the SQL steps, and they
     * keep their values from one line to the next.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private int area;
    private String topico;
    private String texto_do_topico;
    private String ha_avaliacao;

    /**
     * Upserts every line of the file, then prints how many rows were inserted and updated. A
     * counter rises only when its statement runs without an SQLException, and an update counts
     * even if it changed no row. An IOException while opening or reading propagates to the caller,
     * so in that case the file is not deleted and no totals are printed.
     */
    public void salvarRavalTop(String FILENAME) throws IOException{
        int atualizados=0,inclusos=0;

        // The reader is opened first and the connection inside it, so the connection is closed
        // before the reader.
        try(BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                // The existence probe is prepared once and re-bound for each line; its five
                // columns form the key that decides between update and insert.
                String cmd="select codigo_escola from ravaltop where codigo_escola=? and ano=? and grau_serie=? and area = ? AND topico=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {
                    try{
                        // Pattern.quote makes },{ a literal separator rather than a regex, and the
                        // limit of -1 keeps trailing empty fields. For example
                        // 7},{3},{1},{2},{4},{T1},{Texto},{S gives eight fields: recnum 7,
                        // codigo_escola 3, ano 1, grau_serie 2, area 4, topico T1, texto_do_topico
                        // Texto and ha_avaliacao S.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        codigo_escola = Integer.parseInt(campos[1]);
                        ano = Integer.parseInt(campos[2]);
                        grau_serie = Integer.parseInt(campos[3]);
                        area = Integer.parseInt(campos[4]);
                        topico = campos[5];
                        texto_do_topico = campos[6];
                        ha_avaliacao = campos[7];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                        // A line with too few fields or a non-numeric number is logged and
                        // skipped.
                        System.out.println(exception +
                                "codigo_escola:"+codigo_escola+
                                " ano:"+ano+
                                " grau_serie:"+grau_serie+
                                " area:"+area+
                                " topico:"+topico
                        );
                        continue;
                    }
                    stm.setInt(1, codigo_escola);
                    stm.setInt(2, ano);
                    stm.setInt(3, grau_serie);
                    stm.setInt(4, area);
                    stm.setString(5, topico);
                    // Running stm again closes the result set it returned for the previous line,
                    // since a JDBC statement keeps one open result set at a time.
                    ResultSet res = stm.executeQuery();
                    // A matching row means the record exists, so it is rewritten; otherwise a new
                    // row is inserted.
                    if(res.next()){
                        // All eight columns are set, key columns included, and they receive the
                        // same values used in the where clause; placeholders 9 to 13 repeat the
                        // key.
                        String queryUpdate = "update ravaltop set recnum=? ,"
                                + " codigo_escola=? , "
                                + "ano=? , "
                                + "grau_serie=?, "
                                + "area=?, "
                                + "topico=?, "
                                + "texto_do_topico=?, "
                                + "ha_avaliacao=? where codigo_escola=? and ano=? and grau_serie=? and area = ? AND topico=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)){
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setInt(5, area);
                            pstmt.setString(6, topico);
                            pstmt.setString(7, texto_do_topico);
                            pstmt.setString(8, ha_avaliacao);
                            pstmt.setInt(9, codigo_escola);
                            pstmt.setInt(10, ano);
                            pstmt.setInt(11, grau_serie);
                            pstmt.setInt(12, area);
                            pstmt.setString(13, topico);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The carriage return without a newline puts the cursor back at the
                            // start, so each new count overwrites the previous one on the same
                            // console line.
                            System.out.print("RavalTop atualizado(s):"+atualizados+"\r");
                            pstmt.close();
                        } catch (SQLException e){
                            // An SQL failure on one row is logged with its key, and the loop goes
                            // on to the next line.
                            System.out.println(e + 
                                    "codigo_escola:"+codigo_escola+
                                    " ano:"+ano+
                                    " grau_serie:"+grau_serie+
                                    " area:"+area+
                                    " topico:"+topico
                            );
                        }
                    } else{
                        res.close();
                        // The column order matches placeholders 1 to 8, which are bound below.
                        String queryInsert = "insert into ravaltop ("
                                + "recnum , "
                                + "codigo_escola , "
                                + "ano , "
                                + "grau_serie, "
                                + "area, "
                                + "topico, "
                                + "texto_do_topico, "
                                + "ha_avaliacao) values (?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)){
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setInt(5, area);
                            pstmt.setString(6, topico);
                            pstmt.setString(7, texto_do_topico);
                            pstmt.setString(8, ha_avaliacao);
                            pstmt.execute();
                            inclusos++;
                            System.out.print("RavalTop(s) cadastrado(s):"+inclusos+"\r");
                            pstmt.close();
                        } catch (SQLException e){
                            System.out.println(e +
                                    "codigo_escola:"+codigo_escola+
                                    " ano:"+ano+
                                    " grau_serie:"+grau_serie+
                                    " area:"+area+
                                    " topico:"+topico
                            );
                        }
                    }
                }
                // The try-with-resources closes the connection as well; a second close on a closed
                // JDBC connection has no effect.
                con.close();
            } catch (SQLException ex) {
                // An SQLException from getConnection, prepareStatement or the probe query stops
                // processing of the remaining lines. It is logged with the last key that was read.
                System.out.println(ex +
                        "codigo_escola:"+codigo_escola+
                        " ano:"+ano+
                        " grau_serie:"+grau_serie+
                        " area:"+area+
                        " topico:"+topico
                );
                return;
            }
        }

        // This runs only when the SQL work succeeded; an SQL error caught above returns first.
        // delete returns false without an exception if the file cannot be removed.
        File fileTxt = new File(FILENAME);  
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
    /**
     * Deletes the ravaltop rows keyed by fields 1 to 5 of the file's first line, then deletes the
     * file. Field 0 and any fields after 5 are ignored.
     */
    public void deletarRavalTop(String FILENAME) throws IOException{
        int atualizados=0;

        try(BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // only the first line of the file is processed
                String linha = myBuffer.readLine();
                try{
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    grau_serie = Integer.parseInt(campos[3]);
                    area = Integer.parseInt(campos[4]);
                    topico = campos[5];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    System.out.println(exception +
                            "codigo_escola:"+codigo_escola+
                            " ano:"+ano+
                            " grau_serie:"+grau_serie+
                            " area:"+area+
                            " topico:"+topico
                    );
                }
                // The probe guards the delete, so the count and messages appear only when a row
                // matched.
                String cmd="select codigo_escola from ravaltop where codigo_escola=? and ano=? and grau_serie=? and area = ? AND topico=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                stm.setInt(1, codigo_escola);
                stm.setInt(2, ano);
                stm.setInt(3, grau_serie);
                stm.setInt(4, area);
                stm.setString(5, topico);
                ResultSet res = stm.executeQuery();
                if(res.next()){
                    String queryDelete = "delete from ravaltop where codigo_escola=? and ano=? and grau_serie=? and area = ? AND topico=?";
                    System.out.println(queryDelete);
                    
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)){
                        pstmt.setInt(1, codigo_escola);
                        pstmt.setInt(2, ano);
                        pstmt.setInt(3, grau_serie);
                        pstmt.setInt(4, area);
                        pstmt.setString(5, topico);
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        // Here atualizados counts deletions, and it can reach at most 1 because
                        // only one line is handled.
                        atualizados++;
                        System.out.println("RavalTop excluído:"+atualizados+"\r");
                        pstmt.close();
                    } catch (SQLException e){
                        System.out.println(e +
                                "codigo_escola:"+codigo_escola+
                                " ano:"+ano+
                                " grau_serie:"+grau_serie+
                                " area:"+area+
                                " topico:"+topico
                        );
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex +
                        "codigo_escola:"+codigo_escola+
                        " ano:"+ano+
                        " grau_serie:"+grau_serie+
                        " area:"+area+
                        " topico:"+topico
                );
            }
        }
        File fileTxt = new File(FILENAME);  
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados+" Registro excluído");
    }
}
