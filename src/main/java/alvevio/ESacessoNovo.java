/*
 * Loads esacesso rows from a text file whose lines hold seventeen fields separated by "},{", and
 * removes rows listed in a file of the same layout. salvarESAcesso parses each line into the
 * instance fields, then calls updateEsacesso or insertEsacesso, which read those same fields, so
 * the fields must be filled before either call. Rows are matched on codigo_local, data, hora,
 * entrada_saida and matricula. Both file-driven methods try to delete the input file afterwards
 * and print their totals.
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
import java.util.regex.Pattern;

public class ESacessoNovo {

    /**
     * Hold the record from the current line and keep their values between lines, so a line that
     * fails to parse keeps earlier values in every field it did not reach.
     */
    private int recnum, matricula, usuario_faltas, usuario, aluno_escola, aluno_ano, aluno_grauserie, aluno_turma;
    private String codigo_local, data, hora, entrada_saida, faltas_lancadas, data_faltas, afinidade, nome, aluno_turno;

    /**
     * Reads the file as ISO-8859-1, one line at a time, on one connection. An IOException from
     * opening or reading leaves the method before the file is deleted. An SQLException, also one
     * from updateEsacesso, is printed and the method returns, keeping the file.
     */
    public void salvarESAcesso(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        // Row count read before the loop; zero sends every line down the insert-only path.
        int iCount = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {

            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                Statement stm;

                String linha, count;
                stm = con.createStatement();

                //Contar registros existentes
                count = "SELECT COUNT(*) FROM esacesso";

                // The count runs once, so rows inserted during the loop never change which path
                // later lines take.
                ResultSet resCount = stm.executeQuery(count);

                while (resCount.next()) {
                    iCount = resCount.getInt(1);
                }

                // Prepared once and rebound for each line; any returned row means a record with
                // the same five key columns exists.
                String cmd = "select matricula from esacesso where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                PreparedStatement busca = con.prepareStatement(cmd);

                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // Splits on the literal "},{", quoted so the braces are not read as regex
                        // syntax. The -1 limit keeps trailing empty fields, so "5},{A},{" gives
                        // three fields with an empty last one rather than two.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);

                        recnum = Integer.parseInt(campos[0]);
                        codigo_local = campos[1];
                        data = campos[2];
                        hora = campos[3];
                        entrada_saida = campos[4];
                        matricula = Integer.parseInt(campos[5]);
                        usuario_faltas = Integer.parseInt(campos[6]);
                        faltas_lancadas = campos[7];
                        data_faltas = campos[8];
                        afinidade = campos[9];
                        nome = campos[10];
                        usuario = Integer.parseInt(campos[11]);
                        aluno_escola = Integer.parseInt(campos[12]);
                        aluno_ano = Integer.parseInt(campos[13]);
                        aluno_grauserie = Integer.parseInt(campos[14]);
                        aluno_turno = campos[15];
                        aluno_turma = Integer.parseInt(campos[16]);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        // The error is printed and the line skipped; the printed recnum may be
                        // the previous line's.
                        System.out.println(exception + " RecNum:" + recnum);
                        continue;
                    }

                    // Sem registros existentes: insere sem consultar
                    if (iCount == 0) {
                        // insertEsacesso opens its own connection and reads the fields set just
                        // above.
                        this.insertEsacesso();
                        inclusos++;
                        System.out.print("ESacesso(s) cadastrada(s):" + inclusos + "\r");
                    } else {
                        busca.setString(1, codigo_local);
                        busca.setString(2, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                        busca.setString(3, hora);
                        busca.setString(4, entrada_saida);
                        busca.setInt(5, matricula);
                        ResultSet res = busca.executeQuery();

                        if (res.next()) {
                            // A failed update throws to the catch below, which keeps the file,
                            // so the counter rises only for a stored row.
                            this.updateEsacesso();
                            atualizados++;
                            System.out.print("ESacesso(s) atualizada(s):" + atualizados + "\r");
                        } else {
                            res.close();
                            this.insertEsacesso();
                            inclusos++;
                            System.out.print("ESacesso(s) cadastrada(s):" + inclusos + "\r");
                        }

                    }

                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }

        }

        // Runs after the reader is closed, so this code no longer holds the file open; a failed
        // delete prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Uses only the first six fields of each line and deletes every row matching the five-column
     * key. No parse exceptions are caught here, so a malformed line ends the method with an
     * unchecked exception and the file is left in place.
     */
    public void deletarESAcesso(String FILENAME) throws IOException {
        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));) {

            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                PreparedStatement busca;

                String linha;
                String cmd = "select matricula from esacesso where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                busca = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {
                    
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    recnum = Integer.parseInt(campos[0]);
                    codigo_local = campos[1];
                    data = campos[2];
                    hora = campos[3];
                    entrada_saida = campos[4];
                    matricula = Integer.parseInt(campos[5]);
                
                    busca.setString(1, codigo_local);
                    busca.setString(2, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                    busca.setString(3, hora);
                    busca.setString(4, entrada_saida);
                    busca.setInt(5, matricula);
                    ResultSet res = busca.executeQuery();
                    // Deletion runs only when the lookup finds a row; the counter counts matched
                    // lines, not rows removed, since one delete can remove several rows.
                    if(res.next()){
                        String queryDelete = "delete from esacesso where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, codigo_local);
                            pstmt.setString(2, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                            pstmt.setString(3, hora);
                            pstmt.setString(4, entrada_saida);
                            pstmt.setInt(5, matricula);
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("ESacesso excluída:"+atualizados+"\r");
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
        
        System.out.println(atualizados+" Registro excluído");
        
    }

    /**
     * Writes all seventeen instance fields to the rows that match the current key. Parameters 18
     * to 22 repeat the key in the WHERE clause, where a blank data is bound as NULL and compared
     * with <=>, as in the lookup. An SQLException is passed on to the caller.
     */
    public void updateEsacesso() throws SQLException {
        String queryUpdate = "update esacesso set recnum=?, codigo_local=?, data=?, hora=?, entrada_saida=?, matricula=?, usuario_faltas=?, faltas_lancadas=?, data_faltas=?, afinidade=?, nome=?, usuario=?, aluno_escola=?, aluno_ano=?, aluno_grauserie=?, aluno_turno=?, aluno_turma=? where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";

        try (Connection con = ConexaoMySQLProperties.getConnection();) {

            try (PreparedStatement pstmt = con.prepareStatement(queryUpdate);) {
                pstmt.setInt(1, recnum);
                pstmt.setString(2, codigo_local);
                // A date that is ten spaces, the text null, or empty is stored as an SQL NULL of
                // type DATE; any other value is passed as text.
                if ((data.equals("          ")) || (data.equals("null")) || (data.isEmpty())) {
                    pstmt.setNull(3, Types.DATE);
                } else {
                    pstmt.setString(3, data);
                }
                
                pstmt.setString(4, hora);
                pstmt.setString(5, entrada_saida);
                pstmt.setInt(6, matricula);
                pstmt.setInt(7, usuario_faltas);
                pstmt.setString(8, faltas_lancadas);
                // Same blank rules as data, applied to data_faltas.
                if ((data_faltas.equals("          ")) || (data_faltas.equals("null")) || (data_faltas.isEmpty())) {
                    pstmt.setNull(9, Types.DATE);
                } else {
                    pstmt.setString(9, data_faltas);
                }
                
                pstmt.setString(10, afinidade);
                pstmt.setString(11, nome);
                pstmt.setInt(12, usuario);
                
                pstmt.setInt(13, aluno_escola);
                pstmt.setInt(14, aluno_ano);
                pstmt.setInt(15, aluno_grauserie);
                pstmt.setString(16, aluno_turno);
                pstmt.setInt(17, aluno_turma);

                pstmt.setString(18, codigo_local);
                pstmt.setString(19, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                pstmt.setString(20, hora);
                pstmt.setString(21, entrada_saida);
                pstmt.setInt(22, matricula);

                pstmt.executeUpdate();
                pstmt.close();
            } catch (SQLException e) {
                throw e;
            }
            con.close();
        } catch (SQLException e) {
            throw e;
        }

    }

    /**
     * Inserts one row from the instance fields with the same NULL rules for data and data_faltas
     * as updateEsacesso. Any failure, a constraint error for example, is passed on to the caller,
     * which then does not count the line.
     */
    public void insertEsacesso() throws SQLException {
        String queryInsert = "insert into esacesso (recnum, codigo_local, data, hora, entrada_saida, matricula, usuario_faltas, faltas_lancadas, data_faltas, afinidade, nome, usuario, aluno_escola, aluno_ano, aluno_grauserie, aluno_turno, aluno_turma ) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?)";
        try (Connection con = ConexaoMySQLProperties.getConnection();) {

            try (PreparedStatement pstmt = con.prepareStatement(queryInsert);) {
                pstmt.setInt(1, recnum);
                pstmt.setString(2, codigo_local);
                if ((data.equals("          ")) || (data.equals("null")) || (data.isEmpty())) {
                    pstmt.setNull(3, Types.DATE);
                } else {
                    pstmt.setString(3, data);
                }
                
                pstmt.setString(4, hora);

                
                pstmt.setString(5, entrada_saida);
                pstmt.setInt(6, matricula);
                pstmt.setInt(7, usuario_faltas);
                pstmt.setString(8, faltas_lancadas);
                if ((data_faltas.equals("          ")) || (data_faltas.equals("null")) || (data_faltas.isEmpty())) {
                    pstmt.setNull(9, Types.DATE);
                } else {
                    pstmt.setString(9, data_faltas);
                }
                
                pstmt.setString(10, afinidade);
                pstmt.setString(11, nome);
                pstmt.setInt(12, usuario);
                
                pstmt.setInt(13, aluno_escola);
                pstmt.setInt(14, aluno_ano);
                pstmt.setInt(15, aluno_grauserie);
                pstmt.setString(16, aluno_turno);
                pstmt.setInt(17, aluno_turma);
                
                pstmt.execute();
                pstmt.close();
            } catch (SQLException e) {
                throw e;
            }
        } catch (SQLException e) {
            throw e;
        }
    }
}
