/*
 * Synchronizes rows of the salas table with a text file of "},{"-separated lines read as
 * ISO-8859-1. salvarSalas prepares one lookup and rebinds it per line on seven key columns:
 * codigo_escola, ano, sala, dia_semana, horario, cod_disciplina and cod_professor. A hit updates
 * all ten columns and a miss inserts a row. deletarSalas runs the same lookup and deletes the
 * matching rows. Parsed values live in instance fields that both methods share. Each method
 * deletes the input file once reading ends without an escaping exception.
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

public class Salas {

    /**
     * Per-line scratch values. hora_inicial and hora_final are stored but are not part of the
     * lookup key.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private String sala;
    private String dia_semana;
    private String horario;
    private int cod_disciplina;
    private int cod_professor;
    private String hora_inicial;
    private String hora_final;

    /**
     * Counts updated and inserted lines and prints both totals. SQLException and IOException are
     * caught and printed; after an SQLException the method returns and keeps the file.
     */
    public void salvarSalas(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();) {

            String cmd = "select recnum from salas where codigo_escola = ?"
                    + " AND ano = ?"
                    + " AND sala = ?"
                    + " AND dia_semana = ?"
                    + " AND horario = ?"
                    + " AND cod_disciplina = ?"
                    + " AND cod_professor = ?";
            // Prepared once outside the loop and rebound on every line, so the SQL text is parsed
            // a single time. Each new executeQuery closes the ResultSet from the previous line.
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // With limit -1, a line such as 40},{5},{3},{B},{A},{M},{12},{8},{07:00},{
                    // gives ten fields with hora_final empty. The line needs nine separators for
                    // campos[9] to exist.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);
                    ano = Integer.parseInt(campos[2]);
                    sala = campos[3];
                    dia_semana = campos[4];
                    horario = campos[5];
                    cod_disciplina = Integer.parseInt(campos[6]);
                    cod_professor = Integer.parseInt(campos[7]);
                    hora_inicial = campos[8];
                    hora_final = campos[9];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " RecNum:" + recnum);
                    continue;
                }

                // Binding order follows the placeholders in cmd: two ints, three strings, then two
                // ints.
                stm.setInt(1, codigo_escola);
                stm.setInt(2, ano);
                stm.setString(3, sala);
                stm.setString(4, dia_semana);
                stm.setString(5, horario);
                stm.setInt(6, cod_disciplina);
                stm.setInt(7, cod_professor);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    // The SET list writes the key columns back with the values they were matched
                    // on, so only recnum, hora_inicial and hora_final can change. The WHERE clause
                    // repeats the seven-column match.
                    String queryUpdate = "update salas set recnum=?, codigo_escola=?, ano=?, sala=?,"
                            + " dia_semana=?, horario=?, cod_disciplina=?, cod_professor=?, hora_inicial=?, hora_final=?"
                            + " where codigo_escola = ?"
                            + " AND ano = ?"
                            + " AND sala = ?"
                            + " AND dia_semana = ?"
                            + " AND horario = ?"
                            + " AND cod_disciplina = ?"
                            + " AND cod_professor = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setString(4, sala);
                        pstmt.setString(5, dia_semana);
                        pstmt.setString(6, horario);
                        pstmt.setInt(7, cod_disciplina);
                        pstmt.setInt(8, cod_professor);
                        pstmt.setString(9, hora_inicial);
                        pstmt.setString(10, hora_final);
                        // Indexes 11 to 17 bind the WHERE clause. They must repeat the key values
                        // in the same order as the lookup.
                        pstmt.setInt(11, codigo_escola);
                        pstmt.setInt(12, ano);
                        pstmt.setString(13, sala);
                        pstmt.setString(14, dia_semana);
                        pstmt.setString(15, horario);
                        pstmt.setInt(16, cod_disciplina);
                        pstmt.setInt(17, cod_professor);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return keeps the running count on one console line.
                        System.out.print("Sala(s) atualizada(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Ten placeholders in the listed column order, bound 1 to 10 below.
                    String queryInsert = "insert into salas (recnum,codigo_escola,ano,sala,dia_semana,"
                            + "horario,cod_disciplina,cod_professor,hora_inicial,hora_final) values "
                            + "(?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setString(4, sala);
                        pstmt.setString(5, dia_semana);
                        pstmt.setString(6, horario);
                        pstmt.setInt(7, cod_disciplina);
                        pstmt.setInt(8, cod_professor);
                        pstmt.setString(9, hora_inicial);
                        pstmt.setString(10, hora_final);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Sala(s) cadastrada(s):" + inclusos + "\r");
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

        // Also runs after a caught IOException. If delete returns false, nothing
        // is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Deletes the rows matching the seven-column key for each line. The first seven fields of a
     * line are parsed into the key columns, in the lookup's order. Parse and IO errors are not
     * caught and leave before the file deletion.
     * An SQLException is caught and printed, and the file is still deleted.
     */
    public void deletarSalas(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select recnum from salas where codigo_escola = ?"
                        + " AND ano = ?"
                        + " AND sala = ?"
                        + " AND dia_semana = ?"
                        + " AND horario = ?"
                        + " AND cod_disciplina = ?"
                        + " AND cod_professor = ?";
                // As in salvarSalas, one prepared lookup is rebound per line, and each execution
                // closes the previous ResultSet.
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    codigo_escola = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    sala = campos[2];
                    dia_semana = campos[3];
                    horario = campos[4];
                    cod_disciplina = Integer.parseInt(campos[5]);
                    cod_professor = Integer.parseInt(campos[6]);

                    stm.setInt(1, codigo_escola);
                    stm.setInt(2, ano);
                    stm.setString(3, sala);
                    stm.setString(4, dia_semana);
                    stm.setString(5, horario);
                    stm.setInt(6, cod_disciplina);
                    stm.setInt(7, cod_professor);
                    ResultSet res = stm.executeQuery();
                    // The delete runs only when the lookup found a row, so counts reflect existing
                    // keys.
                    if (res.next()) {
                        String queryDelete = "delete from salas where codigo_escola = ?"
                                + " AND ano = ?"
                                + " AND sala = ?"
                                + " AND dia_semana = ?"
                                + " AND horario = ?"
                                + " AND cod_disciplina = ?"
                                + " AND cod_professor = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                            pstmt.setInt(1, codigo_escola);
                            pstmt.setInt(2, ano);
                            pstmt.setString(3, sala);
                            pstmt.setString(4, dia_semana);
                            pstmt.setString(5, horario);
                            pstmt.setInt(6, cod_disciplina);
                            pstmt.setInt(7, cod_professor);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r RecNum:" + recnum + " excluído");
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
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

}
