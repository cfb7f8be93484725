/*
 * Maintains the colvagas table from text files of },{ separated lines read as ISO-8859-1, where a
 * row is identified by num_colonia, grau_serie, turno and turma. salvarColVagas inserts new keys
 * and refreshes vagas_ofertadas and vagas_usadas on existing ones. ColVagasUpdate only updates
 * existing keys but also sets ordem_de_uso, and deletarColVagas removes listed keys. Each method
 * prepares its key lookup once, rebinds it per line, keeps the current line in instance fields and
 * deletes the input file at the end.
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

public class Colvagas {

    private int num_colonia;
    private int grau_serie;
    private String turno;
    private int turma;
    private int vagas_ofertadas;
    private int vagas_usadas;
    private int ordem_de_uso;    

    /**
     * Lines need at least six fields, with the first, second, fourth, fifth and sixth numeric; a
     * seventh field is not read. Parse errors throw before the file is deleted, while SQL errors
     * are printed.
     */
    public void salvarColVagas(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {

            // Prepared once outside the loop, so each line only rebinds the four key parameters
            // instead of building a new query.
            String cmd = "select num_colonia from colvagas where num_colonia = ? and grau_serie = ? and turno = ? and turma = ?";

            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                // The -1 limit keeps trailing empty fields, so 1},{2},{ splits into 1, 2 and an
                // empty string.
                String[] campos = linha.split(Pattern.quote("},{"), -1);

                num_colonia      = Integer.parseInt(campos[0]);
                grau_serie       = Integer.parseInt(campos[1]);
                turno            = campos[2];
                turma            = Integer.parseInt(campos[3]);
                vagas_ofertadas  = Integer.parseInt(campos[4]);
                vagas_usadas     = Integer.parseInt(campos[5]);

                stm.setInt(1,    num_colonia);
                stm.setInt(2,    grau_serie);
                stm.setString(3, turno);
                stm.setInt(4,    turma);

                // Running stm again closes the previous result set under JDBC rules, which covers
                // the update branch where res is not closed explicitly.
                ResultSet res = stm.executeQuery();

                if (res.next()) {

                    // The key columns are set back to their own values, and the key is bound
                    // twice: positions 1 to 4 for SET and 7 to 10 for WHERE. ordem_de_uso is left
                    // untouched on this path.
                    String queryUpdate = "update colvagas set num_colonia=?, grau_serie=?, turno=?, turma=?, vagas_ofertadas=?, vagas_usadas=? where num_colonia = ? and grau_serie = ? and turno = ? and turma = ?";

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                        pstmt.setInt(1,    num_colonia);
                        pstmt.setInt(2,    grau_serie);
                        pstmt.setString(3, turno);
                        pstmt.setInt(4,    turma);
                        pstmt.setInt(5,    vagas_ofertadas);
                        pstmt.setInt(6,    vagas_usadas);
                        pstmt.setInt(7,    num_colonia);
                        pstmt.setInt(8,    grau_serie);
                        pstmt.setString(9, turno);
                        pstmt.setInt(10,   turma);

                        pstmt.executeUpdate();

                        atualizados++;

                        // The carriage return keeps the running count on a single console line.
                        System.out.print("ColVagas(s) atualizado(s):" + atualizados + "\r");

                        pstmt.close();

                    } catch (SQLException e) {

                        // A failed update is printed, and the next line is processed.
                        e.printStackTrace();
                    }

                } else {

                    res.close();

                    String queryInsert = "insert into colvagas (num_colonia, grau_serie, turno, turma, vagas_ofertadas, vagas_usadas, ordem_de_uso ) values (?, ?, ?, ?, ?, ?, ?)";

                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {                      

                        pstmt.setInt(1,    num_colonia);
                        pstmt.setInt(2,    grau_serie);
                        pstmt.setString(3, turno);
                        pstmt.setInt(4,    turma);
                        pstmt.setInt(5,    vagas_ofertadas);
                        pstmt.setInt(6,    vagas_usadas);
                        // ordem_de_uso is not parsed by this method. It holds 0 on a new instance,
                        // or the last value ColVagasUpdate parsed on this same instance.
                        pstmt.setInt(7,    ordem_de_uso);

                        pstmt.execute();

                        inclusos++;

                        System.out.print("ColVaga(s) cadastrado(s):" + inclusos + "\r");

                        pstmt.close();

                    } catch (SQLException e) {

                        e.printStackTrace();

                    }

                }

            }

            // This close is repeated by try-with-resources; JDBC makes the second close a no-op.
            con.close();

        } catch (SQLException ex) {

            // A connection or lookup failure ends the loop and the method; the input file is
            // kept.
            ex.printStackTrace();
            return;
        }

        // deletar arquivo após fim do processamento
        File fileTxt = new File(FILENAME);

        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Uses the same line layout as salvarColVagas plus a seventh numeric field for ordem_de_uso.
     * Keys absent from the table are skipped, so inclusos stays 0 and the final report always
     * shows zero inserts.
     */
    public void ColVagasUpdate(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {

            String cmd = "select num_colonia from colvagas where num_colonia = ? and grau_serie = ? and turno = ? and turma = ?";

            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                String[] campos = linha.split(Pattern.quote("},{"), -1);

                num_colonia      = Integer.parseInt(campos[0]);
                grau_serie       = Integer.parseInt(campos[1]);
                turno            = campos[2];
                turma            = Integer.parseInt(campos[3]);
                vagas_ofertadas  = Integer.parseInt(campos[4]);
                vagas_usadas     = Integer.parseInt(campos[5]);
                ordem_de_uso     = Integer.parseInt(campos[6]);

                stm.setInt(1,    num_colonia);
                stm.setInt(2,    grau_serie);
                stm.setString(3, turno);
                stm.setInt(4,    turma);

                ResultSet res = stm.executeQuery();

                if (res.next()) {

                    // All seven columns are rewritten, with the key bound again at positions 8 to
                    // 11 for the WHERE clause.
                    String queryUpdate = "update colvagas set num_colonia=?, grau_serie=?, turno=?, turma=?, vagas_ofertadas=?, vagas_usadas=?, ordem_de_uso=? where num_colonia = ? and grau_serie = ? and turno = ? and turma = ?";

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                        pstmt.setInt(1, num_colonia);
                        pstmt.setInt(2, grau_serie);
                        pstmt.setString(3, turno);
                        pstmt.setInt(4, turma);
                        pstmt.setInt(5, vagas_ofertadas);
                        pstmt.setInt(6, vagas_usadas);
                        pstmt.setInt(7, ordem_de_uso);
                        pstmt.setInt(8, num_colonia);
                        pstmt.setInt(9, grau_serie);
                        pstmt.setString(10, turno);
                        pstmt.setInt(11, turma);

                        pstmt.executeUpdate();

                        atualizados++;

                        System.out.println("ColVagas(s) atualizado(s):" + atualizados + "\r");

                        pstmt.close();

                    } catch (SQLException e) {

                        // The failing row is reported, and the loop continues with the next line.
                        e.printStackTrace();
                    }

                }
            }

            con.close();

        } catch (SQLException ex) {

            ex.printStackTrace();
            return;
        }

        // deletar arquivo após fim do processamento
        File fileTxt = new File(FILENAME);

        // A false return from delete means the file stays, with no message printed.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }    

    /**
     * Requires six fields with numeric vagas values, even though only the four key fields drive
     * the delete. A non-numeric vagas field throws and stops the run before the file is deleted.
     */
    public void deletarColVagas(String FILENAME) throws IOException {

        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                String cmd = "select num_colonia from colvagas where num_colonia = ? and grau_serie = ? and turno = ? and turma = ?";

                PreparedStatement stm = con.prepareStatement(cmd);

                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    num_colonia      = Integer.parseInt(campos[0]);
                    grau_serie       = Integer.parseInt(campos[1]);
                    turno            = campos[2];
                    turma            = Integer.parseInt(campos[3]);
                    vagas_ofertadas  = Integer.parseInt(campos[4]);
                    vagas_usadas     = Integer.parseInt(campos[5]);    

                    stm.setInt(1,    num_colonia);
                    stm.setInt(2,    grau_serie);
                    stm.setString(3, turno);
                    stm.setInt(4,    turma);

                    // The lookup decides whether a delete is issued, so keys not in the table are
                    // skipped without counting.
                    ResultSet res = stm.executeQuery();

                    if (res.next()) {

                        // Removes the rows matching the same four-column key the lookup just
                        // found.
                        String queryDelete = "delete from colvagas where num_colonia = ? and grau_serie = ? and turno = ? and turma = ?";

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                            pstmt.setInt(1,    num_colonia);
                            pstmt.setInt(2,    grau_serie);
                            pstmt.setString(3, turno);
                            pstmt.setInt(4,    turma);

                            pstmt.executeUpdate();
                            // Counts matched lines, not affected rows.
                            atualizados++;
                            System.out.println("ColAluno excluída:" + atualizados + "\r");
                            pstmt.close();

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                // Only SQL errors are caught; a read IOException leaves the method before the file
                // is deleted.
                ex.printStackTrace();
                return;
            }
        }
        // deletar arquivo após fim do processamento
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(atualizados + " Registro excluído");

    }
}
