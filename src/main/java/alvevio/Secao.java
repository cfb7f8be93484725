/*
 * Copies secao records from a "},{"-separated ISO-8859-1 text file into the database and also
 * removes them, keyed by cod_secao alone. salvarSecao upserts every line: it updates all four
 * columns when a row with that cod_secao exists and inserts otherwise. deletarSecao reads one line
 * and deletes that code. Parsed values are held in instance fields that the SQL built next reads.
 * Errors are printed together with the current cod_secao. Each method deletes the input file when
 * no exception escapes.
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

public class Secao {

    private int recnum;
    private int cod_secao;
    private String descricao;
    private String alterado;

    /**
     * Counts updates and inserts and prints both totals. Parse and SQL errors are caught, so only
     * an IOException from opening or reading can leave the method, and it skips the file deletion.
     */
    public void salvarSecao(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    try {

                        // Four fields are expected: recnum, cod_secao, descricao, alterado.
                        // Because of the -1 limit, a line like 9},{4},{X},{ gives alterado as the
                        // empty string.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        cod_secao = Integer.parseInt(campos[1]);
                        descricao = campos[2];
                        alterado = campos[3];

                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        System.out.println(exception + " cod_secao:" + cod_secao);
                        continue;
                    }

                    String cmd = "select cod_secao from secao where cod_secao = " + cod_secao;
                    // Each executeQuery on the shared Statement closes the ResultSet from the
                    // previous line.
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // The record already exists -> update
                        String queryUpdate = "update Secao set recnum=? , cod_secao=? , descricao=? , alterado=? where cod_secao = " + cod_secao;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_secao);
                            pstmt.setString(3, descricao);
                            pstmt.setString(4, alterado);
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("Secao atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // An SQLException on one row is printed, and the loop moves on to the
                            // next line.
                            System.out.println(e + " cod_secao:" + cod_secao);
                        }
                    } else {
                        // The record doesn't exist on the database -> insert
                        res.close();
                        String queryInsert = "insert into Secao (recnum , cod_secao , descricao , alterado) "
                                + "values (?, ?, ?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_secao);
                            pstmt.setString(3, descricao);
                            pstmt.setString(4, alterado);
                            pstmt.execute();
                            inclusos++;
                            System.out.print("Secao(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            System.out.println(e + " cod_secao:" + cod_secao);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                // A failure to connect or to run a lookup ends the loop early and the method; the
                // file is kept.
                System.out.println(ex + " cod_secao:" + cod_secao);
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
     * Deletes the rows for the single cod_secao on the first line and prints a count of 1 or 0. An
     * empty file makes readLine return null, and the split then throws an uncaught
     * NullPointerException, so the file is kept.
     */
    public void deletarSecao(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                // Only the first line of the file is processed
                String linha1 = myBuffer.readLine();
                try {
                    String[] campos = linha1.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    cod_secao = Integer.parseInt(campos[1]);
                    descricao = campos[2];
                    alterado = campos[3];

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " cod_secao:" + cod_secao);
                    return;
                }

                String cmd = "select cod_secao from secao where cod_secao = " + cod_secao;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // Se existe, deleta o campos do banco de dados
                    String queryDelete = "delete from Secao where cod_secao = " + cod_secao;
                    // The SQL text and the PreparedStatement are echoed to the console before
                    // running.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                        System.out.println(pstmt);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("Secao excluído:" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        System.out.println(e + " cod_secao:" + cod_secao);
                    }
                }

                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + " cod_secao:" + cod_secao);
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }

}
