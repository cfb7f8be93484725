/*
 * Loads records from an ISO-8859-1 text file into the abcdecab table, or removes them, keyed on
 * definicao. Each line is split on the literal "},{" into fields that are parsed into the instance
 * fields, which hold only the current line's values. salvarAbcdeCab looks up definicao and then
 * either updates the matching rows or inserts a new one, while deletarAbcdeCab deletes the rows
 * whose definicao matches. Each method opens its own connection from ConexaoMySQLProperties and
 * deletes the input file at the end, so two concurrent calls on one instance would overwrite each
 * other's field values.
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

public class AbcdeCab {
    // Campos da tabela
    private int recnum;
    /**
     * Parsed from field 1 and used as the only match key, so two file lines with the same
     * definicao leave the later line's values in the table: the first inserts and the second
     * updates.
     */
    private int definicao;
    private int codigo_escola;
    private int ano;
    private int grau_serie;

    private String tipo_de_prova;
    private int qtd_questoes;

    private String tipo_gabarito;
    private String coluna_sge;
    private String met_calc_media;
    private String texto;

    /**
     * Upserts one row per well-formed line, counting inserts and updates separately. Lines with
     * fewer than 11 fields, or with non-numeric text in an integer position, are reported and
     * skipped. A failure to open the file or connection, a read error or a failing lookup query
     * ends the loop; it is printed rather than thrown, and the file is still deleted and the
     * counts printed.
     */
    public void salvarAbcdeCab(String FILENAME) throws IOException {
        int atualizados = 0; // Qtd de atualizacoes
        int inclusos = 0; // Qtd de novas inclusoes

        // Both resources are closed by this try, the connection first, because try-with-resources
        // closes in reverse order of declaration.
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // Preparando execucao da Query de verificacao da existencia dos registros
            Statement stm = con.createStatement();

            String linha;
            while ((linha = myBuffer.readLine()) != null) { // "readLine()" != null enquanto houver linhas a ler
                // The limit of -1 keeps trailing empty fields:
                // "5},{12},{3},{1},{7},{A},{20},{B},{C},{D},{" yields 11 fields with an empty
                // texto instead of 10. Any fields beyond index 10 are ignored.
                try {
                    /*
                    Separando as linhas (Campos) do arquivo...
                    O separador "},{" eh tratado literalmente via Pattern.quote.
                    */
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    // Salvando campos em variaveis:
                    recnum = Integer.parseInt(campos[0]);
                    definicao = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    ano = Integer.parseInt(campos[3]);
                    grau_serie = Integer.parseInt(campos[4]);
                    tipo_de_prova = (campos[5]);
                    qtd_questoes = Integer.parseInt(campos[6]);
                    tipo_gabarito = (campos[7]);
                    coluna_sge = (campos[8]);
                    met_calc_media = (campos[9]);
                    texto = (campos[10]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // definicao here is whatever the last successful parse left. It is this line's
                    // value if the failure came after field 1, and otherwise the previous line's
                    // value, or 0 if no earlier line reached that point.
                    System.out.println(exception + " Definição:" + definicao);
                    continue;
                }
                /*
                Verificando se o AbcdeCab ja consta no Banco de dados:
                Criando o registro se ainda nao houver. Atualizando em caso contrario.
                 */

                String cmd = "SELECT recnum FROM abcdecab WHERE definicao =" + definicao;
                // Only whether a row comes back matters. No rows leads to the insert branch, and
                // one or more rows leads to an update that rewrites every row with this definicao.
                ResultSet res = stm.executeQuery(cmd);

                // Atualizando o registro se jah houver um no Banco de Dados...
                if (res.next()) {
                    // The key is written into the SQL text, while all eleven values, including
                    // definicao itself, are bound as parameters 1 to 11 in column order.
                    String queryUpdate = "update abcdecab set " +
                            "recnum=?, definicao=?, codigo_escola=?, ano=?, grau_serie=?, tipo_de_prova=?, qtd_questoes=?, tipo_gabarito=?, coluna_sge=?, met_calc_media=?, texto=? "
                            + "WHERE definicao =" + definicao;
                    // A SQLException from this update is printed and the line is not counted, and
                    // the loop continues with the next line.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        /*
                        Atualizando dados do registro:
                         */
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, definicao);
                        pstmt.setInt(3, codigo_escola);
                        pstmt.setInt(4, ano);
                        pstmt.setInt(5, grau_serie);
                        pstmt.setString(6, tipo_de_prova);
                        pstmt.setInt(7, qtd_questoes);
                        pstmt.setString(8, tipo_gabarito);
                        pstmt.setString(9, coluna_sge);
                        pstmt.setString(10, met_calc_media);
                        pstmt.setString(11, texto);

                        /*
                        Executando a atualizacao do abcdecab:
                        */
                        pstmt.executeUpdate();
                        atualizados++;
                        // The trailing "\r" returns the cursor, so each new count overwrites the
                        // previous one on the same console line.
                        System.out.print("AbcdeCab(s) atualizado(s):" + atualizados + "\r");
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
                    String queryInsert = "insert into abcdecab " +
                            "(recnum,definicao,codigo_escola,ano,grau_serie, tipo_de_prova,qtd_questoes,tipo_gabarito, coluna_sge, met_calc_media, texto) values " +
                            "(?,?,?,?,?,?,?,?,?,?,?)";
                    // As in the update branch, a failed insert is printed, not counted, and does
                    // not stop the remaining lines.
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        /*
                        Inserindo dados do registro:
                         */
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, definicao);
                        pstmt.setInt(3, codigo_escola);
                        pstmt.setInt(4, ano);
                        pstmt.setInt(5, grau_serie);
                        pstmt.setString(6, tipo_de_prova);
                        pstmt.setInt(7, qtd_questoes);
                        pstmt.setString(8, tipo_gabarito);
                        pstmt.setString(9, coluna_sge);
                        pstmt.setString(10, met_calc_media);
                        pstmt.setString(11, texto);

                        /*
                        Executando cadastro do registro:
                        */
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AbcdeCab(s) cadastrado(s):" + inclusos + "\r");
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
        // This runs after both catch blocks, so the file is removed even if some lines were
        // skipped or the loop stopped early. A false return only suppresses the message.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // The two totals count successful statements, so inserts plus updates can be fewer than
        // the number of lines read.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Reads the same file format but uses only fields 0 and 1, deleting every abcdecab row whose
     * definicao matches a line. Parse errors are not caught here: a line with fewer than two
     * fields or with non-numeric text throws out of the method before the file is deleted, as do
     * read errors. A SQLException is printed, and the file is then deleted anyway.
     */
    public void deletarAbcdeCab(String FILENAME) throws IOException {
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
                    // recnum must still parse as an integer even though only definicao decides
                    // which rows go.
                    definicao = Integer.parseInt(campos[1]);

                    /*
                    Verificando se a Definicao ja consta no Banco de dados:
                    Excluindo o registro em caso afirmativo.
                    */
                    String cmd = "select recnum from abcdecab WHERE definicao =" + definicao;
                    ResultSet res = stm.executeQuery(cmd);
                    // The lookup guards the delete, so a definicao absent from the table is passed
                    // over silently and not counted.
                    if (res.next()) {
                        String queryDelete = "delete from abcdecab WHERE definicao =" + definicao;

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            /*
                            Executando a exclusao do abcdecab:
                            */
                            pstmt.execute();
                            // This counts file lines that caused a delete, not table rows; one
                            // line can remove several rows that share the definicao.
                            atualizados++;
                            System.out.println("\r Definição:" + definicao + " excluída");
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
