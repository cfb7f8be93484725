/*
 * Applies a text export to the entrdias table. Each line holds fields separated by "},{".
 * salvarEntrDias inserts the row, or updates it when the five-column key (ano, codigo_usuario,
 * data, hora, vaga) already exists. deletarEntrDias removes rows whose key matches a line. Both
 * methods parse each line into the instance fields and then bind those fields to SQL, so the
 * fields are shared scratch state, and two calls running at once on one instance would overwrite
 * each other's values. Both read the file as ISO-8859-1, get a connection from
 * ConexaoMySQLProperties, check existence with a select, act on the result, and finally delete the
 * input file.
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

public class EntrDias {
    
    /**
     * The fields hold only the line currently being processed. Each new line overwrites them, and
     * they are read back when the statements are bound.
     */
    private int ano;
    private int codigo_usuario;
    private String data;
    private String hora;
    private int vaga;    
    private int matricula;
    private String nome_do_aluno;
    private String responsavel_cpf;
    private String turno_desejado;
    private int serie_desejada;    
    private int usr_cadastrado;
    private int confirmou;
    private int usr_confirmou;
    private String data_confirmou;
    private String observacao;
    private String resultado;    
    private String turno_indicado;
    private int serie_indicada;
    private int usr_bloqueado;
    private String data_gravacao;
    private String tipo;   
    private String grupo_da_serie;

public void salvarEntrDias(String FILENAME) throws IOException {

    int atualizados = 0;
    int inclusos = 0;
    
    // An IOException from opening or reading the file is caught at the end of this block and
    // printed. Execution then continues to the file deletion and the final counts, which show zero
    // if no lines were read.
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
        String linha = "";
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            // The existence query is prepared once and re-bound for every line, while the update
            // and insert statements are prepared fresh per line.
            PreparedStatement stm = con.prepareStatement("select ano from entrdias where ano = ? and codigo_usuario = ?"
                    + " and data = ? and hora = ? and vaga = ?");
            while ((linha = myBuffer.readLine()) != null) {
                try {
                //@formatter:off
                String[] campos = linha.split(Pattern.quote("},{"),-1);
                ano = Integer.parseInt(campos[0]);
                codigo_usuario = Integer.parseInt(campos[1]);
                data = campos[2];
                hora = campos[3];
                vaga = Integer.parseInt(campos[4]);
                matricula = Integer.parseInt(campos[5]);
                nome_do_aluno = campos[6];
                responsavel_cpf = campos[7];
                turno_desejado = campos[8];
                serie_desejada = Integer.parseInt(campos[9]);
                usr_cadastrado = Integer.parseInt(campos[10]);
                confirmou = Integer.parseInt(campos[11]);
                usr_confirmou = Integer.parseInt(campos[12]);
                data_confirmou = campos[13];
                // The export encodes line breaks inside observacao as the literal text "/r/n", and
                // this restores them to CR LF. The slashes and letters have no special meaning in
                // the regex, so the text matches literally.
                observacao = campos[14].replaceAll("/r/n", "\r\n");
                resultado = campos[15];
                turno_indicado = campos[16];
                serie_indicada = Integer.parseInt(campos[17]);
                usr_bloqueado = Integer.parseInt(campos[18]);
                data_gravacao = campos[19];
                tipo = campos[20];
                grupo_da_serie = campos[21];
                //@formatter:on
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " EntrDias:" + ano + " Usr" + codigo_usuario +
                           " Data:" + data + hora + " Vaga:" + vaga);
                    // linha inválida é ignorada
                    continue;
                    }
                stm.setInt(1, ano);
                stm.setInt(2, codigo_usuario);
                stm.setString(3, data);
                stm.setString(4, hora);
                stm.setInt(5, vaga);
                ResultSet res = stm.executeQuery();
                // A row returned by the select means the key already exists, so the row is
                // updated. Otherwise the line is inserted.
                if (res.next()){
                    // Only the non-key columns are set, and the five key columns are bound last in
                    // the WHERE clause (parameters 18 to 22).
                    String queryUpdate = "update entrdias set "
                            + "matricula=?, nome_do_aluno=?, responsavel_cpf=?, turno_desejado=?, serie_desejada=?,"
                            + " usr_cadastrado=?, confirmou=?, usr_confirmou=?, data_confirmou=?, observacao=?,"
                            + " resultado=?, turno_indicado=?, serie_indicada=?, usr_bloqueado=?, data_gravacao=?,"
                            + " tipo=?, grupo_da_serie=?"
                            + " where ano = ? and codigo_usuario = ? and data = ? and hora = ? and vaga = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, matricula);
                        pstmt.setString(2, nome_do_aluno);
                        pstmt.setString(3, responsavel_cpf);
                        pstmt.setString(4, turno_desejado);
                        pstmt.setInt(5, serie_desejada);
                        pstmt.setInt(6, usr_cadastrado);
                        pstmt.setInt(7, confirmou);
                        pstmt.setInt(8, usr_confirmou);
                        // Ten spaces, the text "null" or an empty string all become SQL NULL. For
                        // example, "          " gives NULL. Any other text is passed as a string
                        // for the database to convert to a date.
                        if (data_confirmou.equals("          ") || data_confirmou.equals("null") || data_confirmou.isEmpty()) {
                            pstmt.setNull(9, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(9, data_confirmou);
                        }
                        pstmt.setString(10, observacao);
                        pstmt.setString(11, resultado);
                        pstmt.setString(12, turno_indicado);
                        pstmt.setInt(13, serie_indicada);
                        pstmt.setInt(14, usr_bloqueado);
                        if (data_gravacao.equals("          ") || data_gravacao.equals("null") || data_gravacao.isEmpty()) {
                            pstmt.setNull(15, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(15, data_gravacao);
                        }
                        pstmt.setString(16, tipo);
                        pstmt.setString(17, grupo_da_serie);
                        pstmt.setInt(18, ano);
                        pstmt.setInt(19, codigo_usuario);
                        pstmt.setString(20, data);
                        pstmt.setString(21, hora);
                        pstmt.setInt(22, vaga);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The trailing carriage return moves the cursor back so each new count
                        // overwrites the previous one on the same console line.
                        System.out.print("EntrDias(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                }else{
                    // The result set is closed only on this branch. On the update branch it stays
                    // open until the next executeQuery on stm replaces it.
                    res.close();
                    String queryInsert = "insert into entrdias (ano, codigo_usuario, data, hora, vaga, matricula, "
                            + "nome_do_aluno, responsavel_cpf, turno_desejado, serie_desejada, usr_cadastrado, "
                            + "confirmou, usr_confirmou, data_confirmou, observacao, resultado, turno_indicado, "
                            + "serie_indicada, usr_bloqueado, data_gravacao, tipo, grupo_da_serie) "
                            + "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, ano);
                        pstmt.setInt(2, codigo_usuario);
                        // In the insert, data is the one key column that gets the blank/"null"
                        // check and may be stored as NULL. The update and select bind it as raw
                        // text.
                        if (data.equals("          ") || data.equals("null") || data.isEmpty()) {
                            pstmt.setNull(3, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(3, data);
                        }
                        pstmt.setString(4, hora);
                        pstmt.setInt(5, vaga);
                        pstmt.setInt(6, matricula);
                        pstmt.setString(7, nome_do_aluno);
                        pstmt.setString(8, responsavel_cpf);
                        pstmt.setString(9, turno_desejado);
                        pstmt.setInt(10, serie_desejada);
                        pstmt.setInt(11, usr_cadastrado);
                        pstmt.setInt(12, confirmou);
                        pstmt.setInt(13, usr_confirmou);
                        if (data_confirmou.equals("          ") || data_confirmou.equals("null") || data_confirmou.isEmpty()) {
                            pstmt.setNull(14, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(14, data_confirmou);
                        }
                        pstmt.setString(15, observacao);
                        pstmt.setString(16, resultado);
                        pstmt.setString(17, turno_indicado);
                        pstmt.setInt(18, serie_indicada);
                        pstmt.setInt(19, usr_bloqueado);
                        if (data_gravacao.equals("          ") || data_gravacao.equals("null") || data_gravacao.isEmpty()) {
                            pstmt.setNull(20, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(20, data_gravacao);
                        }
                        pstmt.setString(21, tipo);
                        pstmt.setString(22, grupo_da_serie);
                        // execute is used rather than executeUpdate, and the row count is not
                        // checked. Reaching the next line counts as success.
                        pstmt.execute();
                        inclusos++;
                        System.out.print("EntrDias(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }    
            // This explicit close is redundant with try-with-resources but harmless, since closing
            // a connection twice has no effect.
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }
    } catch (IOException ex) {
        System.out.println(ex);
    }
    // The input file is removed after every run that gets here, including when lines were skipped
    // or statements failed. Those records are therefore not kept for a retry.
    File fileTxt = new File(FILENAME);
    // The message is printed only when delete returns true. A failed deletion is silent.
    if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
    System.out.println(inclusos + " Registro(s) cadastrado(s)");
    System.out.println(atualizados + " Registro(s) atualizado(s)");
}
    
/**
 * Deletes the database row for each line whose key matches. Only the first five fields of each
 * line are read, so shorter lines with just the key are enough. Lines with no matching row are
 * passed over without output.
 */
public void deletarEntrDias(String FILENAME) throws IOException {
    
    int atualizados = 0;
    // This try has no catch, so read or open errors leave through the throws clause and the input
    // file is not deleted.
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
        String linha = "";
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            PreparedStatement stm = con.prepareStatement("select ano from entrdias where ano = ? and codigo_usuario = ?"
                    + " and data = ? and hora = ? and vaga = ?");
            while ((linha = myBuffer.readLine()) != null) {
                //@formatter:off
                String[] campos = linha.split(Pattern.quote("},{"),-1);
                ano = Integer.parseInt(campos[0]);
                codigo_usuario = Integer.parseInt(campos[1]);
                data = campos[2];
                hora = campos[3];
                vaga = Integer.parseInt(campos[4]);
                //@formatter:on
                stm.setInt(1, ano);
                stm.setInt(2, codigo_usuario);
                stm.setString(3, data);
                stm.setString(4, hora);
                stm.setInt(5, vaga);
                ResultSet res = stm.executeQuery();
                // The select duplicates the delete's WHERE clause. It only decides whether a
                // delete is attempted and a line is printed.
                if (res.next()){
                    String queryDelete = "delete from entrdias where ano = ? and codigo_usuario = ?"
                            + " and data = ? and hora = ? and vaga = ?";
                    // A failing delete is printed and the loop continues with the next line.
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        pstmt.setInt(1, ano);
                        pstmt.setInt(2, codigo_usuario);
                        pstmt.setString(3, data);
                        pstmt.setString(4, hora);
                        pstmt.setInt(5, vaga);
                        pstmt.execute();
                        // Counts successful deletions. The message below reports only the year of
                        // each deleted record, not its full key.
                        atualizados++;
                        System.out.println("\r EntrDias:" + ano + " excluída");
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
    // The file is deleted only when every line parsed and no IOException escaped. An SQL error
    // outside the per-line catches returns first and keeps the file.
    File fileTxt = new File(FILENAME);
    if (fileTxt.delete()) {System.out.println(fileTxt.getName() + " foi deletado!");}
}
}
