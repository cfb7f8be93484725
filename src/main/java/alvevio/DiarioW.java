/*
 * Synchronises the diariow table, which holds one row per entry with a presenca value, with a text
 * export. It also removes the rows listed in a second export. Each ISO-8859-1 line is split on the
 * literal "},{" into sixteen fields and copied into the instance fields. The row is then found by
 * an eleven-column key: codigo_escola, ano, grau_serie, turno, turma, disciplina, etapa,
 * cod_professor, seq, data_da_aula and hora_inicial. definirChave binds that key in one fixed
 * order for the lookup, update and delete statements. The input file is deleted afterwards.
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
import java.sql.Types;
import java.util.regex.Pattern;

public class DiarioW {
    /**
     * These fields hold only the current line and are overwritten for each record; definirChave
     * reads them directly.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private String turno;
    private int grau_serie;
    private int turma;
    private int disciplina;
    private String etapa;
    private int cod_professor;
    private String data_da_aula;
    private String hora_inicial;
    private String hora_final;
    private int seq;
    private int matricula;
    private String nome;
    private String presenca;

    // Preenche os campos da chave do registro a partir da posição informada
    private void definirChave(PreparedStatement pstmt, int inicio) throws SQLException {
        // Binds eleven parameters, inicio to inicio+10, in the WHERE-clause order rather than the
        // file order (grau_serie comes before turno here). With inicio 7, as in the update, it
        // fills positions 7 to 17.
        pstmt.setInt(inicio, this.codigo_escola);
        pstmt.setInt(inicio + 1, this.ano);
        pstmt.setInt(inicio + 2, this.grau_serie);
        pstmt.setString(inicio + 3, this.turno);
        pstmt.setInt(inicio + 4, this.turma);
        pstmt.setInt(inicio + 5, this.disciplina);
        pstmt.setString(inicio + 6, this.etapa);
        pstmt.setInt(inicio + 7, this.cod_professor);
        pstmt.setInt(inicio + 8, this.seq);
        pstmt.setString(inicio + 9, this.data_da_aula.equals("          ") || this.data_da_aula.equals("null") || this.data_da_aula.isEmpty() ? null : this.data_da_aula);
        pstmt.setString(inicio + 10, this.hora_inicial);
    }

    /**
     * The reader and the connection close through try-with-resources. Caught SQL and I/O errors
     * are printed, so file deletion and the counts always follow.
     */
    public void salvarDiarioW(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection();) {
            // Prepared once and rebound on every line, so only the parameter values change between
            // lookups.
            PreparedStatement stm = con.prepareStatement("SELECT recnum FROM diariow WHERE codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND disciplina = ? AND etapa = ? AND cod_professor = ? AND seq = ? AND data_da_aula <=> ? AND hora_inicial = ?");
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Fields 0 to 15 map in file order. An extra field is ignored, and a missing
                    // one raises ArrayIndexOutOfBoundsException.
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(dados[0]);
                    this.codigo_escola = Integer.parseInt(dados[1]);
                    this.ano = Integer.parseInt(dados[2]);
                    this.turno = dados[3];
                    this.grau_serie = Integer.parseInt(dados[4]);
                    this.turma = Integer.parseInt(dados[5]);
                    this.disciplina = Integer.parseInt(dados[6]);
                    this.etapa = dados[7];
                    this.cod_professor = Integer.parseInt(dados[8]);
                    this.data_da_aula= dados[9];
                    this.hora_inicial = dados[10];
                    this.hora_final = dados[11];
                    this.seq = Integer.parseInt(dados[12]);
                    this.matricula = Integer.parseInt(dados[13]);
                    this.nome = dados[14];
                    this.presenca = dados[15];                  
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Matricula:" + this.codigo_escola + " Ano:" + this.ano + " Resp:" + this.turno);
                    continue;
                }
                // definirChave must be called before every executeQuery, because the parameters
                // carry the previous line's key until they are rebound.
                definirChave(stm, 1);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    // Parameters 1 to 6 set the non-key columns. seq appears both in SET and in
                    // the key, and gets the same value in both, so it never changes.
                    String queryUpdate = "UPDATE diariow SET recnum=?, hora_final=?, seq=?, matricula=?, nome=?, presenca=?  WHERE codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND disciplina = ? AND etapa = ? AND cod_professor = ? AND seq = ? AND data_da_aula <=> ? AND hora_inicial = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, this.recnum);              
                        pstmt.setString(2, this.hora_final);
                        pstmt.setInt(3, this.seq);
                        pstmt.setInt(4, this.matricula);
                        pstmt.setString(5, this.nome);
                        pstmt.setString(6, this.presenca);
                        // This fills positions 7 to 17, right after the six SET values, matching
                        // the WHERE order of queryUpdate.
                        definirChave(pstmt, 7);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("DiarioW(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    String queryInsert = "insert into diariow (recnum,codigo_escola,ano,turno,grau_serie,turma,disciplina,etapa,cod_professor,data_da_aula,hora_inicial,hora_final,seq,matricula,nome,presenca) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.codigo_escola);
                        pstmt.setInt(3, this.ano);
                        pstmt.setString(4, this.turno);
                        pstmt.setInt(5, this.grau_serie);
                        pstmt.setInt(6, this.turma);
                        pstmt.setInt(7, this.disciplina);
                        pstmt.setString(8, this.etapa);
                        pstmt.setInt(9, this.cod_professor);
                        // A date of ten spaces, the literal text "null", or an empty string is
                        // stored as SQL NULL; definirChave binds it as NULL too, compared with <=>.
                        if (this.data_da_aula.equals("          ") || this.data_da_aula.equals("null") || this.data_da_aula.isEmpty()) {
                            pstmt.setNull(10, Types.DATE);
                        } else {
                            pstmt.setString(10, this.data_da_aula);
                        }
                        pstmt.setString(11, this.hora_inicial);
                        pstmt.setString(12, this.hora_final);
                        pstmt.setInt(13, this.seq);
                        pstmt.setInt(14, this.matricula);
                        pstmt.setString(15, this.nome);
                        pstmt.setString(16, this.presenca);                    
                        pstmt.execute();
                        inclusos++;
                        System.out.print("DiarioW(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // res is closed after either branch, before the next line rebinds stm.
                res.close();
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // delete() returns false, and nothing is printed, if the file is already gone.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Parses all sixteen fields, as salvarDiarioW does, but parse errors are not caught. A short
     * line or a bad number throws out of the method and skips the file deletion, as does an
     * IOException on opening.
     */
    public void deletarDiarioW(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                PreparedStatement stm = con.prepareStatement("SELECT recnum FROM diariow  WHERE codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND disciplina = ? AND etapa = ? AND cod_professor = ? AND seq = ? AND data_da_aula <=> ? AND hora_inicial = ?");
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(dados[0]);
                    this.codigo_escola = Integer.parseInt(dados[1]);
                    this.ano = Integer.parseInt(dados[2]);
                    this.turno = dados[3];
                    this.grau_serie = Integer.parseInt(dados[4]);
                    this.turma = Integer.parseInt(dados[5]);
                    this.disciplina = Integer.parseInt(dados[6]);
                    this.etapa = dados[7];
                    this.cod_professor = Integer.parseInt(dados[8]);
                    this.data_da_aula= dados[9];
                    this.hora_inicial = dados[10];
                    this.hora_final = dados[11];
                    this.seq = Integer.parseInt(dados[12]);
                    this.matricula = Integer.parseInt(dados[13]);
                    this.nome = dados[14];
                    this.presenca = dados[15];                  

                    // The lookup decides whether to delete, and the delete binds the same
                    // eleven-column key again from position 1.
                    definirChave(stm, 1);
                    ResultSet res = stm.executeQuery();
                    if (res.next()) {
                        String queryDelete = "delete FROM diariow  WHERE codigo_escola = ? AND ano = ? AND grau_serie = ? AND turno = ? AND turma = ? AND disciplina = ? AND etapa = ? AND cod_professor = ? AND seq = ? AND data_da_aula <=> ? AND hora_inicial = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            definirChave(pstmt, 1);
                            pstmt.execute();
                            atualizados++;
                            // The message uses codigo_escola under the label Matrícula and turno
                            // under the label Resp.
                            System.out.println("\r Matrícula:" + this.codigo_escola + " Ano:" + this.ano + " Resp:" + this.turno + " excluída");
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
