/*
 * Loads text exports into the regpagev table and removes the rows listed in a second export. Each
 * line holds fields separated by the token },{ and is parsed into the instance fields. Those
 * fields drive a lookup on six key columns: matricula, data_vencimento, codigo_escola, ano,
 * codigo_evento and prestacao. The save method updates the matched row or inserts a new one, and
 * the delete method removes it. Both methods share the instance fields and delete the input file
 * once reading ends.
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

public class RegPagEv {
    /**
     * Each line's values live in instance fields rather than locals, so a value stays from one
     * line to the next until a later line overwrites it.
     */
    private int recnum;
    private int matricula;
    private String data_vencimento;
    private String id_cobranca;
    private int codigo_escola;
    private int ano;
    private int codigo_evento;
    private int prestacao;
    private String valor_tabela;
    private String valor_a_pagar;
    private String dat_atualizacao;
    private String emissao;
    private int config_pix;
    private int config_cartao;

    /**
     * Reads FILENAME as ISO-8859-1, upserts each line into regpagev and prints running counts. The
     * reader and connection are closed by try-with-resources. A missing file or a failed
     * connection is caught and printed. After a missing file the file delete and the totals still
     * run, with zero counts; after an SQL error the method returns and keeps the file.
     */
    public void salvarRegPagEv(String FILENAME) throws IOException {
        int atualizados = 0, inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection()) {

            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote makes the braces literal instead of regex syntax. The limit -1
                    // keeps trailing empty fields, so "5},{7},{" yields three elements, the last
                    // being "", rather than two.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    data_vencimento = campos[2];
                    id_cobranca = campos[3];
                    codigo_escola = Integer.parseInt(campos[4]);
                    ano = Integer.parseInt(campos[5]);
                    codigo_evento = Integer.parseInt(campos[6]);
                    prestacao = Integer.parseInt(campos[7]);
                    valor_tabela = campos[8];
                    valor_a_pagar = campos[9];
                    dat_atualizacao = campos[10];
                    emissao = campos[11];
                    config_pix = Integer.parseInt(campos[12]);
                    config_cartao = Integer.parseInt(campos[13]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " matricula=" + matricula + " AND data_vencimento='" + data_vencimento + "' AND codigo_escola=" + codigo_escola + " AND ano=" + ano + " AND codigo_evento=" + codigo_evento + " AND prestacao=" + prestacao);
                    continue;
                }
                // The integer key columns are concatenated into the SQL text, while the due date
                // is bound as parameter 1. The query only tests whether a matching row exists.
                String cmd = "SELECT recnum FROM regpagev WHERE matricula="+ matricula +" AND data_vencimento=? AND codigo_escola="+ codigo_escola +" AND ano="+ ano+" AND codigo_evento="+codigo_evento+ " AND prestacao="+ prestacao;
                PreparedStatement pstmtSelect = con.prepareStatement(cmd);
                pstmtSelect.setString(1, data_vencimento);
                ResultSet res = pstmtSelect.executeQuery();
                // A match means the six key columns already exist, so only the non-key columns are
                // rewritten; with no match, a full row is inserted.
                if (res.next()) {
                    String queryUpdate = "update regpagev set recnum=?, id_cobranca=?, valor_tabela=?, valor_a_pagar=?, dat_atualizacao=?, emissao=?, config_pix=?, config_cartao=? WHERE matricula="+ matricula +" AND data_vencimento=? AND codigo_escola="+ codigo_escola +" AND ano="+ ano+" AND codigo_evento="+codigo_evento+ " AND prestacao="+ prestacao;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, id_cobranca);
                        pstmt.setString(3, valor_tabela);
                        pstmt.setString(4, valor_a_pagar);
                        // Ten spaces, the literal text "null" or an empty string are stored as SQL
                        // NULL typed DATE; any other text is sent as a string for the database to
                        // convert.
                        if (dat_atualizacao.equals("          ") || dat_atualizacao.equals("null") || dat_atualizacao.isEmpty()) {
                            pstmt.setNull(5, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(5, dat_atualizacao);
                        }
                        if (emissao.equals("          ") || emissao.equals("null") || emissao.isEmpty()) {
                            pstmt.setNull(6, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(6, emissao);
                        }
                        pstmt.setInt(7, config_pix);
                        pstmt.setInt(8, config_cartao);
                        // The ninth placeholder is the due date in the WHERE clause. It is bound
                        // as read, without the blank-to-NULL mapping, so it equals the value the
                        // select above matched.
                        pstmt.setString(9, data_vencimento);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return moves the cursor to the start of the line, so each
                        // new count overwrites the previous one on the same console line.
                        System.out.print("RegPagEv(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();

                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    // The result set is closed before the insert. In the update branch it is
                    // released when pstmtSelect is closed at the end of the iteration.
                    res.close();
                    String queryInsert = "insert into regpagev (recnum,matricula,data_vencimento,id_cobranca,codigo_escola,ano,codigo_evento,prestacao,valor_tabela,valor_a_pagar,dat_atualizacao,emissao,config_pix,config_cartao) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);
                        // Only the insert maps a blank due date to NULL, because here it is a
                        // stored column rather than a match value.
                        if (data_vencimento.equals("          ") || data_vencimento.equals("null") || data_vencimento.isEmpty()) {
                            pstmt.setNull(3, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(3, data_vencimento);
                        }
                        pstmt.setString(4, id_cobranca);
                        pstmt.setInt(5, codigo_escola);
                        pstmt.setInt(6, ano);
                        pstmt.setInt(7, codigo_evento);
                        pstmt.setInt(8, prestacao);
                        pstmt.setString(9, valor_tabela);
                        pstmt.setString(10, valor_a_pagar);
                        if (dat_atualizacao.equals("          ") || dat_atualizacao.equals("null") || dat_atualizacao.isEmpty()) {
                            pstmt.setNull(11, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(11, dat_atualizacao);
                        }
                        if (emissao.equals("          ") || emissao.equals("null") || emissao.isEmpty()) {
                            pstmt.setNull(12, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(12, emissao);
                        }
                        pstmt.setInt(13, config_pix);
                        pstmt.setInt(14, config_cartao);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("RegPagEv(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Runs after either branch, so each iteration prepares and releases its own
                // select.
                pstmtSelect.close();
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // Reached unless an SQL error returned above. If the file is absent or cannot be removed,
        // delete returns false and nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) System.out.println(fileTxt.getName() + " foi deletado!");
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Reads the same line layout but uses only the first eight fields, deleting the row whose six
     * key columns match, if one exists. Parse errors are not caught here, so a malformed line
     * throws out of the method and the file delete is skipped. A missing file likewise propagates
     * as an IOException.
     */
    public void deletarRegPagEv(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    data_vencimento = campos[2];
                    id_cobranca = campos[3];
                    codigo_escola = Integer.parseInt(campos[4]);
                    ano = Integer.parseInt(campos[5]);
                    codigo_evento = Integer.parseInt(campos[6]);
                    prestacao = Integer.parseInt(campos[7]);
                    // This existence check runs before the delete; a line with no matching row is
                    // skipped without output and is not counted.
                    String cmd = "select recnum from regpagev WHERE matricula="+ matricula +" AND data_vencimento=? AND codigo_escola="+ codigo_escola +" AND ano="+ ano+" AND codigo_evento="+codigo_evento+ " AND prestacao="+ prestacao;
                    PreparedStatement pstmtSelect = con.prepareStatement(cmd);
                    pstmtSelect.setString(1, data_vencimento);
                    ResultSet res = pstmtSelect.executeQuery();
                    if (res.next()) {
                        String queryDelete = "delete from regpagev WHERE matricula="+ matricula +" AND data_vencimento=? AND codigo_escola="+ codigo_escola +" AND ano="+ ano+" AND codigo_evento="+codigo_evento+ " AND prestacao="+ prestacao;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, data_vencimento);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r matricula="+
                                    matricula +" AND data_vencimento='"+
                                    data_vencimento+"' AND codigo_escola="+
                                    codigo_escola +" AND ano="+
                                    ano+" AND codigo_evento="+
                                    codigo_evento+ " AND prestacao="+
                                    prestacao +" excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    pstmtSelect.close();
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Reached only if the reader opened and no exception escaped the loop.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
