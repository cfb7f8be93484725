/*
 * Loads enrollment records from a text file into the prematr table, or removes them, one line per
 * record. Each line is split on the literal separator "},{" into seven fields kept in the instance
 * fields. A row is identified by matricula and ano. Saving selects on that pair and then updates
 * or inserts, and deleting selects and then deletes. The input file is deleted afterwards, and
 * totals are printed.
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

public class PreMatr {

    /**
     * Hold the values of the line being processed; each line overwrites them before its SQL is
     * built.
     */
    private int Matricula;
    private int Ano;
    private int Grau_Serie;
    private int Pode_Matricular;
    private String Status_Boleto;
    private String Data;
    private String Valor;

    public PreMatr() {
    }

    /**
     * Upserts each line of the ISO-8859-1 file FILENAME. Only SQLException is caught, around the
     * whole loop. A short line, a non-numeric field or a read error leaves the method and skips
     * the file deletion. A failed update or insert is printed and the loop goes on, while a
     * failing select ends it.
     */
    public void salvarPreMatr(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {

            Statement stm = con.createStatement();

            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                // Limit -1 keeps trailing empty fields, so a line ending in "},{" still yields an
                // empty Valor instead of a shorter array.
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                Matricula = Integer.parseInt(campos[0]);
                Ano = Integer.parseInt(campos[1]);
                Grau_Serie = Integer.parseInt(campos[2]);
                Pode_Matricular = Integer.parseInt(campos[3]);
                Status_Boleto = campos[4];
                Data = campos[5];
                Valor = campos[6];

                // The numbers are placed inside quotes in the SQL text: Matricula 120 and Ano 3
                // give "where matricula = '120' AND ano ='3'".
                String cmd = "select matricula from prematr"
                        + " where matricula = '" + Matricula + "'"
                        + " AND ano ='" + Ano + "'";
                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {
                    String queryUpdate = "update prematr set "
                            + "grau_serie=?, "
                            + "pode_matricular=?, "
                            + "status_boleto=?, "
                            + "data=?, "
                            + "valor=? "
                            + "where matricula = '" + Matricula + "' AND ano ='" + Ano + "'";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                        pstmt.setInt(1, Grau_Serie);
                        pstmt.setInt(2, Pode_Matricular);
                        pstmt.setString(3, Status_Boleto);
                        // Data is stored as SQL NULL when it is empty or exactly the all-blank
                        // value shown; any other text, including blanks of another length, is
                        // bound as given.
                        if (!Data.equals("          ") && !Data.isEmpty()) {
                            pstmt.setString(4, Data);
                        } else {
                            pstmt.setNull(4, java.sql.Types.DATE);
                        }
                        pstmt.setString(5, Valor);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("PreMatr(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On the insert path the empty ResultSet is closed before the next statement
                    // is prepared.
                    res.close();
                    String queryInsert = "insert into prematr (matricula, ano, grau_serie, pode_matricular, status_boleto, data, valor) values (?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, Matricula);
                        pstmt.setInt(2, Ano);
                        pstmt.setInt(3, Grau_Serie);
                        pstmt.setInt(4, Pode_Matricular);
                        pstmt.setString(5, Status_Boleto);
                        // Uses the same blank-date rule as the update path.
                        if (!Data.equals("          ") && !Data.isEmpty()) {
                            pstmt.setString(6, Data);
                        } else {
                            pstmt.setNull(6, java.sql.Types.DATE);
                        }
                        pstmt.setString(7, Valor);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("PreMatr(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            con.close();
            myBuffer.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }

        // Reached after a normal finish; a caught SQLException returns first.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Parses only the first two fields, so the rest of each line may be absent. A delete runs only
     * when the select finds the pair, and it removes every row with it. SQL errors are printed,
     * while an IOException from reading propagates and skips the file deletion.
     */
    public void deletarPreMatr(String FILENAME) throws IOException {

        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {
                    //*********** excluir ************/

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    Matricula = Integer.parseInt(campos[0]);
                    Ano = Integer.parseInt(campos[1]);

                    String cmd = "select matricula from prematr"
                            + " where matricula = '" + Matricula + "'"
                            + " AND ano ='" + Ano + "'";
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        String queryDelete = "delete from prematr"
                                + " where matricula = '" + Matricula + "'"
                                + " AND ano ='" + Ano + "'";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            // Prints the running count, so the final line below repeats the last
                            // value printed here.
                            System.out.println("PreMatr excluída:" + atualizados + "\r");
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
        // Reached only when reading finished without an IOException.
        System.out.println(atualizados + " Registro excluído");
    }

}
