/*
 * Loads access records from text files into the masacess table, updates only their data_validade,
 * or deletes them by mascara. Each method reads an ISO-8859-1 file line by line, splits each line
 * on the literal "},{" and stores the values in the shared instance fields. It then binds them to
 * prepared statements on a connection from ConexaoMySQLProperties. salvarMasAcess uses (matricula,
 * mascara) as the key and updates or inserts, while the other two methods key on mascara alone and
 * skip values not found. A method that finishes without a connection-level error deletes its input
 * file, and salvarMasAcess then calls MasAcessQRcode.criaMasAcessQRcode.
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

import qrcode.MasAcessQRcode;

public class MasAcess {

  /**
   * These fields mirror the 36 masacess columns in file order, indices 0 to 35. They hold the
   * current line's values and keep older values whenever a later line fails to parse part-way.
   */
  private int recnum;
  private String mascara;
  private int matricula;
  private String data_validade;
  private String data_cartao;
  private String entrada_status;
  private String entrada_msg;
  private String entrada_linf;
  private String entrada_lsup;
  private String saida_status;
  private String saida_msg;
  private String saida_linf;
  private String saida_lsup;
  private String grupo;
  private String manha_seg;
  private String manha_ter;
  private String manha_qua;
  private String manha_qui;
  private String manha_sex;
  private String manha_sab;
  private String manha_dom;
  private String tarde_seg;
  private String tarde_ter;
  private String tarde_qua;
  private String tarde_qui;
  private String tarde_sex;
  private String tarde_sab;
  private String tarde_dom;
  private String noite_seg;
  private String noite_ter;
  private String noite_qua;
  private String noite_qui;
  private String noite_sex;
  private String noite_sab;
  private String noite_dom;
  private String tipo;
  
  /**
   * Performs an upsert. A line whose (matricula, mascara) pair exists rewrites all 36 columns of
   * the matching rows; otherwise a new row is inserted. A failed update or insert is only
   * reported, and the loop moves on to the next line.
   */
  public void salvarMasAcess(String FILENAME) throws IOException {
    int atualizados = 0, inclusos = 0;
    
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            // The lookup is prepared once per run and rebound for every line.
            String cmd = "SELECT id FROM masacess WHERE matricula=? AND mascara = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha; 
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // A line needs at least 36 fields, and extra fields are ignored. Limit -1
                    // keeps empty trailing fields, so an empty tipo at the end still exists as
                    // campos[35].
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    mascara = campos[1];
                    matricula = Integer.parseInt(campos[2]);
                    data_validade = campos[3];
                    data_cartao = campos[4];
                    entrada_status = campos[5];
                    entrada_msg = campos[6];
                    entrada_linf = campos[7];
                    entrada_lsup = campos[8];
                    saida_status = campos[9];
                    saida_msg = campos[10];
                    saida_linf = campos[11];
                    saida_lsup = campos[12];
                    grupo = campos[13];
                    manha_seg = campos[14];
                    manha_ter = campos[15];
                    manha_qua = campos[16];
                    manha_qui = campos[17];
                    manha_sex = campos[18];
                    manha_sab = campos[19];
                    manha_dom = campos[20];
                    tarde_seg = campos[21];
                    tarde_ter = campos[22];
                    tarde_qua = campos[23];
                    tarde_qui = campos[24];
                    tarde_sex = campos[25];
                    tarde_sab = campos[26];
                    tarde_dom = campos[27];
                    noite_seg = campos[28];
                    noite_ter = campos[29];
                    noite_qua = campos[30];
                    noite_qui = campos[31];
                    noite_sex = campos[32];
                    noite_sab = campos[33];
                    noite_dom = campos[34];
                    tipo = campos[35];
                } 
                catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // The reported values can mix two lines. If campos[2] is not numeric, mascara
                    // has already been set from this line while matricula still holds the previous
                    // line's value, or 0 if no earlier line set it.
                    System.out.println(exception + " Matrícula:" + matricula + " Máscara:" + mascara);
                    continue;
                }
                stm.setInt(1, matricula);
                stm.setString(2, mascara);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    // Parameters 1 to 36 follow the column list, and 37 and 38 repeat matricula
                    // and mascara for the WHERE clause, so the key columns are rewritten with the
                    // same values they were matched on.
                    String queryUpdate = "UPDATE masacess SET recnum=?, mascara=?, matricula=?, data_validade=?, data_cartao=?, entrada_status=?, entrada_msg=?, entrada_linf=?, entrada_lsup=?, saida_status=?, saida_msg=?, saida_linf=?, saida_lsup=?, grupo=?, manha_seg=?, manha_ter=?, manha_qua=?, manha_qui=?, manha_sex=?, manha_sab=?, manha_dom=?, tarde_seg=?, tarde_ter=?, tarde_qua=?, tarde_qui=?, tarde_sex=?, tarde_sab=?, tarde_dom=?, noite_seg=?, noite_ter=?, noite_qua=?, noite_qui=?, noite_sex=?, noite_sab=?, noite_dom=?, tipo=? WHERE matricula=? AND mascara = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, mascara);
                        pstmt.setInt(3, matricula);
                          // Six date-like columns, data_validade, data_cartao and the four
                          // linf/lsup fields, become SQL NULL typed DATE when the field is exactly
                          // ten spaces, the text "null" or empty. Other text is bound as a string.
                          if (data_validade.equals("          ") || data_validade.equals("null") || data_validade.isEmpty()) {
                            pstmt.setNull(4, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(4, data_validade);
                          }
                          if (data_cartao.equals("          ") || data_cartao.equals("null") || data_cartao.isEmpty()) {
                            pstmt.setNull(5, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(5, data_cartao);
                          }
                        pstmt.setString(6, entrada_status);
                        pstmt.setString(7, entrada_msg);
                          if (entrada_linf.equals("          ") || entrada_linf.equals("null") || entrada_linf.isEmpty()) {
                            pstmt.setNull(8, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(8, entrada_linf);
                          }
                          if (entrada_lsup.equals("          ") || entrada_lsup.equals("null") || entrada_lsup.isEmpty()) {
                            pstmt.setNull(9, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(9, entrada_lsup);
                          }
                        pstmt.setString(10, saida_status);
                        pstmt.setString(11, saida_msg);
                          if (saida_linf.equals("          ") || saida_linf.equals("null") || saida_linf.isEmpty()) {
                            pstmt.setNull(12, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(12, saida_linf);
                          }
                          if (saida_lsup.equals("          ") || saida_lsup.equals("null") || saida_lsup.isEmpty()) {
                            pstmt.setNull(13, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(13, saida_lsup);
                          }
                        pstmt.setString(14, grupo);
                        pstmt.setString(15, manha_seg);
                        pstmt.setString(16, manha_ter);
                        pstmt.setString(17, manha_qua);
                        pstmt.setString(18, manha_qui);
                        pstmt.setString(19, manha_sex);
                        pstmt.setString(20, manha_sab);
                        pstmt.setString(21, manha_dom);
                        pstmt.setString(22, tarde_seg);
                        pstmt.setString(23, tarde_ter);
                        pstmt.setString(24, tarde_qua);
                        pstmt.setString(25, tarde_qui);
                        pstmt.setString(26, tarde_sex);
                        pstmt.setString(27, tarde_sab);
                        pstmt.setString(28, tarde_dom);
                        pstmt.setString(29, noite_seg);
                        pstmt.setString(30, noite_ter);
                        pstmt.setString(31, noite_qua);
                        pstmt.setString(32, noite_qui);
                        pstmt.setString(33, noite_sex);
                        pstmt.setString(34, noite_sab);
                        pstmt.setString(35, noite_dom);
                        pstmt.setString(36, tipo);
                        pstmt.setInt(37, matricula);
                        pstmt.setString(38, mascara);
                        // atualizados grows by one per matched line; the row count returned by
                        // executeUpdate is not used.
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("MasAcess(s) atualizada(s):" + atualizados + "\r");
                        pstmt.close();
                    } 
                    catch (SQLException e) {
                        // An update error is printed, and the counter is not incremented for that
                        // line.
                        e.printStackTrace();
                    }
                }
                else {
                    res.close();
                    String queryInsert;
                    // The insert binds the same 36 values under the same NULL rules as the update,
                    // without the two key parameters.
                    queryInsert = "insert into masacess (recnum, mascara, matricula, data_validade, data_cartao, entrada_status, entrada_msg, entrada_linf, entrada_lsup, saida_status, saida_msg, saida_linf, saida_lsup, grupo, manha_seg, manha_ter, manha_qua, manha_qui, manha_sex, manha_sab, manha_dom, tarde_seg, tarde_ter, tarde_qua, tarde_qui, tarde_sex, tarde_sab, tarde_dom, noite_seg, noite_ter, noite_qua, noite_qui, noite_sex, noite_sab, noite_dom, tipo ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, mascara);
                        pstmt.setInt(3, matricula);
                          if (data_validade.equals("          ") || data_validade.equals("null") || data_validade.isEmpty()) {
                            pstmt.setNull(4, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(4, data_validade);
                          }
                          if (data_cartao.equals("          ") || data_cartao.equals("null") || data_cartao.isEmpty()) {
                            pstmt.setNull(5, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(5, data_cartao);
                          }
                        pstmt.setString(6, entrada_status);
                        pstmt.setString(7, entrada_msg);
                          if (entrada_linf.equals("          ") || entrada_linf.equals("null") || entrada_linf.isEmpty()) {
                            pstmt.setNull(8, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(8, entrada_linf);
                          }
                          if (entrada_lsup.equals("          ") || entrada_lsup.equals("null") || entrada_lsup.isEmpty()) {
                            pstmt.setNull(9, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(9, entrada_lsup);
                          }
                        pstmt.setString(10, saida_status);
                        pstmt.setString(11, saida_msg);
                          if (saida_linf.equals("          ") || saida_linf.equals("null") || saida_linf.isEmpty()) {
                            pstmt.setNull(12, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(12, saida_linf);
                          }
                          if (saida_lsup.equals("          ") || saida_lsup.equals("null") || saida_lsup.isEmpty()) {
                            pstmt.setNull(13, java.sql.Types.DATE);
                          } else {
                            pstmt.setString(13, saida_lsup);
                          }
                        pstmt.setString(14, grupo);
                        pstmt.setString(15, manha_seg);
                        pstmt.setString(16, manha_ter);
                        pstmt.setString(17, manha_qua);
                        pstmt.setString(18, manha_qui);
                        pstmt.setString(19, manha_sex);
                        pstmt.setString(20, manha_sab);
                        pstmt.setString(21, manha_dom);
                        pstmt.setString(22, tarde_seg);
                        pstmt.setString(23, tarde_ter);
                        pstmt.setString(24, tarde_qua);
                        pstmt.setString(25, tarde_qui);
                        pstmt.setString(26, tarde_sex);
                        pstmt.setString(27, tarde_sab);
                        pstmt.setString(28, tarde_dom);
                        pstmt.setString(29, noite_seg);
                        pstmt.setString(30, noite_ter);
                        pstmt.setString(31, noite_qua);
                        pstmt.setString(32, noite_qui);
                        pstmt.setString(33, noite_sex);
                        pstmt.setString(34, noite_sab);
                        pstmt.setString(35, noite_dom);
                        pstmt.setString(36, tipo);
                        
                        pstmt.execute();
                        inclusos++;
                        System.out.print("MasAcess(s) cadastrada(s):" + inclusos + "\r");
                        pstmt.close();
                    } 
                    catch (SQLException | ArrayIndexOutOfBoundsException exception) {
                        // An insert error is reported with its key, and the loop continues with
                        // the next line.
                        System.out.println(exception + " Matrícula:" + matricula + " Máscara:" + mascara);
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            // A connection or lookup failure returns here, so the file is kept, no totals are
            // printed and the QR code step is skipped. An I/O error propagates out of the method
            // and skips the same steps.
            return;
        }
    }
    File fileTxt = new File(FILENAME);
    if (fileTxt.delete())
        System.out.println(fileTxt.getName() + " foi deletado!");
    System.out.println(inclusos + " Registro(s) cadastrado(s)");
    System.out.println(atualizados + " Registro(s) atualizado(s)");
    
    // This runs after the file deletion and the totals, even when every line failed or the file
    // was empty.
    MasAcessQRcode QRcode = new MasAcessQRcode();
    QRcode.criaMasAcessQRcode();

  } 


  /**
   * Sets data_validade from lines of the form "mascara},{data_validade". A mascara without a row
   * is skipped. The update touches every row sharing that mascara, because matricula is not part
   * of the key here.
   */
  public void atualizaValidadeMasAcess(String FILENAME) throws IOException {
    int atualizados = 0;

    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select mascara from masacess where mascara = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    mascara = campos[0];
                    data_validade = campos[1];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // Only a line without the separator lands here, since campos[0] always exists.
                    // The printed mascara is therefore this line's, because it is assigned before
                    // campos[1] fails.
                    System.out.println(exception + " Máscara:" + mascara);
                    continue;
                }
                stm.setString(1, mascara);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    String queryUpdate;
                    queryUpdate = "update masacess set  data_validade=? where mascara = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        // A field of exactly ten spaces, the text "null" or an empty string clears
                        // the column to SQL NULL typed DATE.
                        if (data_validade.equals("          ") || data_validade.equals("null") || data_validade.isEmpty()) {
                            pstmt.setNull(1, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(1, data_validade);
                        }
                        pstmt.setString(2, mascara);
                        pstmt.executeUpdate();
                        // The counter counts lines whose mascara existed, not rows changed.
                        atualizados++;
                        System.out.println("MasAcess atualizada:" + atualizados + "\r");
                        pstmt.close();                    
                    }
                       catch (SQLException | ArrayIndexOutOfBoundsException exception) {
                       System.out.println(exception + " mascara:" + mascara);
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }
    }
    File fileTxt = new File(FILENAME);
    if (fileTxt.delete())
        System.out.println(fileTxt.getName() + " foi deletado!");
    System.out.println(atualizados + " Registro excluído");
  }
  

  /**
   * Deletes every masacess row whose mascara equals the first field of a line, and ignores the
   * other fields. split always returns at least one element, so campos[0] cannot be out of range,
   * and no parse guard is needed.
   */
  public void deletarMasAcess(String FILENAME) throws IOException {
    int atualizados = 0;

    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select mascara from masacess where mascara = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                mascara = campos[0];
                stm.setString(1, mascara);
                ResultSet res = stm.executeQuery();
                if (res.next()) {
                    String queryDelete;
                    queryDelete = "delete from masacess where mascara = ?";
                    // The delete runs only after the lookup confirms the value exists, so
                    // atualizados counts matched lines, not rows removed.
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        pstmt.setString(1, mascara);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.println("MasAcess excluída:" + atualizados + "\r");
                        pstmt.close();                    
                    }
                       catch (SQLException | ArrayIndexOutOfBoundsException exception) {
                       System.out.println(exception + " mascara:" + mascara);
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        }
    }
    // Reached only when the loop finishes without a connection-level error; an I/O error
    // propagates and leaves the file in place.
    File fileTxt = new File(FILENAME);
    if (fileTxt.delete())
        System.out.println(fileTxt.getName() + " foi deletado!");
    System.out.println(atualizados + " Registro excluído");
  }

}
