/*
 * Upserts the lines of a "},{"-separated ISO-8859-1 file into the tokens table, matching rows on
 * the pair of matricula and token, so one matricula can hold several tokens. A single prepared
 * select is reused for every line. A hit updates the remaining columns of the matching row, and a
 * miss inserts a new row. The counts are printed after the input file is deleted.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class Tokens {

    /**
     * Values of the current line, overwritten on each iteration and then bound into the lookup and
     * the write.
     */
    private int recnum;
    private int matricula;
    private String token;
    private String token_ativo;
    private String dono_do_token;
    private String sis_operacional;
    private String ultimo_acesso;

    /**
     * Each line needs at least seven fields, in the order recnum, matricula, token, token_ativo,
     * dono_do_token, sis_operacional, ultimo_acesso. A shorter line, or a non-integer in the first
     * two fields, raises an unchecked exception that no catch here handles.
     */
    public void salvarToken(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (final BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                final java.sql.Connection con = ConexaoMySQLProperties.getConnection();) {

            // Prepared once outside the loop and rebound for each line, so only the parameters
            // change between lookups.
            final PreparedStatement stm = con.prepareStatement("select matricula from tokens where matricula = ? and token = ?");
            
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                String[] campos = linha.split(Pattern.quote("},{"), -1);

                recnum = Integer.parseInt(campos[0]);
                matricula = Integer.parseInt(campos[1]);
                token = campos[2];
                token_ativo = campos[3];
                dono_do_token = campos[4];
                sis_operacional = campos[5];
                ultimo_acesso = campos[6];

                //procura por token na tabela
                stm.setInt(1, matricula);
                stm.setString(2, token);
                ResultSet res = stm.executeQuery();

                // Any match triggers the update, whose WHERE clause uses the same matricula and
                // token pair, so every row sharing that pair is rewritten.
                if (res.next()) {
                    //como encontrou atualizamos os dados
                    String queryUpdate = "update tokens set recnum=?, token_ativo=?, dono_do_token=?, sis_operacional=?, ultimo_acesso=? where matricula = ? and token = ?";
                    try (PreparedStatement pstmt1 = con.prepareStatement(queryUpdate)) {
                        pstmt1.setInt(1, recnum);
                        pstmt1.setString(2, token_ativo);
                        pstmt1.setString(3, dono_do_token);
                        pstmt1.setString(4, sis_operacional);
                        pstmt1.setString(5, ultimo_acesso);
                        pstmt1.setInt(6, matricula);
                        pstmt1.setString(7, token);
                        pstmt1.executeUpdate();

                        atualizados = atualizados + 1;
                        // The carriage return keeps the running count on one console line.
                        System.out.print("Token(s) atualizado(s):" + atualizados + "\r");
                        pstmt1.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {//se não encotrou inserimos os dados
                    res.close();//fechei meu resultset
                    //não encontrei nenhum código de token
                    String queryInsert = "insert into tokens (recnum, matricula, token, token_ativo, dono_do_token, sis_operacional, ultimo_acesso) values (?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt2 = con.prepareStatement(queryInsert)) {
                        pstmt2.setInt(1, recnum);
                        pstmt2.setInt(2, matricula);
                        pstmt2.setString(3, token);
                        pstmt2.setString(4, token_ativo);
                        pstmt2.setString(5, dono_do_token);
                        pstmt2.setString(6, sis_operacional);
                        pstmt2.setString(7, ultimo_acesso);
                        pstmt2.execute();

                        inclusos = inclusos + 1;                        
                        System.out.print("Token(s) cadastrado(s):" + inclusos + "\r");
                        
                        pstmt2.close();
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

        // IOException is not caught here, so the file is deleted only when reading finished; an
        // SQLException returns above and keeps it.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
}
