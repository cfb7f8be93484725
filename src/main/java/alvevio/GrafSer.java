/*
 * Synchronises the grafser table with text files whose lines carry fields separated by the literal
 * "},{", keyed by codigo_escola, ano and grau_serie. salvarGrafSer updates the row with that key
 * when a lookup finds one and inserts a new row otherwise; deletarGrafSer removes the rows whose
 * key appears in the file. Each line is parsed into the instance fields, which the lookup and
 * write that follow then read. Key values go into the SQL text as decimal integers, while the
 * columns being written go through placeholders.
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

public class GrafSer {

    /**
     * These hold the most recently parsed line and are overwritten on each iteration before the
     * SQL for that line runs.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private int atualizado;

    public void salvarGrafSer(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection()) {

            // One Statement serves every lookup; under JDBC, each new executeQuery implicitly
            // closes the ResultSet that the previous call left open.
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // For example, 5},{12},{9},{3},{1 gives recnum 5, codigo_escola 12, ano 9,
                    // grau_serie 3 and atualizado 1.
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    grau_serie = Integer.parseInt(campos[3]);
                    atualizado = Integer.parseInt(campos[4]);

                }
                catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // The catch only prints the exception with the values the fields currently
                    // hold, and the line is skipped.
                    System.out.println(exception + " Matrícula:" + codigo_escola + " Escola:" + ano + " Ano:" + grau_serie + " Atualizado:" + atualizado);
                    continue;
                }
                // The ints are concatenated as literals, so codigo_escola 12, ano 9 and grau_serie
                // 3 produce where codigo_escola = 12 AND ano = 9 AND grau_serie = 3.
                String cmd = "select codigo_escola from grafser where codigo_escola = " + codigo_escola + " AND ano = " + ano + " AND grau_serie = " + grau_serie;
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {
                    // Placeholders bind the five set columns while the where clause repeats the
                    // concatenated key, so only parameters 1 to 5 are set.
                    String queryUpdate = "update grafser set recnum=?, codigo_escola=?, ano=?, grau_serie=?, atualizado=? where codigo_escola = " + codigo_escola + " AND ano = " + ano + " AND grau_serie = " + grau_serie;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, grau_serie);
                        pstmt.setInt(5, atualizado);

                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("Média(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed update is printed and not counted, and processing continues
                        // with the next line.
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Insert path taken when no row matches the key; all five fields are written.
                    String queryInsert = "insert into grafser (recnum,codigo_escola,ano,grau_serie,atualizado) values (?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, grau_serie);
                        pstmt.setInt(5, atualizado);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Média(s) cadastrado(s):" + inclusos + "\r");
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

        // Deletion is not reached after a caught SQL failure, and the message is printed only when
        // File.delete returns true.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Only the four leading fields are parsed. Parse errors are not caught, so they leave the
     * method before the file is deleted, and a missing file propagates as IOException.
     */
    public void deletarGrafSer(String FILENAME) throws IOException {

        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    grau_serie = Integer.parseInt(campos[3]);

                    String cmd = "select codigo_escola from grafser where codigo_escola = " + codigo_escola + " AND ano = " + ano + " AND grau_serie = " + grau_serie;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // The delete text is complete with no placeholders, so the prepared
                        // statement executes without any binding.
                        String queryDelete = "delete from grafser where codigo_escola = " + codigo_escola + " AND ano = " + ano + " AND grau_serie = " + grau_serie;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Matrícula:" + codigo_escola + " Escola:" + ano + " Ano:" + grau_serie + " Atualizado:" + atualizado + " excluída");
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
        // The input file is removed only when the loop completed; a caught SQLException returns.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
