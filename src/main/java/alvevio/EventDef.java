/*
 * Imports event-definition records from a text file into the eventdef table, and removes listed
 * records from it. Each line of the file is split on the literal "},{" separator and parsed into
 * the instance fields. The table is then queried by the key of school code, year and event code: a
 * match leads to an update of every column, and no match leads to an insert. The parsing step sets
 * the fields and the statements that follow read them, so the fields carry state from one line to
 * the next. Both methods delete the input file when they finish and print progress counts to
 * standard output.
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
import java.util.regex.Pattern;

/**
 * Each instance holds one eventdef row at a time, as scratch state. No field is reset between
 * lines, so a value stays until a later line overwrites it.
 */
public class EventDef {
    /**
     * Most field names match the eventdef column names, in the same order the statement parameters
     * are bound below.
     */
    private int recnum;
    private int codigo_escola, ano, codigo_evento;
    private String descricao;
    private int codigo_grupo, serie_inicial, serie_final;
    private int agrupamento;
    private String cobra_multa, cobra_juros, controla_acesso, comportamento, ind_col_rat_mat, decl_imp_renda;
    private String ha_turmas, ha_notas, ha_prestacoes, gera_apos_venc, permite_alt_prc, renegociacao;
    private String anuidade_manha, anuidade_tarde, anuidade_noite, anuidade_4, anuidade_5, anuidade_6, anuidade_7, anuidade_8;
    private int cod_categoria;
    private int centro_de_custo;
    private String descricao_longa;
    private String lacre;
    private String ent_mes_exe_atu, ent_atr_exe_atu, ent_atr_exe_ant, ent_ant_exe_atu, ent_mes_mul_mor, sai_mes_des;
    private String pr1_data_tabela, pr2_mais_30dias;
    private String aliquota, item_servico, cod_tributacao, contab_codigo;
    private String mag_tributacao, mag_codigo_ncm, mag_aliquta_pis;
    private int mag_cst_pis; 
    private String mag_aliq_cofins;
    private int mag_cst_cofins, mag_natureza, mag_cod_exc_ncm, mag_tabela_a, mag_tabela_b, mag_csosn, mag_cfop;
    private String tributo_aprox;

    /**
     * Reads FILENAME as ISO-8859-1 and upserts one eventdef row per line. It then deletes the file
     * and prints how many rows were inserted and how many were updated. A complete line needs at
     * least 58 fields, at indices 0 to 57.
     */
    public void salvarEventDef(String FILENAME) throws IOException{
        int atualizados = 0;
        int inclusos = 0;
        String linha;
        
        // Try-with-resources closes both the reader and the connection, in reverse order, whether
        // the loop ends normally or through an exception.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
            Connection con = ConexaoMySQLProperties.getConnection()){
            // One Statement is reused for every existence lookup across all lines; only the update
            // and insert get a fresh PreparedStatement per line.
            Statement stm = con.createStatement();
            while ((linha = myBuffer.readLine()) != null) {
                // A line with too few fields, or with a non-numeric value in an integer column,
                // throws inside this block, and the catch prints it and skips the line.
                try{
                // Fields in each line are separated by "},{"
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                // Pattern.quote makes the braces and comma literal instead of regex syntax. The -1
                // limit keeps trailing empty fields, so "1},{2},{" splits to three entries, "1",
                // "2" and "", and an empty last column still has its index.
                this.recnum = Integer.parseInt(campos[0]);
                // Integer.parseInt does not trim and rejects blanks, so an empty or space-padded
                // numeric field such as " 7" throws NumberFormatException.
                this.codigo_escola = Integer.parseInt(campos[1]);
                this.ano = Integer.parseInt(campos[2]);
                this.codigo_evento = Integer.parseInt(campos[3]);
                // String columns are stored exactly as read, with no trimming or null conversion;
                // an empty field becomes an empty string.
                this.descricao = campos[4];
                this.codigo_grupo = Integer.parseInt(campos[5]);
                this.serie_inicial = Integer.parseInt(campos[6]);
                this.serie_final = Integer.parseInt(campos[7]);
                this.agrupamento = Integer.parseInt(campos[8]);
                this.cobra_multa = campos[9];
                this.cobra_juros = campos[10];
                this.controla_acesso = campos[11];
                this.comportamento = campos[12];
                this.ind_col_rat_mat = campos[13];
                this.decl_imp_renda = campos[14];
                this.ha_turmas = campos[15];
                this.ha_notas = campos[16];
                this.ha_prestacoes = campos[17];
                this.gera_apos_venc = campos[18];
                this.permite_alt_prc = campos[19];
                this.renegociacao = campos[20];
                this.anuidade_manha = campos[21];
                this.anuidade_tarde = campos[22];
                this.anuidade_noite = campos[23];
                this.anuidade_4 = campos[24];
                this.anuidade_5 = campos[25];
                this.anuidade_6 = campos[26];
                this.anuidade_7 = campos[27];
                this.anuidade_8 = campos[28];
                this.cod_categoria = Integer.parseInt(campos[29]);
                this.centro_de_custo = Integer.parseInt(campos[30]);
                this.descricao_longa = campos[31];
                this.lacre = campos[32];
                this.ent_mes_exe_atu = campos[33];
                this.ent_atr_exe_atu = campos[34];
                this.ent_atr_exe_ant = campos[35];
                this.ent_ant_exe_atu = campos[36];
                this.ent_mes_mul_mor = campos[37];
                this.sai_mes_des = campos[38];
                this.pr1_data_tabela = campos[39];
                this.pr2_mais_30dias = campos[40];
                this.aliquota = campos[41];
                this.item_servico = campos[42];
                this.cod_tributacao = campos[43];
                this.contab_codigo = campos[44];
                this.mag_tributacao = campos[45];
                this.mag_codigo_ncm = campos[46];
                this.mag_aliquta_pis = campos[47];
                // Only the mag_* columns at indices 48 and 50 to 56 are parsed as integers; the
                // other mag_* columns stay text.
                this.mag_cst_pis = Integer.parseInt(campos[48]);
                this.mag_aliq_cofins = campos[49];
                this.mag_cst_cofins = Integer.parseInt(campos[50]);
                this.mag_natureza = Integer.parseInt(campos[51]);
                this.mag_cod_exc_ncm = Integer.parseInt(campos[52]);
                this.mag_tabela_a = Integer.parseInt(campos[53]);
                this.mag_tabela_b = Integer.parseInt(campos[54]);
                this.mag_csosn = Integer.parseInt(campos[55]);
                this.mag_cfop = Integer.parseInt(campos[56]);
                this.tributo_aprox = campos[57];
                }catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                // The key printed is whatever the three key fields held when parsing stopped. A
                // line that fails on its very first field therefore reports the previous line's
                // key.
                System.out.println(exception + " Escola:" + codigo_escola + " Ano:" + ano + " Evento:" + codigo_evento);
                continue;
                 }

                // The lookup only tests whether a row exists; the returned recnum is never read.
                // For school 7, year 5 and event 12 the text becomes "select recnum from eventdef
                // where codigo_escola =7 AND ano=5 AND codigo_evento=12".
                String cmd = "select recnum from eventdef where codigo_escola =" + codigo_escola + " AND ano=" + ano + " AND codigo_evento=" + codigo_evento;
                ResultSet res = stm.executeQuery(cmd);
               
                // next() is true when at least one row matches. The update below then changes
                // every row with that key, not just one.
                if (res.next()) {
                    // The SET list covers all 58 columns, including the three key columns, which
                    // are rewritten with the same values the WHERE clause matches on. The order of
                    // the ? markers fixes the indices used by the setX calls below.
                    String queryUpdate = "update eventdef set recnum=?, codigo_escola=?, ano=?, codigo_evento=?, descricao=?, codigo_grupo=?, serie_inicial=?, serie_final=?, agrupamento=?, cobra_multa=?, cobra_juros=?, controla_acesso=?, comportamento=?, ind_col_rat_mat=?, decl_imp_renda=?, ha_turmas=?, ha_notas=?, ha_prestacoes=?, gera_apos_venc=?, permite_alt_prc=?, renegociacao=?, anuidade_manha=?, anuidade_tarde=?, anuidade_noite=?, anuidade_4=?, anuidade_5=?, anuidade_6=?, anuidade_7=?, anuidade_8=?, cod_categoria=?, centro_de_custo=?, descricao_longa=?, lacre=?, ent_mes_exe_atu=?, ent_atr_exe_atu=?, ent_atr_exe_ant=?, ent_ant_exe_atu=?, ent_mes_mul_mor=?, sai_mes_des=?, pr1_data_tabela=?, pr2_mais_30dias=?, aliquota=?, item_servico=?, cod_tributacao=?, contab_codigo=?, mag_tributacao=?, mag_codigo_ncm=?, mag_aliquta_pis=?, mag_cst_pis=?, mag_aliq_cofins=?, mag_cst_cofins=?, mag_natureza=?, mag_cod_exc_ncm=?, mag_tabela_a=?, mag_tabela_b=?, mag_csosn=?, mag_cfop=?, tributo_aprox=? where codigo_escola =" + codigo_escola + " AND ano=" + ano + " AND codigo_evento=" + codigo_evento;

                    // Each line prepares a new statement, and try-with-resources closes it. A
                    // failing update only prints its stack trace, and the loop continues with the
                    // next line.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        // Parameter indices run from 1 to 58 in the order of the SET list.
                        // Inserting or removing a column here requires renumbering every later
                        // index, both in this block and in the insert block.
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, codigo_evento);
                        pstmt.setString(5, descricao);
                        pstmt.setInt(6, codigo_grupo);
                        pstmt.setInt(7, serie_inicial);
                        pstmt.setInt(8, serie_final);
                        pstmt.setInt(9, agrupamento);
                        pstmt.setString(10, cobra_multa);
                        pstmt.setString(11, cobra_juros);
                        pstmt.setString(12, controla_acesso);
                        pstmt.setString(13, comportamento);
                        pstmt.setString(14, ind_col_rat_mat);
                        pstmt.setString(15, decl_imp_renda);
                        pstmt.setString(16, ha_turmas);
                        pstmt.setString(17, ha_notas);
                        pstmt.setString(18, ha_prestacoes);
                        pstmt.setString(19, gera_apos_venc);
                        pstmt.setString(20, permite_alt_prc);
                        pstmt.setString(21, renegociacao);
                        pstmt.setString(22, anuidade_manha);
                        pstmt.setString(23, anuidade_tarde);
                        pstmt.setString(24, anuidade_noite);
                        pstmt.setString(25, anuidade_4);
                        pstmt.setString(26, anuidade_5);
                        pstmt.setString(27, anuidade_6);
                        pstmt.setString(28, anuidade_7);
                        pstmt.setString(29, anuidade_8);
                        pstmt.setInt(30, cod_categoria);
                        pstmt.setInt(31, centro_de_custo);
                        pstmt.setString(32, descricao_longa);
                        pstmt.setString(33, lacre);
                        pstmt.setString(34, ent_mes_exe_atu);
                        pstmt.setString(35, ent_atr_exe_atu);
                        pstmt.setString(36, ent_atr_exe_ant);
                        pstmt.setString(37, ent_ant_exe_atu);
                        pstmt.setString(38, ent_mes_mul_mor);
                        pstmt.setString(39, sai_mes_des);
                        pstmt.setString(40, pr1_data_tabela);
                        pstmt.setString(41, pr2_mais_30dias);
                        pstmt.setString(42, aliquota);
                        pstmt.setString(43, item_servico);
                        pstmt.setString(44, cod_tributacao);
                        pstmt.setString(45, contab_codigo);
                        pstmt.setString(46, mag_tributacao);
                        pstmt.setString(47, mag_codigo_ncm);
                        pstmt.setString(48, mag_aliquta_pis);
                        pstmt.setInt(49, mag_cst_pis);
                        pstmt.setString(50, mag_aliq_cofins);
                        pstmt.setInt(51, mag_cst_cofins);
                        pstmt.setInt(52, mag_natureza);
                        pstmt.setInt(53, mag_cod_exc_ncm);
                        pstmt.setInt(54, mag_tabela_a);
                        pstmt.setInt(55, mag_tabela_b);
                        pstmt.setInt(56, mag_csosn);
                        pstmt.setInt(57, mag_cfop);
                        pstmt.setString(58, tributo_aprox);
                        pstmt.executeUpdate();
                        // The counter rises whenever executeUpdate returns without an exception,
                        // even if the update affected zero rows.
                        atualizados++;
                        // The carriage return with no newline moves the cursor back, so each count
                        // overwrites the previous one on the same terminal line.
                        System.out.print("EventDef(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The lookup's result set is closed before the insert runs on the same
                    // connection.
                    res.close();
                    // The column list and its order match the update's SET list, so the parameter
                    // indices are the same in both branches. There are exactly 58 placeholders,
                    // one per column.
                    String queryInsert = "insert into eventdef (recnum,codigo_escola,ano,codigo_evento,descricao, codigo_grupo,serie_inicial,serie_final,agrupamento, cobra_multa, cobra_juros, controla_acesso, comportamento, ind_col_rat_mat, decl_imp_renda, ha_turmas, ha_notas, ha_prestacoes, gera_apos_venc, permite_alt_prc, renegociacao, anuidade_manha, anuidade_tarde, anuidade_noite, anuidade_4, anuidade_5, anuidade_6, anuidade_7, anuidade_8, cod_categoria, centro_de_custo, descricao_longa, lacre, ent_mes_exe_atu, ent_atr_exe_atu, ent_atr_exe_ant, ent_ant_exe_atu, ent_mes_mul_mor, sai_mes_des, pr1_data_tabela, pr2_mais_30dias, aliquota, item_servico, cod_tributacao, contab_codigo, mag_tributacao, mag_codigo_ncm, mag_aliquta_pis, mag_cst_pis, mag_aliq_cofins, mag_cst_cofins, mag_natureza, mag_cod_exc_ncm, mag_tabela_a, mag_tabela_b, mag_csosn, mag_cfop, tributo_aprox)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo_escola);
                        pstmt.setInt(3, ano);
                        pstmt.setInt(4, codigo_evento);
                        pstmt.setString(5, descricao);
                        pstmt.setInt(6, codigo_grupo);
                        pstmt.setInt(7, serie_inicial);
                        pstmt.setInt(8, serie_final);
                        pstmt.setInt(9, agrupamento);
                        pstmt.setString(10, cobra_multa);
                        pstmt.setString(11, cobra_juros);
                        pstmt.setString(12, controla_acesso);
                        pstmt.setString(13, comportamento);
                        pstmt.setString(14, ind_col_rat_mat);
                        pstmt.setString(15, decl_imp_renda);
                        pstmt.setString(16, ha_turmas);
                        pstmt.setString(17, ha_notas);
                        pstmt.setString(18, ha_prestacoes);
                        pstmt.setString(19, gera_apos_venc);
                        pstmt.setString(20, permite_alt_prc);
                        pstmt.setString(21, renegociacao);
                        pstmt.setString(22, anuidade_manha);
                        pstmt.setString(23, anuidade_tarde);
                        pstmt.setString(24, anuidade_noite);
                        pstmt.setString(25, anuidade_4);
                        pstmt.setString(26, anuidade_5);
                        pstmt.setString(27, anuidade_6);
                        pstmt.setString(28, anuidade_7);
                        pstmt.setString(29, anuidade_8);
                        pstmt.setInt(30, cod_categoria);
                        pstmt.setInt(31, centro_de_custo);
                        pstmt.setString(32, descricao_longa);
                        pstmt.setString(33, lacre);
                        pstmt.setString(34, ent_mes_exe_atu);
                        pstmt.setString(35, ent_atr_exe_atu);
                        pstmt.setString(36, ent_atr_exe_ant);
                        pstmt.setString(37, ent_ant_exe_atu);
                        pstmt.setString(38, ent_mes_mul_mor);
                        pstmt.setString(39, sai_mes_des);
                        pstmt.setString(40, pr1_data_tabela);
                        pstmt.setString(41, pr2_mais_30dias);
                        pstmt.setString(42, aliquota);
                        pstmt.setString(43, item_servico);
                        pstmt.setString(44, cod_tributacao);
                        pstmt.setString(45, contab_codigo);
                        pstmt.setString(46, mag_tributacao);
                        pstmt.setString(47, mag_codigo_ncm);
                        pstmt.setString(48, mag_aliquta_pis);
                        pstmt.setInt(49, mag_cst_pis);
                        pstmt.setString(50, mag_aliq_cofins);
                        pstmt.setInt(51, mag_cst_cofins);
                        pstmt.setInt(52, mag_natureza);
                        pstmt.setInt(53, mag_cod_exc_ncm);
                        pstmt.setInt(54, mag_tabela_a);
                        pstmt.setInt(55, mag_tabela_b);
                        pstmt.setInt(56, mag_csosn);
                        pstmt.setInt(57, mag_cfop);
                        pstmt.setString(58, tributo_aprox);

                        // As with the update, an insert counts as done when execute returns
                        // without an exception. A failure such as a duplicate key is printed and
                        // skipped.
                        pstmt.execute();
                        inclusos++;
                        System.out.print("EventDef(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            con.close();

        } catch (SQLException ex) {
            // An SQLException that escapes the per-row handlers, such as a failed connection or a
            // failed lookup query, ends the loop for all remaining lines and the method, keeping
            // the file.
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
        // Reading errors are printed rather than propagated, so the code below still runs after a
        // partial import.
        System.out.println(ex);
        }
        
        // The file is deleted unless an SQL error returned above. delete() returns false, with
        // nothing printed, when the file is missing or cannot be removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
           System.out.println(fileTxt.getName() + " foi deletado!");
        }
        
        // The totals count only successful statements; lines whose insert or update threw an
        // exception are not counted.
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
       
     /**
      * Deletes, for each line of FILENAME, every eventdef row matching the school code, year and
      * event code in that line's first three fields. Parse errors are not caught here, so a bad
      * line propagates NumberFormatException or ArrayIndexOutOfBoundsException out of the method,
      * and the file is then left in place.
      */
     public void deletarEventDef(String FILENAME) throws IOException {
         
        int atualizados = 0;
        String linha;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    // Only indices 0 to 2 are read, in the order school, year, event; any further
                    // fields on the line are ignored.
                    this.codigo_escola = Integer.parseInt(campos[0]);
                    this.ano = Integer.parseInt(campos[1]);
                    this.codigo_evento = Integer.parseInt(campos[2]);

                    // The existence check lets the method count and report only keys that are
                    // actually present; a key with no row is skipped silently.
                    String cmd = "select recnum from eventdef where codigo_escola =" + codigo_escola + " AND ano=" + ano + " AND codigo_evento=" + codigo_evento;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        // The delete removes every row with this key. The statement has no
                        // parameters, so it is prepared only to be executed once.
                        String queryDelete = "delete from eventdef where codigo_escola =" + codigo_escola + " AND ano=" + ano + " AND codigo_evento=" + codigo_evento;

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            // The counter rises after execute returns without an exception, but
                            // its total is never printed.
                            atualizados++;
                            System.out.println("\r Escola:" + codigo_escola + " Ano:" + ano + " Evento:" + codigo_evento + " Evento:" + descricao + " Prestacao:" + codigo_grupo + " excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }
                }
                con.close();
            } catch (SQLException ex) {
                // An SQLException from the connection or from a lookup stops the remaining lines,
                // and the file is still deleted afterwards.
                ex.printStackTrace();
            }
        }
        
        // The file is removed after a normal finish or an SQL failure, but not after a parse
        // exception, which leaves the method before this point.
        File fileTxt = new File(FILENAME);
        
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        
    }  
       
}
