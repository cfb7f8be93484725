/*
 * Loads class-session records into aulaprof keyed by professor code, lesson date and start time,
 * and deletes rows by that key. Each ISO-8859-1 line is split on "},{" into fourteen parts, which
 * are stored in instance fields. A prepared lookup on the three-part key decides between update
 * and insert, or whether a delete runs. When writing, a blank or "null" lesson date becomes SQL
 * NULL. Both methods print progress and then try to delete the input file.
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

public class AulaProf {

    /**
     * These fields carry the last parsed line: a part that is not reassigned keeps the previous
     * line's value or the field's default.
     */
    private int recnum;
    private int cod_professor;
    private String data_da_aula;
    private String hora_inicial;
    private String hora_final;
    private int cod_disciplina;
    private int codigo_escola;
    private int ano;
    private int grau_serie;
    private String turno;
    private int turma;
    private String etapa;
    private String conteudo;
    private String agenda;

    /**
     * Upserts each line of FILENAME. Missing file, I/O and SQL errors are caught; after an SQL
     * error the method returns and keeps the file.
     */
    public void salvarAulaProf(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (
                //Usar a codificacao ISO-8859-1
                BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection();) {
            // Prepared once and rebound for every line; the row it returns only marks that the key
            // already exists.
            String cmd = "select cod_professor from aulaprof where cod_professor = ?"
                    + " AND data_da_aula <=> ? AND hora_inicial = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Fourteen parts are expected in field order, e.g.
                    // "1},{5},{2020-01-02},{08:00},{09:00},{3},{10},{2020},{6},{M},{1},{E},{C},{A".
                    // Date and times stay as text, and the six numeric parts are parsed with
                    // Integer.parseInt.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    cod_professor = Integer.parseInt(campos[1]);
                    data_da_aula = campos[2];
                    hora_inicial = campos[3];
                    hora_final = campos[4];
                    cod_disciplina = Integer.parseInt(campos[5]);
                    codigo_escola = Integer.parseInt(campos[6]);
                    ano = Integer.parseInt(campos[7]);
                    grau_serie = Integer.parseInt(campos[8]);
                    turno = campos[9];
                    turma = Integer.parseInt(campos[10]);
                    etapa = campos[11];
                    conteudo = campos[12];
                    agenda = campos[13];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Professor:" + cod_professor
                            + " Data Aula:" + data_da_aula + " Hora Inicial:" + hora_inicial);
                    continue;
                }
                // A blank date is bound as NULL and compared null-safely (<=>), so the lookup
                // also finds a row stored with a NULL date.
                stm.setInt(1, cod_professor);
                stm.setString(2, data_da_aula.equals("          ") || data_da_aula.equals("null") || data_da_aula.isEmpty() ? null : data_da_aula);
                stm.setString(3, hora_inicial);

                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    // Seventeen parameters: the fourteen SET values in field order, then the three
                    // key values for the WHERE clause at positions 15 to 17.
                    String queryUpdate = "update aulaprof set recnum=?, cod_professor=?, data_da_aula=?, hora_inicial=?, hora_final=?, "
                            + "cod_disciplina=?, codigo_escola=?, ano=?, grau_serie=?, turno=?, turma=?, etapa=?, conteudo=?, agenda=? "
                            + "where cod_professor = ? AND data_da_aula <=> ? AND hora_inicial = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, cod_professor);
                        // Exactly ten spaces, the literal text "null" or an empty part stores SQL
                        // NULL typed as DATE; any other text, including other runs of spaces, is
                        // bound as a string. Parameter 16 binds the date as the lookup did.
                        if (data_da_aula.equals("          ") || data_da_aula.equals("null") || data_da_aula.isEmpty()) {
                            pstmt.setNull(3, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(3, data_da_aula);
                        }
                        pstmt.setString(4, hora_inicial);
                        pstmt.setString(5, hora_final);
                        pstmt.setInt(6, cod_disciplina);
                        pstmt.setInt(7, codigo_escola);
                        pstmt.setInt(8, ano);
                        pstmt.setInt(9, grau_serie);
                        pstmt.setString(10, turno);
                        pstmt.setInt(11, turma);
                        pstmt.setString(12, etapa);
                        pstmt.setString(13, conteudo);
                        pstmt.setString(14, agenda);
                        pstmt.setInt(15, cod_professor);
                        // The WHERE clause binds the date as the lookup did, so the update
                        // targets the same row that was found.
                        pstmt.setString(16, data_da_aula.equals("          ") || data_da_aula.equals("null") || data_da_aula.isEmpty() ? null : data_da_aula);
                        pstmt.setString(17, hora_inicial);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("AulaProf(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Key absent: fourteen placeholders, matching the columns listed in order.
                    String queryInsert = "insert into aulaprof (recnum,cod_professor,data_da_aula,hora_inicial,hora_final,cod_disciplina,"
                            + "codigo_escola,ano,grau_serie,turno,turma,etapa,conteudo,agenda) values (?,?,?,?,?,?,?,?,?,? ,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, cod_professor);
                        // Same blank-date rule as in the update, so an empty date is inserted as
                        // NULL rather than as text.
                        if (data_da_aula.equals("          ") || data_da_aula.equals("null") || data_da_aula.isEmpty()) {
                            pstmt.setNull(3, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(3, data_da_aula);
                        }
                        pstmt.setString(4, hora_inicial);
                        pstmt.setString(5, hora_final);
                        pstmt.setInt(6, cod_disciplina);
                        pstmt.setInt(7, codigo_escola);
                        pstmt.setInt(8, ano);
                        pstmt.setInt(9, grau_serie);
                        pstmt.setString(10, turno);
                        pstmt.setInt(11, turma);
                        pstmt.setString(12, etapa);
                        pstmt.setString(13, conteudo);
                        pstmt.setString(14, agenda);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AulaProf(s) cadastrado(s):" + inclusos + "\r");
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

    //Metodo para deletar registros de AulaProfs do BD
    public void deletarAulaProf(String FILENAME) throws IOException {
        int atualizados = 0;
        try (
                BufferedReader myBuffer = new BufferedReader(
                        new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select cod_professor from aulaprof where cod_professor = ?"
                        + " AND data_da_aula <=> ? AND hora_inicial = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    cod_professor = Integer.parseInt(campos[1]);
                    data_da_aula = campos[2];
                    hora_inicial = campos[3];

                    stm.setInt(1, cod_professor);
                    stm.setString(2, data_da_aula.equals("          ") || data_da_aula.equals("null") || data_da_aula.isEmpty() ? null : data_da_aula);
                    stm.setString(3, hora_inicial);

                    // The lookup and the delete bind the same three values, a blank date as NULL.
                    ResultSet res = stm.executeQuery();
                    if (res.next()) {
                        String queryDelete = "delete from aulaprof where cod_professor = ?"
                                + " AND data_da_aula <=> ? AND hora_inicial = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                            pstmt.setInt(1, cod_professor);
                            pstmt.setString(2, data_da_aula.equals("          ") || data_da_aula.equals("null") || data_da_aula.isEmpty() ? null : data_da_aula);
                            pstmt.setString(3, hora_inicial);
                            pstmt.execute();
                            // Counts deletions only; keys with no matching row are skipped
                            // silently.
                            atualizados++;
                            System.out.println("\r Professor:" + cod_professor
                                    + " Data Aula:" + data_da_aula + " Hora Inicial:" + hora_inicial + " excluída");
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
        // Reached only when the reader block completes normally (a caught SQLException returns
        // first); false means the file could not be removed.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
