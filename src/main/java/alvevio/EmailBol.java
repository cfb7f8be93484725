/*
 * Loads emailbol rows from a "},{"-separated text file and deletes rows listed in another file.
 * salvarEmailBol parses ten fields per line into instance fields, looks up a row by codigo_banco,
 * definicao and remessa, then updates it or inserts a new row on the same connection.
 * deletarEmailBol reads a layout whose first four fields are codigo_banco, definicao, remessa and
 * matricula and removes matching rows. Both methods try to delete the input file at the end.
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
import java.util.regex.Pattern;

public class EmailBol {
    /**
     * Hold the current line's values; they stay set from one line to the next.
     */
    private int recnum, codigo_banco, definicao, matricula, anexo, enviado;
    private String remessa,nosso_numero,situacao,vencimento;

    /**
     * IOException is caught and printed here, so the input file is still deleted and the totals
     * printed even when it could not be opened.
     */
    public void salvarEmailBol(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {

            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                PreparedStatement busca;

                String linha;
                // definicao appears twice in the condition, so positions 2 and 4 are both bound to
                // it; the key in effect is codigo_banco, definicao and remessa.
                String cmd = "select recnum from emailbol where codigo_banco = ? AND definicao = ? AND remessa = ? AND definicao = ?";
                busca = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // A line with fewer than ten fields throws at the first missing index, and
                        // the fields before that index already hold the new values.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);

                        recnum = Integer.parseInt(campos[0]);
                        codigo_banco = Integer.parseInt(campos[1]);
                        definicao = Integer.parseInt(campos[2]);
                        remessa = campos[3];
                        matricula = Integer.parseInt(campos[4]);
                        nosso_numero = campos[5];
                        anexo = Integer.parseInt(campos[6]);
                        enviado = Integer.parseInt(campos[7]);
                        situacao = campos[8];
                        vencimento = campos[9];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // The printed definicao may be the previous line's value; the line is
                        // skipped.
                        System.out.println(exception + " ID Cobranca:" + definicao);
                        continue;
                    }

                    busca.setInt(1, codigo_banco);
                    busca.setInt(2, definicao);
                    busca.setString(3, remessa);
                    busca.setInt(4, definicao);
                    ResultSet res = busca.executeQuery();

                    if (res.next()) {
                        // Only six columns are refreshed; the key columns and matricula keep their
                        // stored values.
                        String queryUpdate = "update emailbol set recnum=?, nosso_numero=?, anexo=?, enviado=?, situacao=?, vencimento=? where codigo_banco = ? AND definicao = ? AND remessa = ? AND definicao = ?";
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, nosso_numero);
                            pstmt.setInt(3, anexo);
                            pstmt.setInt(4, enviado);
                            pstmt.setString(5, situacao);
                            // Ten spaces, the text null, or an empty string become a NULL DATE;
                            // other values are passed as text.
                            if ((vencimento.equals("          ")) || (vencimento.equals("null")) || (vencimento.isEmpty())) {
                                pstmt.setNull(6, Types.DATE);
                            } else {
                                pstmt.setString(6, vencimento);
                            }
                            pstmt.setInt(7, codigo_banco);
                            pstmt.setInt(8, definicao);
                            pstmt.setString(9, remessa);
                            pstmt.setInt(10, definicao);
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("EmailBols(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        res.close();
                        // The insert writes all ten fields, including matricula, which the update
                        // leaves untouched.
                        String queryInsert = "insert into emailbol (recnum,codigo_banco,definicao,remessa,matricula,nosso_numero,anexo,enviado,situacao,vencimento) values (?,?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, codigo_banco);
                            pstmt.setInt(3, definicao);
                            pstmt.setString(4, remessa);
                            pstmt.setInt(5, matricula);
                            pstmt.setString(6, nosso_numero);
                            pstmt.setInt(7, anexo);
                            pstmt.setInt(8, enviado);
                            pstmt.setString(9, situacao);
                            if ((vencimento.equals("          ")) || (vencimento.equals("null")) || (vencimento.isEmpty())) {
                                pstmt.setNull(10, Types.DATE);
                            } else {
                                pstmt.setString(10, vencimento);
                            }
                            pstmt.execute();
                            inclusos++;
                            System.out.print("EmailBols(s) cadastrado(s):" + inclusos + "\r");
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
     * Unlike salvarEmailBol, this method catches neither parse errors nor IOException. A malformed
     * line or a missing file ends it before the input file is deleted.
     */
    public void deletarEmailBol(String FILENAME) throws IOException {
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {

            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                PreparedStatement busca;

                String linha;
                String cmd = "select definicao from emailbol where codigo_banco = ? AND definicao = ? AND remessa = ? AND definicao = ?";
                busca = con.prepareStatement(cmd);
                    while ((linha = myBuffer.readLine()) != null) {
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                    
                        codigo_banco = Integer.parseInt(campos[0]);
                        definicao = Integer.parseInt(campos[1]);
                        remessa = campos[2];
                        // matricula is parsed but not used to match or delete.
                        matricula = Integer.parseInt(campos[3]);
                        
                        busca.setInt(1, codigo_banco);
                        busca.setInt(2, definicao);
                        busca.setString(3, remessa);
                        busca.setInt(4, definicao);
                        ResultSet res = busca.executeQuery();

                        // Only keys that are found are deleted; each deletion prints the line's
                        // definicao.
                        if (res.next()) {
                            String queryDelete = "delete from emailbol where codigo_banco = ? AND definicao = ? AND remessa = ? AND definicao = ?";

                            try (PreparedStatement pstmt = con.prepareStatement(queryDelete);) {
                                pstmt.setInt(1, codigo_banco);
                                pstmt.setInt(2, definicao);
                                pstmt.setString(3, remessa);
                                pstmt.setInt(4, definicao);
                                pstmt.execute();
                                atualizados++;
                                System.out.println("\r EmailBols(s):"+ definicao +" excluído(s)");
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

        // Reached only when every line was handled without an exception escaping; a failed delete
        // prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }     
}
