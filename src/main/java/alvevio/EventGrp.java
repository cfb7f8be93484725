/*
 * Mirrors a text export of event groups into the eventgrp table: salvarEventGrp inserts or updates
 * one row per line, and deletarEventGrp removes the groups each line names. Both methods read the
 * file as ISO-8859-1 and split every line on the literal separator },{. They match rows on
 * codigo_grupo, first with a plain select on one shared Statement and then with a
 * PreparedStatement for the write. Parsed values pass through the instance fields, so those fields
 * hold the last line read. When reading ends without an escaping exception, each method deletes
 * the input file and prints its counter.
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

public class EventGrp {

    /**
     * These fields are overwritten by every parsed line and are shared by both methods, so they
     * hold no per-record state between calls.
     */
    private int recnum;
    private int codigo_grupo;
    private String descricao;
    private String anuidade;
    private String observacao;
    private int desativado;
    private int area_prime;

    /**
     * Inserts or updates one eventgrp row per line: an existing codigo_grupo has its other six
     * columns overwritten, and a new one is inserted with all seven. An SQL error on a write is
     * printed and the next line is read. An error from the lookup or the connection ends the loop,
     * and the method, and the file is kept. A numeric field that fails to parse throws
     * NumberFormatException out of the method, and the file is kept.
     */
    public void salvarEventGrp(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    // The limit of -1 keeps trailing empty fields, so a line such as
                    // 5},{12},{Grupo},{100},{},{0},{1 still yields seven entries, with campos[4]
                    // as the empty string.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(campos[0]); //recnum
                    codigo_grupo = Integer.parseInt(campos[1]); //codigo_grupo
                    descricao = campos[2]; //descrição
                    anuidade = campos[3]; // Anuidade
                    observacao = campos[4]; // observacao
                    desativado = Integer.parseInt(campos[5]); //  desativado
                    area_prime = Integer.parseInt(campos[6]); //  area_prime


                    // codigo_grupo is an int, so the concatenated query holds only a number. Any
                    // row found means the group already exists.
                    String cmd = "select recnum from eventgrp where codigo_grupo=" + codigo_grupo;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        // The key appears only in the where clause, so codigo_grupo stays as it is
                        // while recnum and the other columns are rewritten from the line.
                        String queryUpdate = "update eventgrp set recnum=?, descricao=?, anuidade=?, observacao=?, desativado=?, area_prime=? "
                                + " where codigo_grupo=" + codigo_grupo;

                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, descricao);
                            pstmt.setString(3, anuidade);
                            pstmt.setString(4, observacao);
                            pstmt.setInt(5, desativado);
                            pstmt.setInt(6, area_prime);

                            pstmt.executeUpdate();

                            atualizados++;
                            // The trailing carriage return rewrites the same console line, so the
                            // count ticks up in place instead of printing one line per record.
                            System.out.print("EventGrp(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }
                        // continue skips the insert below; without it, an existing group would be
                        // inserted a second time.
                        continue;
                    }
                    res.close();

                    String queryInsert = "insert into eventgrp (recnum, codigo_grupo, descricao, "
                            + "anuidade, observacao, desativado, area_prime) values (?,?,?,?,?,?,?)";

                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_grupo);
                        pstmt.setString(3, descricao);
                        pstmt.setString(4, anuidade);
                        pstmt.setString(5, observacao);
                        pstmt.setInt(6, desativado);
                        pstmt.setInt(7, area_prime);

                        pstmt.execute();
                        inclusos++;
                        System.out.print("EventGrp(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Reached when the reader closes normally; an SQL error returns above and keeps the file.
        // An IOException or a parse failure propagates instead, and the file stays.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Deletes the eventgrp rows whose codigo_grupo is the first field of each line; any other
     * fields are ignored. The select on id only confirms that a row exists, so a group with no row
     * is skipped without being counted. atualizados therefore ends as the number of groups
     * deleted.
     */
    public void deletarEventGrp(String FILENAME) throws IOException {

        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    codigo_grupo = Integer.parseInt(campos[0]);
                    
                    String cmd = "select id from eventgrp where codigo_grupo=" + codigo_grupo;
                    System.out.println(cmd);
                    ResultSet res = stm.executeQuery(cmd);

                    System.out.println("Entrou:" + res);

                    if (res.next()) {
                        String queryDelete = "delete from eventgrp where codigo_grupo=" + codigo_grupo;

                        System.out.println(queryDelete);

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            System.out.println(pstmt);
                            pstmt.executeUpdate();

                            atualizados++;
                            System.out.println("EventGrp excluída:" + atualizados + "\r");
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

        // The total counts deleted groups only; lines that matched nothing leave no trace here.
        System.out.println(atualizados + " Registro excluído");

    }
}
