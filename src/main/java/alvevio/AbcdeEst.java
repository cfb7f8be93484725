/*
 * Loads per-question answer statistics from a text file into the abcdeest table, or removes the
 * matching rows, one line at a time. Each line is split on the literal separator "},{" and its
 * fields are copied into the instance fields. Those fields are the shared state read by
 * definirChave and by every SQL statement. Saving looks up the nine-column key and then updates
 * the row it finds or inserts a new one. Deleting looks up the key and deletes only when a row is
 * found. Both methods delete the input file afterwards if execution reaches that step.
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

/**
 * Every parsed line overwrites the same instance fields, so two calls running at once on one
 * object would mix their values.
 */
public class AbcdeEst {

    /**
     * Parsed from the first field and written by update and insert, but never part of the key used
     * to find a row.
     */
    private int recnum;

    private int codigo_escola;

    private int ano;

    private int grau_serie;

    private String turno;

    private int turma;

    private String etapa;

    private int prova;

    private String gabarito;

    private int questao;

    private String resposta_certa;

    private int qtd_a;

    private int qtd_b;

    private int qtd_c;

    private int qtd_d;

    private int qtd_e;

    private int qtd_brancas;

    private int qtd_multiplas;

    private int qtd_total;

    /**
     * Percentages are kept as the raw text of fields 19 to 25 and bound with setString, so no
     * numeric parsing or rounding happens here.
     */
    private String pct_a;

    private String pct_b;

    private String pct_c;

    private String pct_d;

    private String pct_e;

    private String pct_brancas;

    private String pct_multiplas;

    // Preenche os nove parâmetros da chave do registro a partir da posição inicio + 1
    private void definirChave(PreparedStatement pstmt, int inicio) throws SQLException {
        // With inicio 0 the key fills parameters 1 to 9, as the SELECT and DELETE expect. With
        // inicio 26 it fills 27 to 35, after the 26 SET values of the update.
        pstmt.setInt(inicio + 1, this.codigo_escola);
        pstmt.setInt(inicio + 2, this.ano);
        pstmt.setInt(inicio + 3, this.grau_serie);
        pstmt.setString(inicio + 4, this.turno);
        pstmt.setInt(inicio + 5, this.turma);
        pstmt.setString(inicio + 6, this.etapa);
        pstmt.setInt(inicio + 7, this.prova);
        pstmt.setString(inicio + 8, this.gabarito);
        pstmt.setInt(inicio + 9, this.questao);
    }

    /**
     * Reads the file as ISO-8859-1 and upserts one row per line, printing running counts and then
     * final totals. An SQL error in an update or insert is printed and the loop goes on. An error
     * from the key lookup or the connection leaves the loop through the outer catch, which prints
     * it and returns, keeping the file. A failure opening the file is printed, and the method
     * still tries to delete the file and print the totals.
     */
    public void salvarAbcdeEst(String FILENAME) throws IOException {

        // Per-call counters, reported both as progress and in the final summary.
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // The lookup is prepared once before the loop and only rebound for each line through
            // definirChave.
            String cmd = "SELECT recnum FROM abcdeest WHERE codigo_escola =? AND ano=? AND grau_serie=? AND turno=? AND turma=? AND etapa=? AND prova=? AND gabarito=? AND questao=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {

                    // The separator is quoted so its braces are matched literally. The limit -1
                    // keeps trailing empty fields, so "1},{2},{" gives the three fields "1", "2"
                    // and "".
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    // Indexes 0 to 25 map in order onto the 26 columns. A line with fewer fields
                    // throws ArrayIndexOutOfBoundsException at the first missing index.
                    this.recnum = Integer.parseInt(campos[0]);
                    this.codigo_escola = Integer.parseInt(campos[1]);
                    this.ano = Integer.parseInt(campos[2]);
                    this.grau_serie = Integer.parseInt(campos[3]);
                    this.turno = campos[4];
                    this.turma = Integer.parseInt(campos[5]);
                    this.etapa = campos[6];
                    this.prova = Integer.parseInt(campos[7]);
                    this.gabarito = campos[8];
                    this.questao = Integer.parseInt(campos[9]);
                    this.resposta_certa = campos[10];
                    this.qtd_a = Integer.parseInt(campos[11]);
                    this.qtd_b = Integer.parseInt(campos[12]);
                    this.qtd_c = Integer.parseInt(campos[13]);
                    this.qtd_d = Integer.parseInt(campos[14]);
                    this.qtd_e = Integer.parseInt(campos[15]);
                    this.qtd_brancas = Integer.parseInt(campos[16]);
                    this.qtd_multiplas = Integer.parseInt(campos[17]);
                    this.qtd_total = Integer.parseInt(campos[18]);
                    this.pct_a = campos[19];
                    this.pct_b = campos[20];
                    this.pct_c = campos[21];
                    this.pct_d = campos[22];
                    this.pct_e = campos[23];
                    this.pct_brancas = campos[24];
                    this.pct_multiplas = campos[25];

                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Matricula:" + codigo_escola + " Escola:" + ano + " Ano:"
                            + grau_serie + " GS:" + turno + " Turno:" + turma + " Turma:" + etapa + " Etapa:" + prova
                            + " Prova:" + gabarito + " Ord_Disc:" + questao);
                    continue;
                }

                // Binds the key into parameters 1 to 9 of the shared lookup statement.
                definirChave(stm, 0);

                ResultSet res = stm.executeQuery();

                // Any row found for the key means an update, and no row means an insert, so the
                // nine key columns alone decide whether a line is new.
                if (res.next()) {

                    // The SET list writes all 26 columns, rewriting the key columns with their own
                    // values. The WHERE repeats the key as parameters 27 to 35.
                    String queryUpdate = "update abcdeest set recnum=?, codigo_escola=?, ano=?, grau_serie=?, turno=?, turma=?, etapa=?, prova=?, gabarito=?, questao=?, resposta_certa=?, qtd_a=?, qtd_b=?, qtd_c=?, qtd_d=?, qtd_e=?, qtd_brancas=?, qtd_multiplas=?, qtd_total=?, pct_a=?, pct_b=?, pct_c=?, pct_d=?, pct_e=?, pct_brancas=?, pct_multiplas=? WHERE codigo_escola =? AND ano=? AND grau_serie=? AND turno=? AND turma=? AND etapa=? AND prova=? AND gabarito=? AND questao=?";

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.codigo_escola);
                        pstmt.setInt(3, this.ano);
                        pstmt.setInt(4, this.grau_serie);
                        pstmt.setString(5, this.turno);
                        pstmt.setInt(6, this.turma);
                        pstmt.setString(7, this.etapa);
                        pstmt.setInt(8, this.prova);
                        pstmt.setString(9, this.gabarito);
                        pstmt.setInt(10, this.questao);
                        pstmt.setString(11, this.resposta_certa);
                        pstmt.setInt(12, this.qtd_a);
                        pstmt.setInt(13, this.qtd_b);
                        pstmt.setInt(14, this.qtd_c);
                        pstmt.setInt(15, this.qtd_d);
                        pstmt.setInt(16, this.qtd_e);
                        pstmt.setInt(17, this.qtd_brancas);
                        pstmt.setInt(18, this.qtd_multiplas);
                        pstmt.setInt(19, this.qtd_total);
                        pstmt.setString(20, this.pct_a);
                        pstmt.setString(21, this.pct_b);
                        pstmt.setString(22, this.pct_c);
                        pstmt.setString(23, this.pct_d);
                        pstmt.setString(24, this.pct_e);
                        pstmt.setString(25, this.pct_brancas);
                        pstmt.setString(26, this.pct_multiplas);
                        // An offset of 26 puts codigo_escola at parameter 27 and questao at 35, in
                        // the same order as the WHERE clause.
                        definirChave(pstmt, 26);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return moves back to the start of the line, so each new
                        // count overwrites the previous one on the console.
                        System.out.print("AbcdeEst(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Closes the lookup result before the insert, since no row was found for this
                    // key.
                    res.close();

                    // Lists the 26 columns in the same order as the update's SET, so parameters 1
                    // to 26 are bound the same way in both branches.
                    String queryInsert = "insert into abcdeest (recnum,codigo_escola,ano,grau_serie,turno, turma,etapa,prova, gabarito, questao, resposta_certa, qtd_a, qtd_b, qtd_c, qtd_d, qtd_e, qtd_brancas, qtd_multiplas, qtd_total, pct_a, pct_b,pct_c,pct_d,pct_e,pct_brancas,pct_multiplas) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.codigo_escola);
                        pstmt.setInt(3, this.ano);
                        pstmt.setInt(4, this.grau_serie);
                        pstmt.setString(5, this.turno);
                        pstmt.setInt(6, this.turma);
                        pstmt.setString(7, this.etapa);
                        pstmt.setInt(8, this.prova);
                        pstmt.setString(9, this.gabarito);
                        pstmt.setInt(10, this.questao);
                        pstmt.setString(11, this.resposta_certa);
                        pstmt.setInt(12, this.qtd_a);
                        pstmt.setInt(13, this.qtd_b);
                        pstmt.setInt(14, this.qtd_c);
                        pstmt.setInt(15, this.qtd_d);
                        pstmt.setInt(16, this.qtd_e);
                        pstmt.setInt(17, this.qtd_brancas);
                        pstmt.setInt(18, this.qtd_multiplas);
                        pstmt.setInt(19, this.qtd_total);
                        pstmt.setString(20, this.pct_a);
                        pstmt.setString(21, this.pct_b);
                        pstmt.setString(22, this.pct_c);
                        pstmt.setString(23, this.pct_d);
                        pstmt.setString(24, this.pct_e);
                        pstmt.setString(25, this.pct_brancas);
                        pstmt.setString(26, this.pct_multiplas);

                        // An insert that fails, for example on a constraint, goes to the catch
                        // below and is not counted.
                        pstmt.execute();
                        inclusos++;
                        System.out.print("AbcdeEst(s) cadastrado(s):" + inclusos + "\r");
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
        } catch (IOException ex) {
            System.out.println(ex);
        }

        // Runs even after an error was caught and printed above. A false return from delete, such
        // as for a file that never opened, prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        // Totals count only statements that ran without an exception.
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Reads the same line format but uses only the first ten fields, and deletes only when the
     * lookup finds the key. Parse errors are not caught here, so a bad line leaves the method with
     * an exception and the file is kept. An SQL error in one delete is printed and the loop
     * continues.
     */
    public void deletarAbcdeEst(String FILENAME) throws IOException {

        // Counts deleted keys, not updates.
        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select recnum from abcdeest WHERE codigo_escola =? AND ano=? AND grau_serie=? AND turno=? AND turma=? AND etapa=? AND prova=? AND gabarito=? AND questao=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {

                    // Fields after index 9 are ignored, so full save-format lines are accepted as
                    // they are.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    // Parsed but used by neither the lookup nor the delete.
                    this.recnum = Integer.parseInt(campos[0]);
                    this.codigo_escola = Integer.parseInt(campos[1]);
                    this.ano = Integer.parseInt(campos[2]);
                    this.grau_serie = Integer.parseInt(campos[3]);
                    this.turno = campos[4];
                    this.turma = Integer.parseInt(campos[5]);
                    this.etapa = campos[6];
                    this.prova = Integer.parseInt(campos[7]);
                    this.gabarito = campos[8];
                    this.questao = Integer.parseInt(campos[9]);

                    definirChave(stm, 0);

                    ResultSet res = stm.executeQuery();

                    if (res.next()) {

                        // Removes every row that has this key, which may be more than one row.
                        String queryDelete = "delete from abcdeest WHERE codigo_escola =? AND ano=? AND grau_serie=? AND turno=? AND turma=? AND etapa=? AND prova=? AND gabarito=? AND questao=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            definirChave(pstmt, 0);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Matricula:" + codigo_escola + " Escola:" + ano + " Ano:" + grau_serie
                                    + " GS:" + turno + " Turno:" + turma + " Turma:" + etapa + " Etapa:" + prova
                                    + " Prova:" + gabarito + " Ord_Disc:" + questao + " excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // An SQLException from the connection or a lookup ends the loop and is caught just
                // below. After that, file deletion is still attempted.
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        // Reached only if no IOException or unchecked parse exception left the outer try.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }

}
