/*
 * Loads records from an ISO-8859-1 text file into the abcdedis table, or removes them, keyed on
 * the pair definicao and ord_disciplina. Each line is split on the literal "},{" and parsed into
 * the instance fields, which hold only the current line's values. salvarAbcdeDis looks up the pair
 * and then updates or inserts, while deletarAbcdeDis deletes the matching rows. Each method gets
 * its own connection from ConexaoMySQLProperties and deletes the input file when done.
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

public class AbcdeDis {
    // Campos da tabela
    private int recnum;
    private int definicao;
    /**
     * Forms the key together with definicao: definicao 12 with ord_disciplina 1 and definicao 12
     * with ord_disciplina 2 are separate rows, and a row matches only when both values are equal.
     */
    private int ord_disciplina;
    private int codigo_escola;
    private int ano;
        private int cod_disciplina;
        private int coluna_inicial;
        private int coluna_final;
            /**
             * Kept as text and bound with setString, so its content is not checked when the line
             * is parsed.
             */
            private String pct_dissertativ;
            private String disc_eh_lingua;
            private String nome_disciplina;
            /**
             * Parsed from field 11, the last one. A line ending in "},{" leaves it empty, so
             * Integer.parseInt fails and the whole line is skipped.
             */
            private int nota_maxima;

    /**
     * Upserts one row per well-formed line and counts inserts and updates. A line needs at least
     * 12 fields, with integers at indexes 0 to 7 and 11. Otherwise it is reported and skipped. A
     * failure to open the file or connection, a read error or a failing lookup ends the loop; it
     * is printed, and the file is still deleted and the totals printed.
     */
    public void salvarAbcdeDis(String FILENAME) throws IOException {
        int atualizados = 0; // Qtd de atualizacoes
        int inclusos = 0; // Qtd de novas inclusoes

        // The connection is declared after the reader, so it is closed before the reader.
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
             Connection con = ConexaoMySQLProperties.getConnection()) {
            // Preparando execucao da Query de verificacao da existencia dos registros
            Statement stm = con.createStatement();

            String linha;
            while ((linha = myBuffer.readLine()) != null) { // "readLine()" != null enquanto houver linhas a ler
                // The limit of -1 keeps empty fields at the end of the line, so field positions
                // stay fixed even when trailing text fields are blank. Fields past index 11 are
                // ignored.
                try {
                    /*
                    Separando as linhas (Campos) do arquivo...
                    O separador "},{" eh tratado literalmente via Pattern.quote.
                    */
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    // Salvando campos em variaveis:
                    recnum = Integer.parseInt(campos[0]);
                    definicao = Integer.parseInt(campos[1]);
                    ord_disciplina = Integer.parseInt(campos[2]);
                    codigo_escola = Integer.parseInt(campos[3]);
                    ano = Integer.parseInt(campos[4]);
                    cod_disciplina = Integer.parseInt(campos[5]);
                    coluna_inicial = Integer.parseInt(campos[6]);
                    coluna_final = Integer.parseInt(campos[7]);
                    pct_dissertativ = (campos[8]);
                    disc_eh_lingua = (campos[9]);
                    nome_disciplina = (campos[10]);
                    nota_maxima = Integer.parseInt(campos[11]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // The printed key values are those left by the last successful parses. If the
                    // failure comes before field 2, ord_disciplina still holds the previous line's
                    // value, or 0 on the first line.
                    System.out.println(exception + " Definição:" + definicao + " Ord_Disciplina:" + ord_disciplina);
                    continue;
                }
                /*
                Verificando se o registro ja consta no Banco de dados:
                Criando o registro se ainda nao houver. Atualizando em caso contrario.
                 */

                String cmd = "SELECT recnum FROM abcdedis WHERE definicao =" + definicao + " AND ord_disciplina="+ ord_disciplina;
                // Both key columns must match. Zero rows leads to an insert, and one or more rows
                // leads to an update of all rows with this pair.
                ResultSet res = stm.executeQuery(cmd);

                // Atualizando o registro se jah houver um no Banco de Dados...
                if (res.next()) {
                    // The pair is written into the WHERE text, while all twelve columns, the key
                    // columns included, are bound as parameters 1 to 12.
                    String queryUpdate = "update abcdedis set " +
                            "recnum=?, definicao=?, ord_disciplina=?, codigo_escola=?, ano=?, cod_disciplina=?, coluna_inicial=?, coluna_final=?, pct_dissertativ=?, disc_eh_lingua=?, nome_disciplina=?, nota_maxima=? "
                            + "WHERE definicao =" + definicao + " AND ord_disciplina="+ ord_disciplina;
                    // A failed update is printed and not counted, and processing moves on to the
                    // next line.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        /*
                        Atualizando dados do abcdedis:
                         */
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, definicao);
                        pstmt.setInt(3, ord_disciplina);
                        pstmt.setInt(4, codigo_escola);
                        pstmt.setInt(5, ano);
                        pstmt.setInt(6, cod_disciplina);
                        pstmt.setInt(7, coluna_inicial);
                        pstmt.setInt(8, coluna_final);
                        pstmt.setString(9, pct_dissertativ);
                        pstmt.setString(10, disc_eh_lingua);
                        pstmt.setString(11, nome_disciplina);
                        pstmt.setInt(12, nota_maxima);

                        /*
                        Executando a atualizacao do abcdedis:
                        */
                        pstmt.executeUpdate();
                        atualizados++;
                        // The "\r" keeps the running count on one console line.
                        System.out.print("AbcdeDis(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // Registro ausente no bd
                } else {
                    res.close();
                    /*
                    Cadastrando o registro no banco de dados:
                     */
                    String queryInsert = "insert into abcdedis " +
                            "(recnum,definicao,ord_disciplina,codigo_escola,ano, cod_disciplina,coluna_inicial,coluna_final, pct_dissertativ, disc_eh_lingua, nome_disciplina, nota_maxima) values " +
                            "(?,?,?,?,?,?,?,?,?,?,?,?)";
                    // A failed insert, for example one rejected by a table constraint, is printed,
                    // not counted, and does not stop the remaining lines.
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        /*
                        Inserindo dados do registro:
                         */
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, definicao);
                        pstmt.setInt(3, ord_disciplina);
                        pstmt.setInt(4, codigo_escola);
                        pstmt.setInt(5, ano);
                        pstmt.setInt(6, cod_disciplina);
                        pstmt.setInt(7, coluna_inicial);
                        pstmt.setInt(8, coluna_final);
                        pstmt.setString(9, pct_dissertativ);
                        pstmt.setString(10, disc_eh_lingua);
                        pstmt.setString(11, nome_disciplina);
                        pstmt.setInt(12, nota_maxima);

                        /*
                        Executando cadastro do registro:
                        */
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AbcdeDis(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            System.out.println(ex);
        }

        /*
        Excluindo o arquivo
        */
        File fileTxt = new File(FILENAME);
        // Deletion happens after both catch blocks, so a run that stopped early still removes the
        // file. If delete returns false, only the message is skipped.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Reads the same format but uses only fields 0 to 2, deleting the rows whose definicao and
     * ord_disciplina both match. A line with fewer than three fields or non-numeric text throws
     * out of the method, and read errors also propagate; in both cases the file is not deleted. A
     * SQLException is printed, and the file is deleted afterwards.
     */
    public void deletarAbcdeDis(String FILENAME) throws IOException {
        /*
        Variaveis de suporte:
        */
        int atualizados = 0; // Qtd de exclusoes

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // Preparando execucao da Query de verificacao da existencia dos registros
                Statement stm = con.createStatement();

                String linha;
                // "readLine()" != null enquanto houver linhas a ler
                while ((linha = myBuffer.readLine()) != null) {

                    /*
                    Separando as linhas (Campos) do arquivo...
                    */
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    // Salvando campos em variaveis:
                    recnum = Integer.parseInt(campos[0]);
                    definicao = Integer.parseInt(campos[1]);
                    // This second key value is required here; a line with only definicao throws at
                    // this point.
                    ord_disciplina = Integer.parseInt(campos[2]);

                    /*
                    Verificando se a Definicao ja consta no Banco de dados:
                    Excluindo o registro em caso afirmativo.
                    */
                    String cmd = "select recnum from abcdedis WHERE definicao =" + definicao + " AND ord_disciplina="+ ord_disciplina;
                    ResultSet res = stm.executeQuery(cmd);
                    // Only pairs present in the table lead to a delete, and pairs that are absent
                    // are passed over silently.
                    if (res.next()) {
                        String queryDelete = "delete from abcdedis WHERE definicao =" + definicao + " AND ord_disciplina="+ ord_disciplina;

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            /*
                            Executando a exclusao do abcdedis:
                            */
                            pstmt.execute();
                            // Counts lines that caused a delete, not rows removed, and this total
                            // is not printed at the end.
                            atualizados++;
                            System.out.println("\r Definição:" + definicao + " Ordem:" + ord_disciplina + " excluída");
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
        Excluindo o arquivo
        */
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
