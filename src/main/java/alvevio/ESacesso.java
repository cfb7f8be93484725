/*
 * Loads ISO-8859-1 access records, one per line with "},{"-separated fields, into the esacesso
 * table, and deletes such records listed in a file. A record is identified by the combination of
 * codigo_local, data, hora, entrada_saida and matricula: salvarESAcesso looks that key up, updates
 * the row when found and inserts it otherwise, while deletarESAcesso deletes the matching row.
 * Numeric fields are parsed to int, and date fields that are ten spaces, "null" or empty are
 * written as SQL NULL. Values travel from parsing to binding through the instance fields, and both
 * methods try to delete the input file afterwards.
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

public class ESacesso {
 
    /**
     * Values of the current line; the int fields come from Integer.parseInt and are bound with
     * setInt.
     */
    private int recnum;
    private String codigo_local;
    private String data;
    private String hora;
    private String entrada_saida;
    private int matricula;
    private int usuario_faltas;
    private String faltas_lancadas;
    private String data_faltas;
    private String afinidade;
    private String nome;
    private int usuario;
    private int aluno_escola;
    private int aluno_ano;
    private int aluno_grauserie;
    private String aluno_turno;
    private int aluno_turma;
    
    /**
     * Upserts each line of FILENAME into esacesso, printing running counts, then tries to delete
     * the file. An update or insert failure, or one in the connection or the lookup, is printed
     * and ends the method, keeping the file.
     */
    public void salvarESAcesso(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select matricula from esacesso where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        String[] campos = linha.split(Pattern.quote("},{"),-1);

                        // When a field is missing or not a number, the catch prints the exception
                        // with the last recnum that was set, and the line is skipped.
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
                        System.out.println(exception + " RecNum:" + recnum);
                        continue;
                    }
                    // These five parameters form the record key; a blank data is bound as NULL and
                    // compared null-safely (<=>), so a row stored with a NULL date is found again.
                    stm.setString(1, codigo_local);
                    stm.setString(2, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                    stm.setString(3, hora);
                    stm.setString(4, entrada_saida);
                    stm.setInt(5, matricula);

                    ResultSet res = stm.executeQuery();
                    if (res.next()) {

                        // The update rewrites every column, including the key ones, and finds the
                        // row through the same five key values in parameters 18 to 22.
                        String queryUpdate = "update esacesso set recnum=?, codigo_local=?, data=?, hora=?, entrada_saida=?, matricula=?, usuario_faltas=?, faltas_lancadas=?, data_faltas=?, afinidade=?, nome=?, usuario=?, aluno_escola=?, aluno_ano=?, aluno_grauserie=?, aluno_turno=?, aluno_turma=? where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, codigo_local);
                            // data em branco ou "null" grava NULL
                            if(data.equals("          ") || data.equals("null") || data.isEmpty()){
                                pstmt.setNull(3, Types.DATE);
                            } else {
                                // Any other value, including one with a different count of spaces,
                                // is sent as text.
                                pstmt.setString(3, data);
                            }                            
                            pstmt.setString(4, hora);
                            pstmt.setString(5, entrada_saida);
                            pstmt.setInt(6, matricula);
                            pstmt.setInt(7, usuario_faltas);
                            pstmt.setString(8, faltas_lancadas);
                            // data_faltas follows the same rule as data, mapping ten spaces,
                            // "null" or empty to NULL.
                            if(data_faltas.equals("          ") || data_faltas.equals("null") || data_faltas.isEmpty()){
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
                            // The key parameters bind the values as the lookup did.
                            pstmt.setString(18, codigo_local);
                            pstmt.setString(19, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                            pstmt.setString(20, hora);
                            pstmt.setString(21, entrada_saida);
                            pstmt.setInt(22, matricula);
                            
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("ESacesso(s) atualizada(s):" + atualizados + "\r");
                            pstmt.close();
                                    
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }

                    } else {
                        res.close();
                        // The insert uses the same column order as the update's set clause, so
                        // parameters 1 to 17 bind identically.
                        String queryInsert = "insert into esacesso (recnum, codigo_local, data, hora, entrada_saida, matricula, usuario_faltas, faltas_lancadas, data_faltas, afinidade, nome, usuario, aluno_escola, aluno_ano, aluno_grauserie, aluno_turno, aluno_turma ) values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            
                            pstmt.setInt(1, recnum);
                            pstmt.setString(2, codigo_local);
                            // The same NULL mapping as in the update, so new rows and updated rows
                            // store blank dates alike.
                            if(data.equals("          ") || data.equals("null") || data.isEmpty()){
                                pstmt.setNull(3, Types.DATE);
                            } else {
                                pstmt.setString(3, data);
                            }                            
                            pstmt.setString(4, hora);
                            pstmt.setString(5, entrada_saida);
                            pstmt.setInt(6, matricula);
                            pstmt.setInt(7, usuario_faltas);
                            pstmt.setString(8, faltas_lancadas);
                            if(data_faltas.equals("          ") || data_faltas.equals("null") || data_faltas.isEmpty()){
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
                            inclusos++;
                            System.out.print("ESacesso(s) cadastrada(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                 
                }  
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Not reached after an SQL error, which returns above; a runtime exception from
        // parsing would skip it too.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Deletes from esacesso each record whose key, taken from the first six fields of a line, is
     * found by the lookup. There is no catch around parsing, so a short line or a non-numeric
     * recnum or matricula throws out of the method and leaves the file in place.
     */
    public void deletarESAcesso(String FILENAME) throws IOException {
        
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                
                String cmd;
                cmd = "select matricula from esacesso where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"),-1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo_local = campos[1];
                    data = campos[2];
                    hora = campos[3];
                    entrada_saida = campos[4];
                    matricula = Integer.parseInt(campos[5]);
                    // The binding matches the save path's lookup, so a file written for saving can
                    // also be used to delete the same records.
                    stm.setString(1, codigo_local);
                    stm.setString(2, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                    stm.setString(3, hora);
                    stm.setString(4, entrada_saida);
                    stm.setInt(5, matricula);
                    ResultSet res = stm.executeQuery();
                    // Only found keys are deleted and counted, so the final total counts removed
                    // records, not lines read.
                    if (res.next()) {
                        String queryDelete = "delete from esacesso where codigo_local = ? and data <=> ? and hora= ? and entrada_saida = ? and matricula = ?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, codigo_local);
                            pstmt.setString(2, data.equals("          ") || data.equals("null") || data.isEmpty() ? null : data);
                            pstmt.setString(3, hora);
                            pstmt.setString(4, entrada_saida);
                            pstmt.setInt(5, matricula);
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.println("ESacesso excluída:" + atualizados + "\r");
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
        // Reached only when no runtime exception escaped the loop; an SQL error caught above
        // returns first and keeps the file.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }
}
