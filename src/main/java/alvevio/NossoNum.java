/*
 * Reads an ISO-8859-1 text file where each line is one record, with fields separated by "},{", and
 * applies the records to the nossonum table, keyed by bank code plus number. salvarNossoNum runs a
 * select on that key for each line and then either updates the row or inserts it. deletarNossoNum
 * removes the rows whose key appears in the file. Each line is parsed into the instance fields,
 * and the statements then read those fields, so one instance should not serve two calls at once.
 * When the reading block ends, the input file is deleted and the counters are printed.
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

public class NossoNum {

    /**
     * Holds the record parsed from the current line; each line overwrites these fields before they
     * are bound to a statement.
     */
    private int recnum;
    private int codigo_banco;
    private String nosso_numero;
    private String uso_empresa;
    private String data_remessa;
    private int seq_remessa;
    private int usr_remessa;
    private String data_lancamento;
    private int seq_lancamento;
    private int usr_lancamento;
    private String qrcode_pix;

    /**
     * Upserts every line of the file: one reused select checks whether the key exists, then a
     * fresh update or insert statement is prepared for that line; SQL failures on one row are
     * printed and the loop moves on.
     */
    public void salvarNossoNum(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        // ISO-8859-1 maps each byte to one char, so accented text in the file reads the same as it
        // was written by a single-byte encoder.
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select codigo_banco from nossonum where codigo_banco =? AND nosso_numero=?";
                // Prepared once and re-bound on every line; only its two key parameters change.
                PreparedStatement stm = con.prepareStatement(cmd);

                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    try {

                        // Pattern.quote makes the braces and comma literal instead of regex
                        // syntax; limit -1 keeps trailing empty fields, so
                        // "1},{237},{00012},{}},{..." splits into "1", "237", "00012", "}" and so
                        // on, and an empty last field still yields eleven elements.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        // Field order is fixed by position: 0 recnum, 1 bank code, 2 number, 3
                        // company use, 4 remittance date, 5-6 remittance seq and user, 7 posting
                        // date, 8-9 posting seq and user, 10 PIX QR code.
                        recnum = Integer.parseInt(campos[0]);
                        codigo_banco = Integer.parseInt(campos[1]);
                        nosso_numero = campos[2];
                        uso_empresa = campos[3];
                        data_remessa = campos[4];
                        seq_remessa = Integer.parseInt(campos[5]);
                        usr_remessa = Integer.parseInt(campos[6]);
                        data_lancamento = campos[7];
                        seq_lancamento = Integer.parseInt(campos[8]);
                        usr_lancamento = Integer.parseInt(campos[9]);
                        qrcode_pix = campos[10];

                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // The key is printed as it stands after the failed parse, and the line is
                        // skipped.
                        System.out.println(exception + " Banco:" + codigo_banco + " NossoNum:" + nosso_numero);

                        continue;
                    }
                    stm.setInt(1, codigo_banco);
                    stm.setString(2, nosso_numero);
                    ResultSet res = stm.executeQuery();

                    // A returned row means the key already exists, so the record is updated rather
                    // than inserted.
                    if (res.next()) {
                        // The key columns are rewritten with the same values they are matched on,
                        // so parameters 2-3 and 12-13 carry identical data.
                        String queryUpdate = "update nossonum set recnum=?, codigo_banco=?, nosso_numero=?, uso_empresa=?, data_remessa=?, seq_remessa=?, usr_remessa=?, data_lancamento=?, seq_lancamento=?, usr_lancamento=?, qrcode_pix=? where codigo_banco =? AND nosso_numero=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.codigo_banco);
                            pstmt.setString(3, this.nosso_numero);
                            pstmt.setString(4, this.uso_empresa);
                            // Tratamento para datas vazias
                            if (data_remessa.equals("          ") || data_remessa.equals("null") || data_remessa.isEmpty()) {
                                // A date that is blank (ten spaces), the literal text "null" or
                                // empty becomes SQL NULL; any other text is passed as a string for
                                // the database to convert to a date.
                                pstmt.setNull(5, Types.DATE);
                            } else {
                                pstmt.setString(5, this.data_remessa);
                            }
                            pstmt.setInt(6, this.seq_remessa);
                            pstmt.setInt(7, this.usr_remessa);
                            // Tratamento para datas vazias
                            if (data_lancamento.equals("          ") || data_lancamento.equals("null") || data_lancamento.isEmpty()) {
                                pstmt.setNull(8, Types.DATE);
                            } else {
                                pstmt.setString(8, this.data_lancamento);
                            }
                            pstmt.setInt(9, this.seq_lancamento);
                            pstmt.setInt(10, this.usr_lancamento);
                            pstmt.setString(11, this.qrcode_pix);
                            pstmt.setInt(12, this.codigo_banco);
                            pstmt.setString(13, this.nosso_numero);
                            pstmt.executeUpdate();
                            atualizados++;
                            // The trailing carriage return moves the cursor back to the start of
                            // the line, so each count overwrites the previous one as a progress
                            // line.
                            System.out.print("NossoNum(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // Only this row is lost; the counter is not incremented and the next
                            // line is read.
                            e.printStackTrace();
                        }
                    } else {
                        // The lookup result is closed before the insert is prepared on the same
                        // connection.
                        res.close();
                        // Eleven placeholders in the same column order as the update, without the
                        // key filter.
                        String queryInsert = "insert into nossonum (recnum,codigo_banco,nosso_numero,uso_empresa,data_remessa,seq_remessa,usr_remessa,data_lancamento,seq_lancamento,usr_lancamento,qrcode_pix) values (?,?,?,?,?,?,?,?,?,?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.codigo_banco);
                            pstmt.setString(3, this.nosso_numero);
                            pstmt.setString(4, this.uso_empresa);
                            // Tratamento para datas vazias
                            if (data_remessa.equals("          ") || data_remessa.equals("null") || data_remessa.isEmpty()) {
                                pstmt.setNull(5, Types.DATE);
                            } else {
                                pstmt.setString(5, this.data_remessa);
                            }
                            pstmt.setInt(6, this.seq_remessa);
                            pstmt.setInt(7, this.usr_remessa);
                            // Tratamento para datas vazias
                            if (data_lancamento.equals("          ") || data_lancamento.equals("null") || data_lancamento.isEmpty()) {
                                pstmt.setNull(8, Types.DATE);
                            } else {
                                pstmt.setString(8, this.data_lancamento);
                            }
                            pstmt.setInt(9, this.seq_lancamento);
                            pstmt.setInt(10, this.usr_lancamento);
                            pstmt.setString(11, this.qrcode_pix);
                            pstmt.execute();
                            inclusos++;
                            System.out.print("NossoNum(s) cadastrado(s):" + inclusos + "\r");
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
        } catch (IOException ex) {
            // A read failure is printed and not rethrown, so the file deletion below is still
            // attempted.
            System.out.println(ex);
        }
        /*
        Cria uma referência ao arquivo
         */
        File fileTxt = new File(FILENAME);
        /* Remove o arquivo */
        if (fileTxt.delete()) {
            // delete returns false when the file cannot be removed, and then nothing is printed.
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // Inserts and updates are counted separately; rows that failed with an SQLException are
        // not counted in either.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the table rows whose bank code and number appear in the file, using the same line
     * format but only the first three fields. A malformed line is not caught here, so the
     * exception leaves the method and the file is not deleted.
     */
    public void deletarNossoNum(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select codigo_banco from nossonum where codigo_banco =? AND nosso_numero=?";
                PreparedStatement stm = con.prepareStatement(cmd);

                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_banco = Integer.parseInt(campos[1]);
                    nosso_numero = campos[2];

                    stm.setInt(1, codigo_banco);
                    stm.setString(2, nosso_numero);
                    ResultSet res = stm.executeQuery();

                    // The delete runs only for keys the select found, so atualizados counts rows
                    // actually removed; keys absent from the table are skipped silently.
                    if (res.next()) {
                        String queryDelete = "delete from nossonum where codigo_banco =? AND nosso_numero=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, codigo_banco);
                            pstmt.setString(2, nosso_numero);
                            pstmt.execute();
                            atualizados++;
                            // Each removal is logged on its own line, with a leading carriage
                            // return to start over any progress text.
                            System.out.println("\r Banco:" + codigo_banco + " NossoNum:" + nosso_numero + " excluída");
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
        /*
        Cria uma referência ao arquivo
         */
        File fileTxt = new File(FILENAME);
        /* Remove o arquivo  */
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
