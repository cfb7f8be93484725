/*
 * Loads charge records from a text file into the regpag table and keeps the matching
 * pix_transacoes rows in step, and it also removes charges listed in another file. salvarRegPag
 * splits each line on "},{" into instance fields. It looks up the charge by id_cobranca, updates
 * the row if it exists and inserts it if not. When config_pix is positive it then marks, resets or
 * creates the charge's pix_transacoes row through executarPixTransacoes, which reads the same
 * id_cobranca field. deletarRegPag deletes the listed regpag rows and their image files. Both
 * methods share the instance fields and delete their input file at the end, so one instance should
 * process one file at a time.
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
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class RegPag {

    /**
     * The fields below hold the values of the line being processed, in file column order. The int
     * fields come from Integer.parseInt, while dates and amounts stay as text and are bound with
     * setString.
     */
    private int recnum;
    private int matricula;
    private String id_cobranca;
    private String descricao;
    private String descr_completa;
    private String emissao;
    private String valor_a_pagar;
    private String alter_apos_venc;
    private String vencimento;
    private String data_valid_id;
    private String responsavel;
    private String cpf_responsavel;
    private String situacao;
    private String data_baixa;
    private int config_pix;
    private int config_cartao;
    private int semjuros_cartao;
    private int semjuros_vezes;
    private int maximo_vezes;
    private String tipo_evento;
    private String valor_pago;
    private String valor_taxa_pix;
    private String valor_liquido;
    private String data_pagamento;
    private int qtd_parcelas;
    private int a_vista;
    private String pix;
    private String imagem_pix;
    private String valor_pix;
    private String local_pix;
    private String alterado;
    private String data_liquidacao;
    private int liquidado;
    private String data_desconto1;
    private int pct_desconto1;
    private String valor_desconto1;
    private String data_desconto2;
    private int pct_desconto2;
    private String valor_desconto2;

    //Testa se o parcelamento ainda é válido
    private String valor_a_pagar_sql;
    /**
     * Together with valor_a_pagar_sql, this holds the amount and due date already stored for the
     * charge. They are read before the update overwrites them, so the file's new values can be
     * compared with the old ones.
     */
    private String vencimento_sql;
    /**
     * Parses only the yyyy-MM-dd form, which is the form the stored due date must have for the
     * comparison in salvarRegPag to work.
     */
    SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Captured once when the object is created, so "today" in every comparison is the creation day
     * of this instance, not the day each line is read.
     */
    Date dataHoraAtual = new Date();
    /**
     * Formatting to yyyy-MM-dd drops the time of day; salvarRegPag parses this text back so that
     * today and the due date are both at midnight and can be compared with equals.
     */
    String sDataHoraAtual = new SimpleDateFormat("yyyy-MM-dd").format(dataHoraAtual);

    //Executa um comando em pix_transacoes cujo unico parametro e o id da cobranca
    private void executarPixTransacoes(Connection con, String sql) throws SQLException {
        // The statement must have exactly one placeholder, and it is bound to the current
        // id_cobranca field, so callers set that field before calling. SQLException propagates to
        // the caller's catch.
        try (PreparedStatement pstmtPix = con.prepareStatement(sql)) {
            pstmtPix.setString(1, id_cobranca);
            pstmtPix.executeUpdate();
        }
    }

    /**
     * Reads the whole file, upserts each line into regpag, prints running counts, deletes the file
     * and then starts an external jar. SQL errors on a single row are printed and the loop goes on
     * to the next line.
     */
    public void salvarRegPag(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        // The file is decoded as ISO-8859-1, so accented text in descriptions and names must be
        // written in that single-byte encoding.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select id_cobranca, valor_a_pagar, vencimento from regpag where id_cobranca = ?";
                // Both lookup statements are prepared once and rebound for every line. Only the
                // update and insert statements are prepared per line.
                PreparedStatement stmRegPag = con.prepareStatement(cmd);
                PreparedStatement stmPixTransacoes = con.prepareStatement("select id_cobranca from pix_transacoes where id_cobranca = ?");
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    try {
                        // The limit -1 keeps trailing empty fields. For example, "1},{2},{},{"
                        // gives four elements, the last two empty; without -1 they would be
                        // dropped and the trailing indexes could go out of range. Pattern.quote
                        // makes the braces and comma literal instead of regex syntax.
                        String[] campos = linha.split(Pattern.quote("},{"),-1); 
                        //Passa os campos para seus respectivos destinos
                        recnum = Integer.parseInt(campos[0]);
                        matricula = Integer.parseInt(campos[1]);
                        id_cobranca = campos[2];
                        descricao = campos[3];
                        descr_completa = campos[4];
                        emissao = campos[5];
                        valor_a_pagar = campos[6];
                        alter_apos_venc = campos[7];
                        vencimento = campos[8];
                        data_valid_id = campos[9];
                        responsavel = campos[10];
                        cpf_responsavel = campos[11];
                        situacao = campos[12];
                        data_baixa = campos[13];
                        config_pix = Integer.parseInt(campos[14]);
                        config_cartao = Integer.parseInt(campos[15]);
                        semjuros_cartao = Integer.parseInt(campos[16]);
                        semjuros_vezes = Integer.parseInt(campos[17]);
                        maximo_vezes = Integer.parseInt(campos[18]);
                        tipo_evento = campos[19];
                        valor_pago = campos[20];
                        valor_taxa_pix = campos[21];
                        valor_liquido = campos[22];
                        data_pagamento = campos[23];
                        qtd_parcelas = Integer.parseInt(campos[24]);
                        a_vista = Integer.parseInt(campos[25]);
                        pix = campos[26];
                        imagem_pix = campos[27];
                        valor_pix = campos[28];
                        local_pix = campos[29];
                        alterado = campos[30];
                        data_liquidacao = campos[31];
                        liquidado = Integer.parseInt(campos[32]);
                        data_desconto1 = campos[33];
                        pct_desconto1 = Integer.parseInt(campos[34]);
                        valor_desconto1 = campos[35];
                        data_desconto2 = campos[36];
                        pct_desconto2 = Integer.parseInt(campos[37]);
                        valor_desconto2 = campos[38];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // A short line or a non-numeric integer column is printed here and the
                        // line is skipped.
                        System.out.println(exception+" ID Cobranca:"+id_cobranca);
                        continue;
                    }

                    // Charges whose amount is exactly the text "0.00" are neither inserted nor
                    // updated. A value written as "0" or "0.000" does not match and is still
                    // processed.
                    if (valor_a_pagar.equals("0.00")) {
                        continue;
                    }

                    //Procura registro
                    stmRegPag.setString(1, id_cobranca);
                    // Whether the lookup finds a row decides between the update branch and the
                    // insert branch.
                    ResultSet res = stmRegPag.executeQuery();
                    if (res.next()) {
                        //Atualiza o registro
                        valor_a_pagar_sql = res.getString("valor_a_pagar");
                        vencimento_sql = res.getString("vencimento");
                        // A stored due date not in yyyy-MM-dd throws ParseException. That
                        // exception is caught outside the read loop, so no later line of the file
                        // is processed. A NULL due date counts as already past.
                        Date dVencimento_sql = vencimento_sql == null ? new Date(0) : sdformat.parse(vencimento_sql);
                        Date DateHoje = sdformat.parse(sDataHoraAtual);
                        // 39 columns are set, and id_cobranca is bound a second time as parameter
                        // 40 for the WHERE clause.
                        String queryUpdate = "update regpag set recnum=?, matricula=?, id_cobranca=?, descricao=?, descr_completa=?, emissao=?, valor_a_pagar=?, alter_apos_venc=?, vencimento=?, data_valid_id=?, responsavel=?, cpf_responsavel=?, situacao=?, data_baixa=?, config_pix=?, config_cartao=?, semjuros_cartao=?, semjuros_vezes=?, maximo_vezes=?, tipo_evento=?, valor_pago=?, valor_taxa_pix=?, valor_liquido=?, data_pagamento=?, qtd_parcelas=?, a_vista=?, pix=?, imagem_pix=?, valor_pix=?, local_pix=?, alterado=?, data_liquidacao=?, liquidado=?, data_desconto1=?, pct_desconto1=?, valor_desconto1=?, data_desconto2=?, pct_desconto2=?, valor_desconto2=?" + " where id_cobranca = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, matricula);
                            pstmt.setString(3, id_cobranca);
                            pstmt.setString(4, descricao);
                            pstmt.setString(5, descr_completa);
                            // A date column becomes SQL NULL of type DATE when the file holds ten
                            // spaces, the literal text null, or nothing. Any other text is sent as
                            // is, so the database has to accept its format. The same rule is
                            // repeated for every date column below.
                            if(!emissao.equals("          ") && !emissao.equals("null") && !emissao.isEmpty())
                                pstmt.setString(6, emissao);
                            else
                                pstmt.setNull(6, Types.DATE);
                            pstmt.setString(7, valor_a_pagar);
                            pstmt.setString(8, alter_apos_venc);
                            if(!vencimento.equals("          ") && !vencimento.equals("null") && !vencimento.isEmpty())
                                pstmt.setString(9, vencimento);
                            else
                                pstmt.setNull(9, Types.DATE);
                            if(!data_valid_id.equals("          ") && !data_valid_id.equals("null") && !data_valid_id.isEmpty())
                                pstmt.setString(10, data_valid_id);
                            else
                                pstmt.setNull(10, Types.DATE);
                            pstmt.setString(11, responsavel);
                            pstmt.setString(12, cpf_responsavel);
                            pstmt.setString(13, situacao);
                            if(!data_baixa.equals("          ") && !data_baixa.equals("null") && !data_baixa.isEmpty())
                                pstmt.setString(14, data_baixa);
                            else
                                pstmt.setNull(14, Types.DATE);
                            pstmt.setInt(15, config_pix);
                            pstmt.setInt(16, config_cartao);
                            pstmt.setInt(17, semjuros_cartao);
                            pstmt.setInt(18,semjuros_vezes);
                            pstmt.setInt(19,maximo_vezes);
                            pstmt.setString(20, tipo_evento);
                            pstmt.setString(21, valor_pago);
                            pstmt.setString(22, valor_taxa_pix);
                            pstmt.setString(23, valor_liquido);
                            if(!data_pagamento.equals("          ") && !data_pagamento.equals("null") && !data_pagamento.isEmpty())
                                pstmt.setString(24, data_pagamento);
                            else
                                pstmt.setNull(24, Types.DATE);
                            pstmt.setInt(25, qtd_parcelas);
                            pstmt.setInt(26, a_vista);
                            pstmt.setString(27, pix);
                            pstmt.setString(28, imagem_pix);
                            pstmt.setString(29, valor_pix);
                            pstmt.setString(30, local_pix);
                            pstmt.setString(31, alterado);
                            if(!data_liquidacao.equals("          ") && !data_liquidacao.equals("null") && !data_liquidacao.isEmpty())
                                pstmt.setString(32, data_liquidacao);
                            else
                                pstmt.setNull(32, Types.DATE);
                            pstmt.setInt(33, liquidado);
                            if(!data_desconto1.equals("          ") && !data_desconto1.equals("null") && !data_desconto1.isEmpty())
                                pstmt.setString(34, data_desconto1);
                            else
                                pstmt.setNull(34, Types.DATE);
                            pstmt.setInt(35, pct_desconto1);
                            pstmt.setString(36, valor_desconto1);
                            if(!data_desconto2.equals("          ") && !data_desconto2.equals("null") && !data_desconto2.isEmpty())
                                pstmt.setString(37, data_desconto2);
                            else
                                pstmt.setNull(37, Types.DATE);
                            pstmt.setInt(38, pct_desconto2);
                            pstmt.setString(39, valor_desconto2);
                            pstmt.setString(40, id_cobranca);
                            
                            // The row count returned is not checked, so the counter grows once per
                            // matched line.
                            pstmt.executeUpdate();
                            
                            atualizados++;
                            // Only charges with config_pix above zero get pix_transacoes handling;
                            // the rest only update regpag.
                            if(config_pix > 0){
                                String qInsertPixTransacoes;
                                stmPixTransacoes.setString(1, id_cobranca);
                                res = stmPixTransacoes.executeQuery();
                                // An existing pix_transacoes row is adjusted, and a missing one is
                                // created in the else branch.
                                if(res.next()){
                                    System.out.println(
                                        "id_cobranca.........:"+id_cobranca+"\r\n"+
                                        "valor_a_pagar.......:"+valor_a_pagar+"\r\n"+
                                        "valor_a_pagar_sql...:"+valor_a_pagar_sql+"\r\n"+
                                        "DateHoje............:"+DateHoje+"\r\n"+
                                        "dVencimento_sql.....:"+dVencimento_sql+"\r\n"+
                                        "Before..............:"+DateHoje.before(dVencimento_sql)+"\r\n"+
                                        "Equal...............:"+DateHoje.equals(dVencimento_sql)
                                    );
                                    // Status V is set only when the amount changed and today is on
                                    // or before the stored due date. For example, stored "100.00",
                                    // file "90.00" and a due date later than today gives V. The
                                    // same amount, or a due date already past, gives M, which also
                                    // clears location and zeroes valor_pix. Amounts are compared
                                    // as text, so "90.0" and "90.00" count as different.
                                    if(!valor_a_pagar.equals(valor_a_pagar_sql) && (DateHoje.before(dVencimento_sql) || DateHoje.equals(dVencimento_sql))){
                                        System.out.println("Status V");
                                        qInsertPixTransacoes = "update pix_transacoes set status='V' where id_cobranca = ?";
                                    }else{
                                        System.out.println("Status M");
                                        qInsertPixTransacoes = "update pix_transacoes set status='M', location='', valor_pix='0.00' where id_cobranca = ?";
                                    }
                                    // Runs whichever of the two status updates was chosen, keyed
                                    // by the current id_cobranca.
                                    executarPixTransacoes(con, qInsertPixTransacoes);
                                }else{
                                    // A new pix_transacoes row starts at ordem 1, status A and a
                                    // zero valor_pix. A matching pix_transacoes_anteriores row
                                    // with ordem 1 is inserted right after it.
                                    qInsertPixTransacoes = "insert into pix_transacoes(id_cobranca,ordem,status, valor_pix) values (?,'1','A','0.00')";
                                    executarPixTransacoes(con, qInsertPixTransacoes);
                                    qInsertPixTransacoes = "insert into pix_transacoes_anteriores(id_cobranca,ordem) values (?,'1')";
                                    executarPixTransacoes(con, qInsertPixTransacoes);
                                    System.out.println("Novo Pix Transacoes:" + id_cobranca + "\r");
                                }
                            }
                            // The carriage return without a newline lets the next count overwrite
                            // this one on the same console line.
                            System.out.print("RegPags(s) atualizado(s):" + atualizados + "\r");

                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // No regpag row has this id, so the record is inserted with the same 39
                        // values, in the same parameter order as the update.
                        res.close();
                        //Inclui o registro
                        String queryInsert = "insert into regpag (recnum,matricula,id_cobranca,descricao,descr_completa,emissao,valor_a_pagar,alter_apos_venc,vencimento,data_valid_id,responsavel,cpf_responsavel,situacao,data_baixa,config_pix,config_cartao,semjuros_cartao,semjuros_vezes,maximo_vezes,tipo_evento,valor_pago,valor_taxa_pix,valor_liquido,data_pagamento,qtd_parcelas,a_vista,pix,imagem_pix,valor_pix,local_pix,alterado,data_liquidacao,liquidado,data_desconto1,pct_desconto1,valor_desconto1,data_desconto2,pct_desconto2,valor_desconto2)"
                                + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, matricula);
                            pstmt.setString(3, id_cobranca);
                            pstmt.setString(4, descricao);
                            pstmt.setString(5, descr_completa);
                            if(!emissao.equals("          ") && !emissao.equals("null") && !emissao.isEmpty())
                                pstmt.setString(6, emissao);
                            else
                                pstmt.setNull(6, Types.DATE);
                            pstmt.setString(7, valor_a_pagar);
                            pstmt.setString(8, alter_apos_venc);
                            if(!vencimento.equals("          ") && !vencimento.equals("null") && !vencimento.isEmpty())
                                pstmt.setString(9, vencimento);
                            else
                                pstmt.setNull(9, Types.DATE);
                            if(!data_valid_id.equals("          ") && !data_valid_id.equals("null") && !data_valid_id.isEmpty())
                                pstmt.setString(10, data_valid_id);
                            else
                                pstmt.setNull(10, Types.DATE);
                            pstmt.setString(11, responsavel);
                            pstmt.setString(12, cpf_responsavel);
                            pstmt.setString(13, situacao);
                            if(!data_baixa.equals("          ") && !data_baixa.equals("null") && !data_baixa.isEmpty())
                                pstmt.setString(14, data_baixa);
                            else
                                pstmt.setNull(14, Types.DATE);
                            pstmt.setInt(15, config_pix);
                            pstmt.setInt(16, config_cartao);
                            pstmt.setInt(17, semjuros_cartao);
                            pstmt.setInt(18,semjuros_vezes);
                            pstmt.setInt(19,maximo_vezes);
                            pstmt.setString(20, tipo_evento);
                            pstmt.setString(21, valor_pago);
                            pstmt.setString(22, valor_taxa_pix);
                            pstmt.setString(23, valor_liquido);
                            if(!data_pagamento.equals("          ") && !data_pagamento.equals("null") && !data_pagamento.isEmpty())
                                pstmt.setString(24, data_pagamento);
                            else
                                pstmt.setNull(24, Types.DATE);
                            pstmt.setInt(25, qtd_parcelas);
                            pstmt.setInt(26, a_vista);
                            pstmt.setString(27, pix);
                            pstmt.setString(28, imagem_pix);
                            pstmt.setString(29, valor_pix);
                            pstmt.setString(30, local_pix);
                            pstmt.setString(31, alterado);
                            if(!data_liquidacao.equals("          ") && !data_liquidacao.equals("null") && !data_liquidacao.isEmpty())
                                pstmt.setString(32, data_liquidacao);
                            else
                                pstmt.setNull(32, Types.DATE);
                            pstmt.setInt(33, liquidado);
                            if(!data_desconto1.equals("          ") && !data_desconto1.equals("null") && !data_desconto1.isEmpty())
                                pstmt.setString(34, data_desconto1);
                            else
                                pstmt.setNull(34, Types.DATE);
                            pstmt.setInt(35, pct_desconto1);
                            pstmt.setString(36, valor_desconto1);
                            if(!data_desconto2.equals("          ") && !data_desconto2.equals("null") && !data_desconto2.isEmpty())
                                pstmt.setString(37, data_desconto2);
                            else
                                pstmt.setNull(37, Types.DATE);
                            pstmt.setInt(38, pct_desconto2);
                            pstmt.setString(39, valor_desconto2);
                            // Unlike the update branch, the counter and console message follow
                            // only a successful execute, because an exception jumps to the catch
                            // first.
                            pstmt.execute();

                            inclusos++;
                            System.out.print("RegPags(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                            // As in the update branch, pix handling only runs for config_pix above
                            // zero, and here the existing-row case is decided by the pix field,
                            // not by amounts or dates.
                            if(config_pix > 0){
                                String qInsertPixTransacoes;
                                stmPixTransacoes.setString(1, id_cobranca);
                                res = stmPixTransacoes.executeQuery();
                                if(res.next()){
                                    // An empty pix text gives status V and a non-empty one gives
                                    // M. Unlike the update branch, both choices clear location and
                                    // zero valor_pix.
                                    if(pix.isEmpty()){
                                        //Acertar o status para V
                                         qInsertPixTransacoes = "update pix_transacoes set status='V', location='', valor_pix='0.00' where id_cobranca = ?";
                                    }else{
                                        //Acertar o status para M
                                         qInsertPixTransacoes = "update pix_transacoes set status='M', location='', valor_pix='0.00' where id_cobranca = ?";
                                    }
                                    executarPixTransacoes(con, qInsertPixTransacoes);
                                }else{
                                    // Same two inserts as the update branch: status A, ordem 1,
                                    // zero valor_pix, plus the pix_transacoes_anteriores entry.
                                    qInsertPixTransacoes = "insert into pix_transacoes(id_cobranca,ordem,status, valor_pix) values (?,'1','A','0.00')";
                                    executarPixTransacoes(con, qInsertPixTransacoes);
                                    qInsertPixTransacoes = "insert into pix_transacoes_anteriores(id_cobranca,ordem) values (?,'1')";
                                    executarPixTransacoes(con, qInsertPixTransacoes);
                                    System.out.println("Novo Pix Transacoes:" + id_cobranca + "\r");
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                con.close();
            } catch (ParseException ex) {
                // Reached when a stored due date fails to parse; the connection is closed by
                // try-with-resources and the method goes on to delete the file.
                Logger.getLogger(RegPag.class.getName()).log(Level.SEVERE, null, ex);
            }

        } catch (SQLException ex) {
            // Errors from opening the connection or preparing the lookup statements land here, and
            // the method still carries on to delete the input file.
            ex.printStackTrace();
        } catch (IOException ex) {
            System.out.println(ex);
        }

        //Remove o arquivo
        File fileTxt = new File(FILENAME);
        // The input file is removed whether or not its lines were stored, so a failed run cannot
        // simply be repeated from the same file. A failed delete is silent.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
        // The printed update count is placed in front of the text, and this message and the one
        // after it come out whether or not the process starts.
        System.out.println(atualizados + "Iniciando Pix.jar");
        // Starts the jar through the Windows command shell as a detached background process,
        // appending its output to pixws.log. The method does not wait for it to finish.
        Runtime.getRuntime().exec("cmd /c start /B java -jar pix.jar >> pixws.log");
        System.out.println(atualizados + "Fim Pix.jar");
    }

    /**
     * Reads a file whose lines begin with a charge id, deletes each matching regpag row and its
     * PNG and BMP image files, and then deletes the input file.
     */
    public void deletarRegPag(String FILENAME) throws IOException {
        int atualizados = 0;
        String sHtdoc = null;
        String sGestor = null;

        // Uses the same ISO-8859-1 decoding as salvarRegPag, so ids must match byte for byte.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                Statement stm = con.createStatement();
                //Devolve o local onde deve ser salvo os png do sistema.
                String qMonitmen = "SELECT pasta_leitura, caminho_bitmaps FROM monitmen WHERE 1";
                // Only the first monitmen row is used. Both paths are uppercased before the
                // replacement, so the folder names being replaced are matched in uppercase.
                ResultSet res = stm.executeQuery(qMonitmen);
                if (res.next()) {
                        // Derives the PNG folder from pasta_leitura, for example c:\dados\transf\
                        // becomes C:\DADOS\IMAGENS\PIX\. The BMP folder on the next line is
                        // derived from caminho_bitmaps in the same way, with FOTOS\ replaced by
                        // PIX\.
                        sHtdoc = res.getString("pasta_leitura").toUpperCase().replace("TRANSF\\", "IMAGENS\\PIX\\");
                        sGestor = res.getString("caminho_bitmaps").toUpperCase().replace("FOTOS\\", "PIX\\");
                }

                String cmd = "select id_cobranca from regpag where id_cobranca = ?";
                PreparedStatement stmRegPag = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {

                    // The same "},{" separator is used, but only the first field, the charge id,
                    // is read. A line without a separator yields the whole line as the id.
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    //Passa os campos para seus respectivos destinos
                    id_cobranca = campos[0];

                    stmRegPag.setString(1, id_cobranca);
                    res = stmRegPag.executeQuery();
                    // The DELETE runs only when the id exists, so the count printed and kept
                    // covers only rows actually found.
                    if (res.next()) {
                        //Deleta o registro
                        String queryDelete = "delete from regpag where id_cobranca = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, id_cobranca);
                            pstmt.execute();

                            atualizados++;
                            System.out.println("\r ID Cobrança:" + id_cobranca + " excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    //Exclui os arquivos
                    File fileTxt = new File(sHtdoc + id_cobranca + ".png");
                    if (fileTxt.delete()) {
                    }
                    fileTxt = new File(sGestor + id_cobranca + ".bmp");
                    if (fileTxt.delete()) {
                    }
                }
                con.close();
            } catch (SQLException ex) {
                // An SQL error ends processing of the remaining lines, but the input file is still
                // deleted below.
                ex.printStackTrace();
            }

        }
        //Remove o arquivo
        File fileTxt = new File(FILENAME);
        // As in salvarRegPag, the list of ids is removed once processed, including after a
        // failure.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }    
}
