/*
 * Loads financial records from a text file into the prefinan table, or removes them, one line per
 * record. Each line is split on the literal separator "},{" into nine fields parsed into the
 * instance fields, which the SQL built next reads. A row is identified by ano, matricula,
 * codigo_evento and prestacao. Saving selects on that key and then updates or inserts, while
 * deleting selects and then deletes. The input file is deleted afterwards and totals are printed
 * to standard output.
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

public class PreFinan {

    /**
     * Hold the values of the line being processed; each line overwrites them before its SQL is
     * built.
     */
    private int recnum;
    private int ano;
    private int matricula;
    private int codigo_evento;
    private int prestacao;
    private String valor_tabela;
    private String valor_desconto;
    private String valor_a_pagar;
    private int liberado;

    public PreFinan() {
    }

    /**
     * Upserts each line of the ISO-8859-1 file FILENAME. On a match, recnum, the three value
     * columns and liberado are rewritten and the four key columns stay unchanged. A failed update
     * or insert is printed and the loop continues with the next line. A failing select ends the
     * loop through the outer catch, which returns and keeps the file.
     */
    public void salvarPreFinan(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {

            Statement stm = con.createStatement();

            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                try {
                    // The braces are quoted so they are not regex syntax, and limit -1 keeps
                    // trailing empty fields. For example
                    // "5},{3},{120},{7},{2},{100.00},{10.00},{90.00},{1" yields recnum 5, ano 3,
                    // matricula 120, codigo_evento 7, prestacao 2 and liberado 1.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    matricula = Integer.parseInt(campos[2]);
                    codigo_evento = Integer.parseInt(campos[3]);
                    prestacao = Integer.parseInt(campos[4]);
                    // The three values stay as text and are bound with setString, so their format
                    // is whatever the file holds and any conversion is left to the database.
                    valor_tabela = campos[5];
                    valor_desconto = campos[6];
                    valor_a_pagar = campos[7];
                    liberado = Integer.parseInt(campos[8]);
                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Código:" + ano);
                    continue;
                }
                //*********** atualizar se necessário ************/
                String cmd = "select ano from prefinan"
                        + " where ano=" + ano
                        + " AND matricula=" + matricula
                        + " AND codigo_evento=" + codigo_evento
                        + " AND prestacao=" + prestacao;

                // Executing a new query on stm closes the ResultSet from the previous line, as
                // JDBC does for a reused Statement.
                ResultSet res = stm.executeQuery(cmd);

                // One matching row selects the update path; the key values sit only in the WHERE
                // clause.
                if (res.next()) {
                    String queryUpdate = "update prefinan set "
                            + "recnum=?, "
                            + "valor_tabela=?, "
                            + "valor_desconto=?, "
                            + "valor_a_pagar=?, "
                            + "liberado=? "
                            + "where ano=" + ano
                            + " AND matricula=" + matricula
                            + " AND codigo_evento=" + codigo_evento
                            + " AND prestacao=" + prestacao;

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, valor_tabela);
                        pstmt.setString(3, valor_desconto);
                        pstmt.setString(4, valor_a_pagar);
                        pstmt.setInt(5, liberado);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("PreFinan(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On the insert path the empty ResultSet is closed explicitly before the next
                    // statement is prepared.
                    res.close();
                    String queryInsert = "insert into prefinan (recnum,ano,matricula, codigo_evento, prestacao, valor_tabela, valor_desconto, valor_a_pagar, liberado) values (?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, ano);
                        pstmt.setInt(3, matricula);
                        pstmt.setInt(4, codigo_evento);
                        pstmt.setInt(5, prestacao);
                        pstmt.setString(6, valor_tabela);
                        pstmt.setString(7, valor_desconto);
                        pstmt.setString(8, valor_a_pagar);
                        pstmt.setInt(9, liberado);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("PreFinan(s) cadastrado(s):" + inclusos + "\r");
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
        // Runs whether the try block ended normally or through its SQLException or IOException
        // catch.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // Totals count only statements that completed without an SQLException.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Parses only the first five fields of each line, so the value fields and liberado may be
     * absent, though recnum must still be numeric. A delete runs only when the select finds the
     * key and removes every row with it. SQL errors are printed; an IOException from reading
     * propagates and skips the file deletion.
     */
    public void deletarPreFinan(String FILENAME) throws IOException {

        // Counts executed delete statements, not rows affected.
        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    //*********** excluir ************/

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    matricula = Integer.parseInt(campos[2]);
                    codigo_evento = Integer.parseInt(campos[3]);
                    prestacao = Integer.parseInt(campos[4]);

                    String cmd = "select ano from prefinan"
                            + " where ano=" + ano
                            + " AND matricula=" + matricula
                            + " AND codigo_evento=" + codigo_evento
                            + " AND prestacao=" + prestacao;

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        String queryDelete = "delete from prefinan"
                                + " where ano=" + ano
                                + " AND matricula=" + matricula
                                + " AND codigo_evento=" + codigo_evento
                                + " AND prestacao=" + prestacao;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            // The message shows only ano, so lines that share ano print the same
                            // text.
                            System.out.println("\r PreFinan:" + ano + " excluída");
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
        // Reached only when reading finished without an IOException.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }

}
