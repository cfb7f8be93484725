/*
 * Loads and removes rows of the inscricoes table using ISO-8859-1 text files whose fields are
 * separated by "},{". salvarInscrNet parses each line into the instance fields, looks the row up
 * by inscricao, then updates it or inserts a new one. deletarInscrNet deletes the rows whose
 * inscricao appears in the file. Both methods open a connection from ConexaoMySQLProperties, reuse
 * one Statement for the lookups, print progress and delete the input file at the end.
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

public class InscrNet {

    /**
     * These fields hold the current line's values from parsing until binding, and are overwritten
     * on every line.
     */
    private int inscricao;
    private int controle;
    private int codigo_escola;
    private int grau_serieN;
    private String turnoN;
    private int ano_matricula;
    private int matricula;
    private int lib_agend_selec;
    private String senha;

    /**
     * Inserts or updates one row per line keyed by inscricao, deletes the file, then prints the
     * insert and update counts. Only ArrayIndexOutOfBoundsException is caught around parsing. A
     * non-numeric value in an integer field throws NumberFormatException out of the method, which
     * skips the remaining lines and leaves the file undeleted.
     */
    public void salvarInscrNet(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();

            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                try {

                    // Splits on the literal separator with limit -1, so trailing empty fields keep
                    // their positions. Nine fields are read at indices 0 through 8; turnoN and
                    // senha are text and the rest are integers.
                    String campos[] = linha.split(Pattern.quote("},{"), -1);

                    inscricao = Integer.parseInt(campos[0]);
                    controle = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    grau_serieN = Integer.parseInt(campos[3]);
                    turnoN = campos[4];
                    ano_matricula = Integer.parseInt(campos[5]);
                    matricula = Integer.parseInt(campos[6]);
                    lib_agend_selec = Integer.parseInt(campos[7]);
                    senha = campos[8];

                } catch (ArrayIndexOutOfBoundsException exception) {
                    System.out.println(exception + " Inscrição:" + inscricao);
                    continue;
                }
                String cmd = "select inscricao from inscricoes where inscricao = '" + inscricao + "'";
                ResultSet res = stm.executeQuery(cmd);
                // If a row is found, it is updated in place; otherwise a new row is inserted.
                if (res.next()) {
                    // The where clause carries the key in the SQL text itself, so only nine
                    // parameters are bound.
                    String queryUpdate = "update inscricoes set inscricao=?, controle=?, codigo_escola=?, grau_serieN=?, turnoN=?, ano_matricula=?, matricula=?, lib_agend_selec=?, senha=? where inscricao = '" + inscricao + "'";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, inscricao);
                        pstmt.setInt(2, controle);
                        pstmt.setInt(3, codigo_escola);
                        pstmt.setInt(4, grau_serieN);
                        pstmt.setString(5, turnoN);
                        pstmt.setInt(6, ano_matricula);
                        pstmt.setInt(7, matricula);
                        pstmt.setInt(8, lib_agend_selec);
                        // A null, empty or eight-space senha is stored as an empty string, and any
                        // other value is stored unchanged. For example, "        " (eight spaces)
                        // becomes "", but three spaces are stored as three spaces.
                        if (null != senha && !senha.equals("        ") && !senha.isEmpty()) {
                            pstmt.setString(9, senha);
                        } else {
                            pstmt.setString(9, "");
                        }
                        pstmt.executeUpdate();
                        atualizados += 1;
                        System.out.print("InscrNet(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Uses the same nine columns in the same order as the update, so the bindings
                    // below match those above.
                    String queryInsert = "insert into inscricoes (inscricao, controle, codigo_escola, grau_serieN, turnoN, ano_matricula, matricula, lib_agend_selec, senha) values (?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, inscricao);
                        pstmt.setInt(2, controle);
                        pstmt.setInt(3, codigo_escola);
                        pstmt.setInt(4, grau_serieN);
                        pstmt.setString(5, turnoN);
                        pstmt.setInt(6, ano_matricula);
                        pstmt.setInt(7, matricula);
                        pstmt.setInt(8, lib_agend_selec);
                        // Applies the same senha rule as the update: null, empty or exactly eight
                        // spaces become "".
                        if (null != senha && !senha.equals("        ") && !senha.isEmpty()) {
                            pstmt.setString(9, senha);
                        } else {
                            pstmt.setString(9, "");
                        }
                        pstmt.execute();
                        inclusos += 1;
                        System.out.print("InscrNet(s) cadastrado(s):" + inclusos + "\r");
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
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Deletes the inscricoes row for each line's first field, then deletes the file. The first two
     * fields must parse as integers. A short or non-numeric line throws out of the method before
     * the file is deleted. IOException propagates, because only SQLException is caught.
     */
    public void deletarInscrNet(String FILENAME) throws IOException {
        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String campos[] = linha.split(Pattern.quote("},{"), -1);

                    inscricao = Integer.parseInt(campos[0]);
                    controle = Integer.parseInt(campos[1]);

                    String cmd = "select inscricao from inscricoes where inscricao = '" + inscricao + "'";
                    ResultSet res = stm.executeQuery(cmd);
                    // The delete runs only after the select finds the key, so the count reflects
                    // keys that were present.
                    if (res.next()) {
                        String queryDelete = "delete from inscricoes where inscricao = '" + inscricao + "'";
                        // The key is already in the SQL text, so no parameters are bound before
                        // execute.
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados += 1;
                            System.out.println("\r Inscrição:" + inscricao + " excluída");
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
        }
        // Reached after the loop (a caught SQLException returns first); delete returns false and nothing
        // is printed when the file is absent.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
