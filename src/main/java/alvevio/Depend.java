/*
 * Synchronises the depend table with a text export and removes rows named by a second export.
 * salvarDepend reads ISO-8859-1 lines, splits each on the literal "},{" into five integers, and
 * looks the row up by matricula, codigo_escola, ano and cod_disciplina. It then updates the
 * matching row or inserts a new one. deletarDepend reads recnum and the four key columns from
 * each line and deletes matching rows. Both methods share the instance fields as per-line scratch
 * state and try to delete the input file at the end.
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

public class Depend {
    /**
     * These fields hold only the current line and are overwritten for each record, so one object
     * should not run two imports at the same time.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int cod_disciplina;

    /**
     * The reader and the connection close through try-with-resources. SQL and I/O errors are
     * caught and printed, so file deletion and the summary counts always run.
     */
    public void salvarDepend(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection();) {
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // The -1 limit keeps trailing empty fields. "7},{100},{3},{2024},{" gives five
                    // elements, and the empty fifth one makes parseInt throw.
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(dados[0]);
                    this.matricula = Integer.parseInt(dados[1]);
                    this.codigo_escola = Integer.parseInt(dados[2]);
                    this.ano = Integer.parseInt(dados[3]);
                    this.cod_disciplina = Integer.parseInt(dados[4]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Grupo:" + this.matricula);
                    continue;
                }
                // The four columns in the WHERE clause act as the composite key; recnum is not
                // part of it.
                String cmd = "SELECT recnum FROM depend WHERE matricula =" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano + " AND cod_disciplina=" + this.cod_disciplina;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // The four key columns are set back to the values they were matched on, so the
                    // update in effect changes only recnum.
                    String queryUpdate = "update depend set recnum=?, matricula=?, codigo_escola=?, ano=?, cod_disciplina=? WHERE matricula =" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano + " AND cod_disciplina=" + this.cod_disciplina;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.codigo_escola);
                        pstmt.setInt(4, this.ano);
                        pstmt.setInt(5, this.cod_disciplina);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("Depend(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // In the update branch res stays open until stm runs the next query, which
                    // closes it under JDBC rules.
                    res.close();
                    String queryInsert = "insert into depend (recnum,matricula,codigo_escola,ano,cod_disciplina) values (?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.codigo_escola);
                        pstmt.setInt(4, this.ano);
                        pstmt.setInt(5, this.cod_disciplina);
                        pstmt.execute();
                        inclusos++;
                        // The trailing \r keeps the running count on one console line.
                        System.out.print("Depend(s) cadastrado(s):" + inclusos + "\r");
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
        // This runs even after a caught error, so a partly imported file is still removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Each line supplies recnum, matricula, codigo_escola, ano and cod_disciplina, in that order.
     * A NumberFormatException or an
     * IOException on opening leaves the method and skips the file deletion.
     */
    public void deletarDepend(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(dados[0]);
                    this.matricula = Integer.parseInt(dados[1]);
                    this.codigo_escola = Integer.parseInt(dados[2]);
                    this.ano = Integer.parseInt(dados[3]);
                    this.cod_disciplina = Integer.parseInt(dados[4]);
                    // The lookup only decides whether the delete runs; the delete repeats the same
                    // WHERE clause.
                    String cmd = "select recnum from depend WHERE matricula =" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano + " AND cod_disciplina=" + this.cod_disciplina;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        String queryDelete = "delete from depend WHERE matricula =" + this.matricula + " AND codigo_escola=" + this.codigo_escola + " AND ano=" + this.ano + " AND cod_disciplina=" + this.cod_disciplina;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            // Prints matricula, not recnum, as the identifier of the removed row.
                            System.out.println("\r Definição:" + this.matricula + " excluída");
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
