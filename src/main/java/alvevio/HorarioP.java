/*
 * Loads teacher timetable rows from a text file into the horariop table, or removes them. Each
 * line is split on the literal "},{" into 19 fields held in the instance fields, which are then
 * bound to prepared statements. Rows are matched on four columns: year, weekday, horario and
 * professor. salvarHorarioP updates a match or inserts a new row, while deletarHorarioP deletes
 * the match. Both delete the input file and print totals once the loop ends without an escaping
 * exception.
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

public class HorarioP {

    /**
     * Values of the current line, overwritten on each iteration. professor is the numeric key
     * field, while professor1, professor2 and cod_disciplina are kept as text.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private String turno;
    private int turma;
    private int dia_semana;
    private String hora_inicial;
    private String hora_final;
    private String horario;
    private int professor;
    private String sala;
    private String proposito;
    private String cod_disciplina;
    private String disc_itinerario;
    private String super_turma;
    private String disciplina;
    private String professor1;
    private String professor2;

    /**
     * Each line needs at least 19 fields, with fields 0-3, 5, 6 and 10 parseable as int. Parsing
     * has no catch here, so a bad line throws NumberFormatException or
     * ArrayIndexOutOfBoundsException out of the method. The reader and connection are closed, the
     * file deletion and totals are skipped, and earlier lines stay written.
     */
    public void salvarHorarioP(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        // IOException from opening or reading the file is not caught and propagates to the caller.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));//bloco para a função buffered do texto
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // Four-column key: two lines with the same year, weekday, horario and professor map to
            // one row, so the later line updates what the earlier one inserted.
            String cmd = "select recnum from horariop where ano = ? AND Dia_Semana = ? AND Horario = ? AND Professor = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                // Limit -1 keeps an empty last field as "", so index 18 still exists.
                String[] campos = linha.split(Pattern.quote("},{"), -1);

                recnum = Integer.parseInt(campos[0]);
                codigo_escola = Integer.parseInt(campos[1]);
                ano = Integer.parseInt(campos[2]);
                grau_serie = Integer.parseInt(campos[3]);
                turno = campos[4];
                turma = Integer.parseInt(campos[5]);
                dia_semana = Integer.parseInt(campos[6]);
                hora_inicial = campos[7];
                hora_final = campos[8];
                horario = campos[9];
                professor = Integer.parseInt(campos[10]);
                sala = campos[11];
                proposito = campos[12];
                cod_disciplina = campos[13];
                disc_itinerario = campos[14];
                super_turma = campos[15];
                disciplina = campos[16];
                professor1 = campos[17];
                professor2 = campos[18];

                // Only these four values select the row. The other fields are just copied.
                stm.setInt(1, ano);
                stm.setInt(2, dia_semana);
                stm.setString(3, horario);
                stm.setInt(4, professor);
                ResultSet res = stm.executeQuery();

                // A hit updates every row with this key, including school, grade, shift and class,
                // which are not part of the match.
                if (res.next()) { // execução se faz update ****
                    //ID já existe no banco de dados
                    String queryUpdate = "update horariop set recnum=?, Codigo_Escola=?, Ano=?, Grau_Serie=?, Turno=?, Turma=?, Dia_Semana=?, Hora_inicial=?, Hora_Final=?, Horario=?, Professor=?, Sala=?, Proposito=?, Cod_Disciplina=?, Disc_Itinerario=?, Super_Turma=?, Disciplina=?, Professor1=?, Professor2=? where ano = ? AND Dia_Semana = ? AND Horario = ? AND Professor = ?";
                    // Placeholders 1-19 follow the SET column list, and 20-23 repeat the key for
                    // the WHERE clause.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                        //setagem
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, grau_serie);
                        pstmt.setString(5, turno);
                        pstmt.setInt(6, turma);
                        pstmt.setInt(7, dia_semana);
                        pstmt.setString(8, hora_inicial);
                        pstmt.setString(9, hora_final);
                        pstmt.setString(10, horario);
                        pstmt.setInt(11, professor);
                        pstmt.setString(12, sala);
                        pstmt.setString(13, proposito);
                        pstmt.setString(14, cod_disciplina);
                        pstmt.setString(15, disc_itinerario);
                        pstmt.setString(16, super_turma);
                        pstmt.setString(17, disciplina);
                        pstmt.setString(18, professor1);
                        pstmt.setString(19, professor2);
                        pstmt.setInt(20, ano);
                        pstmt.setInt(21, dia_semana);
                        pstmt.setString(22, horario);
                        pstmt.setInt(23, professor);

                        pstmt.executeUpdate();
                        // Counts lines, not affected rows.
                        atualizados++;
                        // print with a carriage return lets the progress message overwrite itself
                        // on one console line.
                        System.out.print("Horário(s) atualizado(s):" + atualizados + "\r");

                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else { // execução se faz insert ****
                    // The lookup result is closed before inserting. In the update branch, it
                    // closes when stm is next executed.
                    res.close();
                    // ID não existe no banco de dados
                    String queryInsert = "insert into horariop (recnum, Codigo_Escola, Ano, Grau_Serie, Turno, Turma, Dia_Semana, Hora_inicial, Hora_Final, Horario, Professor, Sala, Proposito, Cod_Disciplina, Disc_Itinerario, Super_Turma,  Disciplina, Professor1, Professor2 ) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                    // Binds the values in the same order as the update's SET list.
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        //setagem                      
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, grau_serie);
                        pstmt.setString(5, turno);
                        pstmt.setInt(6, turma);
                        pstmt.setInt(7, dia_semana);
                        pstmt.setString(8, hora_inicial);
                        pstmt.setString(9, hora_final);
                        pstmt.setString(10, horario);
                        pstmt.setInt(11, professor);
                        pstmt.setString(12, sala);
                        pstmt.setString(13, proposito);
                        pstmt.setString(14, cod_disciplina);
                        pstmt.setString(15, disc_itinerario);
                        pstmt.setString(16, super_turma);
                        pstmt.setString(17, disciplina);
                        pstmt.setString(18, professor1);
                        pstmt.setString(19, professor2);

                        pstmt.execute();
                        inclusos++;
                        System.out.print("Horário(s) do (a) Professor(es) cadastrado(s):" + inclusos + "\r");

                        pstmt.close();
                    } catch (SQLException e) {
                        // A failed insert is reported and the next line is processed without
                        // counting this one.
                        e.printStackTrace();
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            // A SQLException outside the per-statement catches ends the loop and the method; the
            // file is kept.
            ex.printStackTrace();
            return;
        }

        // If delete returns false, nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Parses all 19 fields although only the four key values are used. A line therefore still
     * needs 19 well-formed fields, or the unchecked exception leaves the method before the file is
     * deleted.
     */
    public void deletarHorarioP(String FILENAME) throws IOException {

        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));//bloco para a função buffered do texto
                Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select recnum from horariop where ano = ? AND Dia_Semana = ? AND Horario = ? AND Professor = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                String[] campos = linha.split(Pattern.quote("},{"), -1);

                recnum = Integer.parseInt(campos[0]);
                codigo_escola = Integer.parseInt(campos[1]);
                ano = Integer.parseInt(campos[2]);
                grau_serie = Integer.parseInt(campos[3]);
                turno = campos[4];
                turma = Integer.parseInt(campos[5]);
                dia_semana = Integer.parseInt(campos[6]);
                hora_inicial = campos[7];
                hora_final = campos[8];
                horario = campos[9];
                professor = Integer.parseInt(campos[10]);
                sala = campos[11];
                proposito = campos[12];
                cod_disciplina = campos[13];
                disc_itinerario = campos[14];
                super_turma = campos[15];
                disciplina = campos[16];
                professor1 = campos[17];
                professor2 = campos[18];

                stm.setInt(1, ano);
                stm.setInt(2, dia_semana);
                stm.setString(3, horario);
                stm.setInt(4, professor);
                ResultSet res = stm.executeQuery();

                // With no match, the line is skipped without counting.
                if (res.next()) { // execução se faz delete ****
                    //ID já existe no banco de dados
                    String queryDelete = "delete from horariop where ano = ? AND Dia_Semana = ? AND Horario = ? AND Professor = ?";
                    // One delete removes all rows sharing the four-column key.
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                        pstmt.setInt(1, ano);
                        pstmt.setInt(2, dia_semana);
                        pstmt.setString(3, horario);
                        pstmt.setInt(4, professor);

                        pstmt.executeUpdate();
                        // Counts lines that led to a delete, not rows removed.
                        atualizados++;
                        System.out.println("Horário(a) excluído(a):" + atualizados + "\r");

                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Also closed by try-with-resources, where the second close has no effect.
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Reached after the loop ends normally or after a caught SQLException.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }

}
