/*
 * Loads rows of the ravalare table from a text file whose fields are separated by the literal
 * sequence },{, then deletes the file. salvarRavalAre reads every line and parses it into the
 * instance fields. It then looks the row up by codigo_escola, ano, grau_serie and area and runs an
 * UPDATE when a match exists, or an INSERT otherwise. deletarRavalAre reads only the first line
 * and deletes the matching row. Both methods use one connection from ConexaoMySQLProperties for
 * the whole file, share the instance fields as scratch state and report errors on standard output.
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

public class RavalAre {

    /**
     * Holds values parsed from the current line; they persist across lines and across calls on the
     * same instance, and the error messages print whatever they hold.
     */
    private int recnum;
    /**
     * codigo_escola, ano, grau_serie and area together form the lookup key used in every SELECT,
     * UPDATE and DELETE below.
     */
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private int area;
    private String fotografia;
    private String texto_area;
    private String salta_pagina;
    private String texto_etapa1;
    private String texto_etapa2;
    private String texto_etapa3;
    private String texto_etapa4;
    private String texto_etapa5;
    private String texto_etapa6;
    private String texto_etapa7;
    private String texto_etapa8;

    /**
     * Upserts one row per line of the file, counting updates and inserts separately, and removes
     * the file once the reader and connection are closed.
     */
    public void salvarRavalAre(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        // The file is decoded as ISO-8859-1, and try-with-resources closes it before the deletion
        // at the end of the method.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // One Statement serves every lookup; under JDBC, re-executing it closes the
                // ResultSet left open by the previous lookup.
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // The limit -1 keeps trailing empty fields, so a line ending in },{ still
                        // yields an empty last element instead of a shorter array; for example,
                        // 5},{12},{2021},{3},{2},{... gives valores[0]="5" and valores[1]="12".
                        String valores[] = linha.split(Pattern.quote("},{"), -1);
                        // Indices 0 to 4 must parse as integers and 5 to 15 are taken as text, so
                        // a valid line needs at least 16 fields.
                        recnum = Integer.parseInt(valores[0]);
                        codigo_escola = Integer.parseInt(valores[1]);
                        ano = Integer.parseInt(valores[2]);
                        grau_serie = Integer.parseInt(valores[3]);
                        area = Integer.parseInt(valores[4]);
                        fotografia = valores[5];
                        texto_area = valores[6];
                        salta_pagina = valores[7];
                        texto_etapa1 = valores[8];
                        texto_etapa2 = valores[9];
                        texto_etapa3 = valores[10];
                        texto_etapa4 = valores[11];
                        texto_etapa5 = valores[12];
                        texto_etapa6 = valores[13];
                        texto_etapa7 = valores[14];
                        texto_etapa8 = valores[15];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        System.out.println(exception + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
                        continue;
                    }
                    // The key values are concatenated into the SQL text; a returned row selects
                    // the update branch.
                    String cmd = "select codigo_escola from ravalare where codigo_escola = " + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie + " and area = " + area;
                    // An SQLException from this lookup is not caught by the per-row handlers; it
                    // reaches the outer catch and ends reading the file.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // The SET list writes all sixteen columns, including the four key columns
                        // with their current values, and the WHERE clause limits the update to
                        // rows with that key.
                        String queryUpdate = "update ravalare set recnum=? , codigo_escola=? , ano=? , grau_serie=?, area=?, fotografia=?, texto_area=?, salta_pagina=?, texto_etapa1=?, texto_etapa2=?, texto_etapa3=?, texto_etapa4=?, texto_etapa5=?, texto_etapa6=?, texto_etapa7=?, texto_etapa8=? where codigo_escola = " + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie + " and area = " + area;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            // Parameter numbers follow the SET list order, so valores[i] ends up
                            // at parameter i+1, from recnum at 1 to texto_etapa8 at 16; adding a
                            // column means changing both the list and these indices.
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setInt(5, area);
                            pstmt.setString(6, fotografia);
                            pstmt.setString(7, texto_area);
                            pstmt.setString(8, salta_pagina);
                            pstmt.setString(9, texto_etapa1);
                            pstmt.setString(10, texto_etapa2);
                            pstmt.setString(11, texto_etapa3);
                            pstmt.setString(12, texto_etapa4);
                            pstmt.setString(13, texto_etapa5);
                            pstmt.setString(14, texto_etapa6);
                            pstmt.setString(15, texto_etapa7);
                            pstmt.setString(16, texto_etapa8);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The trailing carriage return moves the cursor back, so each new
                            // count overwrites the previous one on the same console line.
                            System.out.print("RavalAre atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
                        }
                    } else {
                        // The lookup result is closed before the insert; in the update branch it
                        // stays open until the next executeQuery on stm.
                        res.close();
                        // The sixteen placeholders match the sixteen listed columns one to one,
                        // bound below in the same order as the update.
                        String queryInsert = "insert into ravalare (recnum , codigo_escola , ano , grau_serie, area, fotografia, texto_area, salta_pagina, texto_etapa1, texto_etapa2, texto_etapa3, texto_etapa4, texto_etapa5, texto_etapa6, texto_etapa7, texto_etapa8) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setInt(5, area);
                            pstmt.setString(6, fotografia);
                            pstmt.setString(7, texto_area);
                            pstmt.setString(8, salta_pagina);
                            pstmt.setString(9, texto_etapa1);
                            pstmt.setString(10, texto_etapa2);
                            pstmt.setString(11, texto_etapa3);
                            pstmt.setString(12, texto_etapa4);
                            pstmt.setString(13, texto_etapa5);
                            pstmt.setString(14, texto_etapa6);
                            pstmt.setString(15, texto_etapa7);
                            pstmt.setString(16, texto_etapa8);
                            pstmt.execute();
                            inclusos++;
                            System.out.print("RavalAre(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
                return;
            }
        }
        // The file is removed after processing, but not after an SQL error that ended the loop,
        // nor when opening or reading it throws IOException; a failed delete prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the ravalare row whose key comes from the first line of the file, then removes the
     * file.
     */
    public void deletarRavalAre(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                // Only the first line is read and any others are ignored; on an empty file linha
                // is null, the split throws a NullPointerException that leaves the method, and the
                // file is kept.
                String linha = myBuffer.readLine();
                try {
                    // Only indices 1 to 4 are parsed here; recnum at index 0 and the text fields
                    // are not used.
                    String valores[] = linha.split(Pattern.quote("},{"), -1);
                    codigo_escola = Integer.parseInt(valores[1]);
                    ano = Integer.parseInt(valores[2]);
                    grau_serie = Integer.parseInt(valores[3]);
                    area = Integer.parseInt(valores[4]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
                    return;
                }
                String cmd = "select codigo_escola from ravalare where codigo_escola = " + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie + " and area = " + area;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // The row count returned by executeUpdate is not read, so the counter reaches
                    // at most 1 even if several rows share the key.
                    String queryDelete = "delete from ravalare where codigo_escola = " + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie + " and area = " + area;
                    // The SQL text and then the prepared statement are printed before execution.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("RavalAre excluído:" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        System.out.println(e + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie + " area:" + area);
            }
        }
        // As in salvarRavalAre, the file is deleted once its reader is closed, including after a
        // caught SQL error.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }
}
