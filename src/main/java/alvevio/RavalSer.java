/*
 * Loads rows of the ravalser table from a text file whose fields are separated by the literal
 * sequence },{, then deletes the file. salvarRavalSer parses each line into the instance fields.
 * It then looks the row up by codigo_escola, ano and grau_serie and updates it when found, or
 * inserts it otherwise. deletarRavalSer reads only the first line and deletes the row with that
 * key. Both methods use one connection from ConexaoMySQLProperties for the whole file, keep the
 * parsed values in shared instance fields and report errors on standard output.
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

public class RavalSer {

    /**
     * Values parsed from the current line; they persist between lines and between calls on the
     * same instance, and every error message prints the three key fields as they stand.
     */
    private int recnum;
    /**
     * codigo_escola, ano and grau_serie form the lookup key; unlike ravalare there is no area
     * column in the key.
     */
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    /**
     * titulo, fotografia, the ten legend texts, the eight stage texts, legenda and texto_adicional
     * are copied from the line as raw text, with no trimming or conversion.
     */
    private String titulo;
    private String fotografia;
    private String texto_legenda1;
    private String texto_legenda2;
    private String texto_legenda3;
    private String texto_legenda4;
    private String texto_legenda5;
    private String texto_legenda6;
    private String texto_legenda7;
    private String texto_legenda8;
    private String texto_legenda9;
    private String texto_legenda10;
    private String texto_etapa1;
    private String texto_etapa2;
    private String texto_etapa3;
    private String texto_etapa4;
    private String texto_etapa5;
    private String texto_etapa6;
    private String texto_etapa7;
    private String texto_etapa8;
    private String legenda;
    private String texto_adicional;

    /**
     * Upserts one row per line, counting updates and inserts separately, prints both totals and
     * deletes the file once the reader and connection are closed.
     */
    public void salvarRavalSer(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        // The bytes are decoded as ISO-8859-1, and the reader is closed before the deletion at the
        // end of the method.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // The same Statement runs every lookup; executing it again closes the previous
                // ResultSet under JDBC rules.
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    try {
                        // With limit -1, empty trailing fields are kept, so a line whose
                        // texto_adicional is empty still produces 26 elements; a line such as
                        // 8},{15},{2022},{4},{... gives recnum 8, codigo_escola 15, ano 2022 and
                        // grau_serie 4.
                        String valores[] = linha.split(Pattern.quote("},{"), -1);
                        // Indices 0 to 3 are integers, 4 and 5 are titulo and fotografia, 6 to 15
                        // are legends 1 to 10, 16 to 23 are stages 1 to 8, 24 is legenda and 25 is
                        // texto_adicional, so a line needs at least 26 fields.
                        recnum = Integer.parseInt(valores[0]);
                        codigo_escola = Integer.parseInt(valores[1]);
                        ano = Integer.parseInt(valores[2]);
                        grau_serie = Integer.parseInt(valores[3]);
                        titulo = valores[4];
                        fotografia = valores[5];
                        texto_legenda1 = valores[6];
                        texto_legenda2 = valores[7];
                        texto_legenda3 = valores[8];
                        texto_legenda4 = valores[9];
                        texto_legenda5 = valores[10];
                        texto_legenda6 = valores[11];
                        texto_legenda7 = valores[12];
                        texto_legenda8 = valores[13];
                        texto_legenda9 = valores[14];
                        texto_legenda10 = valores[15];
                        texto_etapa1 = valores[16];
                        texto_etapa2 = valores[17];
                        texto_etapa3 = valores[18];
                        texto_etapa4 = valores[19];
                        texto_etapa5 = valores[20];
                        texto_etapa6 = valores[21];
                        texto_etapa7 = valores[22];
                        texto_etapa8 = valores[23];
                        legenda = valores[24];
                        texto_adicional = valores[25];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        System.out.println(exception + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                        continue;
                    }
                    // The key is concatenated into the SQL text; a returned row selects the update
                    // branch.
                    String cmd = "select codigo_escola from ravalser where codigo_escola=" + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie;
                    // If this query throws, the exception skips the per-row handlers and goes to
                    // the outer catch, which ends reading the remaining lines.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // The SET list rewrites all 26 columns, including the three key columns,
                        // with the parsed values, and the WHERE clause restricts the change to
                        // rows with that key.
                        String queryUpdate = "update ravalser set recnum=? , codigo_escola=? , ano=? , grau_serie=?, titulo=?, fotografia=?, texto_legenda1=?, texto_legenda2=?, texto_legenda3=?, texto_legenda4=?, texto_legenda5=?, texto_legenda6=?, texto_legenda7=?, texto_legenda8=?, texto_legenda9=?, texto_legenda10=?, texto_etapa1=?, texto_etapa2=?, texto_etapa3=?, texto_etapa4=?, texto_etapa5=?, texto_etapa6=?, texto_etapa7=?, texto_etapa8=?, legenda=?, texto_adicional=? where codigo_escola=" + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            // Each parameter number is the array index plus one; for example,
                            // valores[16] becomes texto_etapa1 and is bound at 17, and valores[25]
                            // becomes texto_adicional at 26. Inserting a column shifts every later
                            // index.
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setString(5, titulo);
                            pstmt.setString(6, fotografia);
                            pstmt.setString(7, texto_legenda1);
                            pstmt.setString(8, texto_legenda2);
                            pstmt.setString(9, texto_legenda3);
                            pstmt.setString(10, texto_legenda4);
                            pstmt.setString(11, texto_legenda5);
                            pstmt.setString(12, texto_legenda6);
                            pstmt.setString(13, texto_legenda7);
                            pstmt.setString(14, texto_legenda8);
                            pstmt.setString(15, texto_legenda9);
                            pstmt.setString(16, texto_legenda10);
                            pstmt.setString(17, texto_etapa1);
                            pstmt.setString(18, texto_etapa2);
                            pstmt.setString(19, texto_etapa3);
                            pstmt.setString(20, texto_etapa4);
                            pstmt.setString(21, texto_etapa5);
                            pstmt.setString(22, texto_etapa6);
                            pstmt.setString(23, texto_etapa7);
                            pstmt.setString(24, texto_etapa8);
                            pstmt.setString(25, legenda);
                            pstmt.setString(26, texto_adicional);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The carriage return keeps the progress count on one console line,
                            // overwriting the previous value.
                            System.out.print("RavalSer atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                        }
                    } else {
                        // The lookup result is closed explicitly only on this branch; in the
                        // update branch the next executeQuery on stm closes it.
                        res.close();
                        // The 26 placeholders, grouped in tens only for readability, match the 26
                        // columns in the same order as the update's SET list.
                        String queryInsert = "insert into ravalser (recnum , codigo_escola , ano , grau_serie, titulo, fotografia, texto_legenda1, texto_legenda2, texto_legenda3, texto_legenda4, texto_legenda5, texto_legenda6, texto_legenda7, texto_legenda8, texto_legenda9, texto_legenda10, texto_etapa1, texto_etapa2, texto_etapa3, texto_etapa4, texto_etapa5, texto_etapa6, texto_etapa7, texto_etapa8, legenda, texto_adicional) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, grau_serie);
                            pstmt.setString(5, titulo);
                            pstmt.setString(6, fotografia);
                            pstmt.setString(7, texto_legenda1);
                            pstmt.setString(8, texto_legenda2);
                            pstmt.setString(9, texto_legenda3);
                            pstmt.setString(10, texto_legenda4);
                            pstmt.setString(11, texto_legenda5);
                            pstmt.setString(12, texto_legenda6);
                            pstmt.setString(13, texto_legenda7);
                            pstmt.setString(14, texto_legenda8);
                            pstmt.setString(15, texto_legenda9);
                            pstmt.setString(16, texto_legenda10);
                            pstmt.setString(17, texto_etapa1);
                            pstmt.setString(18, texto_etapa2);
                            pstmt.setString(19, texto_etapa3);
                            pstmt.setString(20, texto_etapa4);
                            pstmt.setString(21, texto_etapa5);
                            pstmt.setString(22, texto_etapa6);
                            pstmt.setString(23, texto_etapa7);
                            pstmt.setString(24, texto_etapa8);
                            pstmt.setString(25, legenda);
                            pstmt.setString(26, texto_adicional);
                            // execute is used instead of executeUpdate; the insert is counted as
                            // long as no SQLException is thrown.
                            pstmt.execute();
                            inclusos++;
                            System.out.print("RavalSer(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                return;
            }
        }
        // Deletion runs after both resources are closed, not after a caught SQL error, and an
        // IOException from opening or reading the file leaves the method first and the file stays.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the ravalser row identified by the key on the first line of the file, then removes
     * the file.
     */
    public void deletarRavalSer(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                // Only one line is read; on an empty file linha is null, so split throws a
                // NullPointerException that neither catch handles, and the method exits without
                // deleting the file.
                String linha = myBuffer.readLine();
                try {
                    // Only the three key fields at indices 1 to 3 are parsed; the rest of the
                    // line, including recnum, is ignored.
                    String valores[] = linha.split(Pattern.quote("},{"), -1);
                    codigo_escola = Integer.parseInt(valores[1]);
                    ano = Integer.parseInt(valores[2]);
                    grau_serie = Integer.parseInt(valores[3]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                    return;
                }
                // The existence check lets the method skip the delete, and leave the counter at 0,
                // when no row has the key.
                String cmd = "select codigo_escola from ravalser where codigo_escola=" + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // The statement text is complete before it is prepared, so nothing is bound;
                    // every row with the key is removed in one execution.
                    String queryDelete = "delete from ravalser where codigo_escola=" + codigo_escola + " and ano=" + ano + " and grau_serie=" + grau_serie;
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        // The statement object is printed, and what its toString shows depends on
                        // the driver.
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        // The row count from executeUpdate is discarded, so this counter is at
                        // most 1 for a call.
                        atualizados++;
                        System.out.println("RavalSer excluído:" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        System.out.println(e + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                        return;
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + "codigo_escola:" + codigo_escola + " ano:" + ano + " grau_serie:" + grau_serie);
                return;
            }
        }
        // The file is removed the same way as in salvarRavalSer, and only a successful deletion is
        // reported.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }
}
