/*
 * Loads subject records into the assunto table keyed by numero_assunto alone, and deletes rows by
 * that key. Each ISO-8859-1 line is split on "},{" into ten parts: recnum, the number, titulo,
 * area, resumo and five answer texts. These are stored in instance fields and then written.
 * Lookups and deletes append the integer key to the SQL text and run it through a plain Statement,
 * while the written values go through prepared parameters. Both methods try to delete the input
 * file at the end.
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

public class Assunto {

    /**
     * Shared between the parsing and the binding steps, and across lines: a value not reassigned
     * keeps what the previous line set.
     */
    private int recnum;
    private int numero_assunto;
    private String titulo;
    private String area;
    private String resumo;
    private String txt_resposta1;
    private String txt_resposta2;
    private String txt_resposta3;
    private String txt_resposta4;
    private String txt_resposta5;

    /**
     * Upserts each line of FILENAME. Missing file, I/O and SQL errors are caught; after an SQL
     * error the method returns and keeps the file.
     */
    public void salvarAssunto(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (
                //Usar a codificacao ISO-8859-1
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();) {
            
            // One Statement is reused for every lookup; under JDBC, running a new query on it
            // closes the ResultSet from the previous one.
            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Ten parts are expected, e.g. "7},{42},{T},{A},{R},{a},{b},{c},{d},{e". The
                    // limit -1 keeps empty trailing texts as "".
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    numero_assunto  = Integer.parseInt(campos[1]);
                    titulo = campos[2];
                    area = campos[3];
                    resumo = campos[4];
                    txt_resposta1 = campos[5];
                    txt_resposta2 = campos[6];
                    txt_resposta3 = campos[7];
                    txt_resposta4 = campos[8];
                    txt_resposta5 = campos[9];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Código:" + numero_assunto);
                    continue;
                }
                // numero_assunto is an int, so the appended text is always a decimal number; for
                // example, 42 gives "...where numero_assunto=42".
                String cmd = "select numero_assunto from assunto where numero_assunto=" + numero_assunto;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // Every column except the key is overwritten, and the key is fixed in the
                    // WHERE text. Parameters 1 to 9 follow the SET order.
                    String queryUpdate = "update assunto set recnum=?, titulo=?, area=?, resumo=?, txt_resposta1=?, txt_resposta2=?, txt_resposta3=?, txt_resposta4=?, txt_resposta5=? "
                            + "where numero_assunto=" + numero_assunto;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, titulo);
                        pstmt.setString(3, area);
                        pstmt.setString(4, resumo);
                        pstmt.setString(5, txt_resposta1);
                        pstmt.setString(6, txt_resposta2);
                        pstmt.setString(7, txt_resposta3);
                        pstmt.setString(8, txt_resposta4);
                        pstmt.setString(9, txt_resposta5);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("Assunto(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Key absent: all ten fields are inserted, with numero_assunto as parameter 2.
                    String queryInsert = "insert into assunto (recnum,numero_assunto,"
                            + "titulo, area, resumo, txt_resposta1, txt_resposta2, txt_resposta3, txt_resposta4, txt_resposta5 ) "
                            + "values (?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, numero_assunto);
                        pstmt.setString(3, titulo);
                        pstmt.setString(4, area);
                        pstmt.setString(5, resumo);
                        pstmt.setString(6, txt_resposta1);
                        pstmt.setString(7, txt_resposta2);
                        pstmt.setString(8, txt_resposta3);
                        pstmt.setString(9, txt_resposta4);
                        pstmt.setString(10, txt_resposta5);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Assunto(s) cadastrado(s):" + inclusos + "\r");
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
        //Remover arquivo TXT:
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    //Metodo para deletar registros de Assuntos do BD
    public void deletarAssunto(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(
                        new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        numero_assunto = Integer.parseInt(campos[1]);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        System.out.println(exception + " Código:" + numero_assunto);
                        continue;
                    }

                    String cmd = "select numero_assunto from assunto where numero_assunto=" + numero_assunto;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // Built the same way as the lookup, so the prepared statement has no
                        // parameters to bind.
                        String queryDelete = "delete from assunto where numero_assunto=" + numero_assunto;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                            pstmt.execute();
                            // Counts deletions only; keys with no matching row are skipped
                            // silently.
                            atualizados++;
                            System.out.println("\r Assunto:" + numero_assunto + " excluída");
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
        //Remover arquivo TXT:
        File fileTxt = new File(FILENAME);
        // Reached only when the reader block completes normally; a caught SQLException returns
        // first.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

}
