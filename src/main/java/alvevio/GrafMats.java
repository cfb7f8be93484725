/*
 * Loads and removes rows of the grafmats table from text files holding one record per line, with
 * fields separated by the literal "},{". salvarGrafMats upserts each line: it looks the record up
 * by matricula, codigo_escola, ano, cod_disciplina, etapa and avaliacao, then updates the matching
 * row or inserts a new one. deletarGrafMats parses the same key from each line and deletes the
 * matching row when the lookup finds one. Both methods parse each line into the instance fields,
 * which the SQL steps for that line then read, and both try to delete the input file once the loop
 * ends.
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

public class GrafMats {

    /**
     * These fields hold the most recently parsed line; each iteration overwrites them, and the
     * lookup and write for that line read them back.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int cod_disciplina;
    private String etapa;
    private String avaliacao;
    private int nota_aluno;
    private int media_turma;
    private int media_serie;

    /**
     * The counts are local: atualizados tallies updates and inclusos tallies inserts, and both are
     * printed at the end even when reading failed early.
     */
    public void salvarGrafMats(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        // The file is decoded as ISO-8859-1, and try-with-resources closes the reader and the
        // connection. A missing file lands in the catch below, after which the method still
        // tries the file deletion and prints the counts; an SQL error returns and keeps the file.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection()) {

            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote makes the braces and comma match literally, and limit -1 keeps
                    // trailing empty fields. For example,
                    // 7},{101},{3},{9},{5},{1},{A},{80},{75},{70 yields ten entries, with
                    // campos[0] = "7" and campos[9] = "70".
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    ano = Integer.parseInt(campos[3]);
                    cod_disciplina = Integer.parseInt(campos[4]);
                    etapa = campos[5];
                    avaliacao = campos[6];
                    nota_aluno = Integer.parseInt(campos[7]);
                    media_turma = Integer.parseInt(campos[8]);
                    media_serie = Integer.parseInt(campos[9]);
                }
                catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // The catch only prints the exception together with the key fields currently
                    // held, and the same iteration goes on to the lookup.
                    System.out.println(exception + " Matrícula:" + matricula + " Escola:" + codigo_escola + " Ano:" + ano + " Etapa:" + etapa + " Disc:" + cod_disciplina + " Avaliação:" + avaliacao);
                    continue;
                }
                // This is an existence check on the six-column key; only whether a row comes back
                // matters, not the matricula it returns.
                String cmd = "select matricula from grafmats where matricula = ? AND codigo_escola = ? AND ano = ? AND cod_disciplina = ? AND etapa = ? AND avaliacao = ?";
                PreparedStatement consulta = con.prepareStatement(cmd);
                consulta.setInt(1, matricula);
                consulta.setInt(2, codigo_escola);
                consulta.setInt(3, ano);
                consulta.setInt(4, cod_disciplina);
                consulta.setString(5, etapa);
                consulta.setString(6, avaliacao);
                ResultSet res = consulta.executeQuery();

                // A match means the row exists, so every column is rewritten. Placeholders 11 to
                // 16 repeat the lookup key in the where clause, and the key columns are set to the
                // values they already match.
                if (res.next()) {
                    String queryUpdate = "update grafmats set recnum=?, matricula=?, codigo_escola=?, ano=?, cod_disciplina=?, etapa=?, avaliacao=?, nota_aluno=?, media_turma=?, media_serie=? where matricula = ? AND codigo_escola = ? AND ano = ? AND cod_disciplina = ? AND etapa = ? AND avaliacao = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);
                        pstmt.setInt(3, codigo_escola);
                        pstmt.setInt(4, ano);
                        pstmt.setInt(5, cod_disciplina);
                        pstmt.setString(6, etapa);
                        pstmt.setString(7, avaliacao);
                        pstmt.setInt(8, nota_aluno);
                        pstmt.setInt(9, media_turma);
                        pstmt.setInt(10, media_serie);
                        pstmt.setInt(11, matricula);
                        pstmt.setInt(12, codigo_escola);
                        pstmt.setInt(13, ano);
                        pstmt.setInt(14, cod_disciplina);
                        pstmt.setString(15, etapa);
                        pstmt.setString(16, avaliacao);

                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return moves the cursor back to the start of the line, so
                        // successive counts overwrite each other on the console.
                        System.out.print("Média(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // On the insert path the columns are bound in the same order as the first ten
                    // placeholders of the update.
                    String queryInsert = "insert into grafmats (recnum,matricula,codigo_escola,ano,cod_disciplina,etapa,avaliacao,nota_aluno,media_turma,media_serie) values (?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                        pstmt.setInt(1,recnum);
                        pstmt.setInt(2,matricula);
                        pstmt.setInt(3,codigo_escola);
                        pstmt.setInt(4,ano);
                        pstmt.setInt(5,cod_disciplina);
                        pstmt.setString(6,etapa);
                        pstmt.setString(7,avaliacao);
                        pstmt.setInt(8,nota_aluno);
                        pstmt.setInt(9,media_turma);
                        pstmt.setInt(10,media_serie);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Média(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // The lookup statement is prepared again for each line and closed here, after
                // whichever branch ran.
                consulta.close();
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }

        // Deletion is attempted unless an SQL error returned above, and the message is printed
        // only when File.delete reports success.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Only the first seven fields are parsed, so the grade fields may be absent. Parsing is not
     * guarded here: a malformed line throws NumberFormatException or
     * ArrayIndexOutOfBoundsException out of the method and skips the file deletion, while a
     * missing file surfaces as the declared IOException.
     */
    public void deletarGrafMats(String FILENAME) throws IOException {

        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    ano = Integer.parseInt(campos[3]);
                    cod_disciplina = Integer.parseInt(campos[4]);
                    etapa = campos[5];
                    avaliacao = campos[6];

                    String cmd = "select matricula from grafmats where matricula = ? AND codigo_escola = ? AND ano = ? AND cod_disciplina = ? AND etapa = ? AND avaliacao = ?";
                    PreparedStatement consulta = con.prepareStatement(cmd);
                    consulta.setInt(1, matricula);
                    consulta.setInt(2, codigo_escola);
                    consulta.setInt(3, ano);
                    consulta.setInt(4, cod_disciplina);
                    consulta.setString(5, etapa);
                    consulta.setString(6, avaliacao);
                    ResultSet res = consulta.executeQuery();
                    // The delete runs only after the lookup finds a row, so atualizados counts
                    // rows that actually existed; keys absent from the table are passed over
                    // without output.
                    if (res.next()) {
                        String queryDelete = "delete from grafmats where matricula = ? AND codigo_escola = ? AND ano = ? AND cod_disciplina = ? AND etapa = ? AND avaliacao = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, matricula);
                            pstmt.setInt(2, codigo_escola);
                            pstmt.setInt(3, ano);
                            pstmt.setInt(4, cod_disciplina);
                            pstmt.setString(5, etapa);
                            pstmt.setString(6, avaliacao);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Matrícula:" + matricula + " Escola:" + codigo_escola + " Ano:" + ano + " Etapa:" + etapa + " Disc:" + cod_disciplina + " Avaliação:" + avaliacao + " excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    consulta.close();
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }

        }
        // Execution reaches this point only when the loop finished, and the input file is then
        // removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
