/*
 * Loads the same "},{"-separated ISO-8859-1 file into the nossonum table with a single MySQL
 * INSERT ... ON DUPLICATE KEY UPDATE statement, so the database chooses between insert and update
 * and no lookup query is needed. Rows are queued with addBatch and sent every batchSize rows, and
 * whatever remains is flushed after the last line. The parsed record and the pending-row count
 * live in instance fields that persist between calls. deletarNossoNum looks up each key and
 * deletes it when it is found, and both methods delete the input file at the end.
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class NossoNumTeste {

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
     * Number of queued rows that triggers a flush to the database.
     */
    int batchSize = 50;
    /**
     * Rows queued since the last flush; it is reset to 0 after each executeBatch, so a completed
     * run leaves it at 0.
     */
    int count = 0;

    /**
     * Parses every line and adds it as one upsert to the batch of a single prepared statement.
     */
    public void salvarNossoNum(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                con.createStatement();

                // There are 22 placeholders: 1-11 are the inserted values and 12-22 repeat the
                // same values in the same order for the update branch, so both halves must be
                // bound identically.
                String queryInsert = "INSERT INTO nossonum (recnum,codigo_banco,nosso_numero,uso_empresa,data_remessa,seq_remessa,usr_remessa,data_lancamento,seq_lancamento,usr_lancamento,qrcode_pix) VALUES (?,?,?,?,?,?,?,?,?,?, ?)"
                        + " ON DUPLICATE KEY UPDATE recnum=?, codigo_banco=?, nosso_numero=?, uso_empresa=?, data_remessa=?, seq_remessa=?, usr_remessa=?, data_lancamento=?, seq_lancamento=?, usr_lancamento=?, qrcode_pix=? ";
                try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                    String linha;
                    while ((linha = myBuffer.readLine()) != null) {
                        try {

                            // Same split as the other importer: quoted separator and limit -1 keep
                            // empty trailing fields.
                            String[] campos = linha.split(Pattern.quote("},{"), -1);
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
                            // After this message the line is skipped.
                            System.out.println(exception + " Banco:" + codigo_banco + " NossoNum:" + nosso_numero);

                            continue;
                        }
                        try {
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
                            // Valores da parte ON DUPLICATE KEY UPDATE
                            pstmt.setInt(12, this.recnum);
                            pstmt.setInt(13, this.codigo_banco);
                            pstmt.setString(14, this.nosso_numero);
                            pstmt.setString(15, this.uso_empresa);
                            // Tratamento para datas vazias
                            if (data_remessa.equals("          ") || data_remessa.equals("null") || data_remessa.isEmpty()) {
                                pstmt.setNull(16, Types.DATE);
                            } else {
                                pstmt.setString(16, this.data_remessa);
                            }
                            pstmt.setInt(17, this.seq_remessa);
                            pstmt.setInt(18, this.usr_remessa);
                            // Tratamento para datas vazias
                            if (data_lancamento.equals("          ") || data_lancamento.equals("null") || data_lancamento.isEmpty()) {
                                pstmt.setNull(19, Types.DATE);
                            } else {
                                pstmt.setString(19, this.data_lancamento);
                            }
                            pstmt.setInt(20, this.seq_lancamento);
                            pstmt.setInt(21, this.usr_lancamento);
                            pstmt.setString(22, this.qrcode_pix);
                            // The row is only queued here; nothing reaches the database until
                            // executeBatch.
                            pstmt.addBatch();
                            count++;
                            // With 120 lines, flushes happen at the 50th and 100th row, and the
                            // last 20 are sent by the flush after the loop.
                            if (count % batchSize == 0) {
                                pstmt.executeBatch();
                                count = 0;
                            }
                            // Counts rows queued, whether MySQL ends up inserting them or updating
                            // an existing row.
                            inclusos++;
                            System.out.print("NossoNum(s) cadastrado(s):" + inclusos + "\r");
                        } catch (SQLException e) {
                            throw e;
                        }
                    }
                    // Envia os registros restantes do último lote
                    if (count > 0) {
                        // A failure in this final flush leaves the inner try and reaches the outer
                        // handler below.
                        pstmt.executeBatch();
                        count = 0;
                    }
                }
                con.close();
            } catch (SQLException ex) {
                // Connection, prepare and flush errors are logged at SEVERE via
                // java.util.logging, and the method returns, keeping the file.
                Logger.getLogger(NossoNumTeste.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }

        }
        /*
        Cria uma referência ao arquivo
         */
        File fileTxt = new File(FILENAME);
        /* Remove o arquivo */
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Removes each row whose bank code and number appear in the file, after a select confirms the
     * row exists. Parse errors are not caught, so a bad line ends the method before the file is
     * deleted.
     */
    public void deletarNossoNum(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select codigo_banco from nossonum WHERE codigo_banco =? AND nosso_numero=?";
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

                    // Only keys present in the table are deleted and counted.
                    if (res.next()) {
                        String queryDelete = "delete from nossonum WHERE codigo_banco =? AND nosso_numero=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, codigo_banco);
                            pstmt.setString(2, nosso_numero);
                            pstmt.execute();
                            atualizados++;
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
            // Printed only when the file was actually removed.
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
