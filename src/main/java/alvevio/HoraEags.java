/*
 * Maintains the horaeags table from text files of "},{"-separated lines, each giving recnum, ano,
 * codigo_escola, grau_serie, horario and the start and end times. salvarHoraEags looks up the row
 * keyed by ano, codigo_escola, grau_serie and horario, updating recnum and the two times when one
 * is found and inserting the full record otherwise. deletarHoraEags deletes the rows whose key
 * appears in the file. Lines are parsed into the instance fields, which the following SQL steps
 * read, and the input file is deleted at the end.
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

public class HoraEags {

    private int recnum;
    private int ano;
    private int codigo_escola;
    private int grau_serie;
    private int horario;
    /**
     * The start and end times are kept as the raw text between separators and stored as strings
     * without any format check.
     */
    private String hora_inicial;
    private String hora_final;

    public void salvarHoraEags(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection()) {

            // A single Statement is reused for every lookup; JDBC closes the previous ResultSet
            // implicitly when the next query executes.
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // For example, 4},{9},{12},{3},{2},{07:30},{08:20 gives horario 2,
                    // hora_inicial "07:30" and hora_final "08:20".
                    String[] campos = linha.split(Pattern.quote("},{"),-1);

                    recnum = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    grau_serie = Integer.parseInt(campos[3]);
                    horario = Integer.parseInt(campos[4]);
                    hora_inicial = campos[5];
                    hora_final = campos[6];
                }
                catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Código:" + ano );
                    continue;
                }
                // The four key values are concatenated into the query as int literals.
                String cmd = "select ano from horaeags where ano=" + ano + " AND codigo_escola="+codigo_escola+" AND grau_serie="+grau_serie+" AND horario="+horario;
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {
                    // Only recnum and the two times change; the four key columns already match the
                    // where clause and are left as they are.
                    String queryUpdate = "update horaeags set recnum=?, hora_inicial=?, hora_final=? where ano=" + ano + " AND codigo_escola="+codigo_escola+" AND grau_serie="+grau_serie+" AND horario="+horario;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, hora_inicial);
                        pstmt.setString(3, hora_final);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("HoraEags(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed update is printed and not counted, and the loop continues.
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // The insert binds all seven fields in file order.
                    String queryInsert = "insert into horaeags (recnum,ano,codigo_escola, grau_serie, horario, hora_inicial, hora_final) values (?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                        pstmt.setInt(1,recnum);
                        pstmt.setInt(2,ano);
                        pstmt.setInt(3,codigo_escola);
                        pstmt.setInt(4,grau_serie);
                        pstmt.setInt(5,horario);
                        pstmt.setString(6,hora_inicial);
                        pstmt.setString(7,hora_final);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("HoraEags(s) cadastrado(s):" + inclusos + "\r");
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

        // Deletion is attempted after a caught IO failure as well (an SQL failure returns above),
        // and the message is
        // printed only on success.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Only the first five fields are read, and the times are ignored. Parsing is unguarded, so a
     * malformed line throws out of the method and the file stays in place.
     */
    public void deletarHoraEags(String FILENAME) throws IOException {

        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    grau_serie = Integer.parseInt(campos[3]);
                    horario = Integer.parseInt(campos[4]);

                    String cmd = "select ano from horaeags where ano=" + ano + " AND codigo_escola="+codigo_escola+" AND grau_serie="+grau_serie+" AND horario="+horario;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // The delete text already holds the key literals, so the prepared
                        // statement runs without binding.
                        String queryDelete = "delete from horaeags where ano=" + ano + " AND codigo_escola="+codigo_escola+" AND grau_serie="+grau_serie+" AND horario="+horario;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            // The message shows only ano, so deleted rows from different schools
                            // or slots that share the same ano print identically.
                            System.out.println("\r HoraEags:" + ano  + " excluída");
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
        // The input file is removed only after the loop finishes; a caught SQLException returns.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
