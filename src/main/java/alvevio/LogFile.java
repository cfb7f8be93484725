/*
 * Loads records from a text file into the logfile table, or deletes matching rows from it, with
 * one record per line and fields separated by the literal "},{". Each method opens the file as
 * ISO-8859-1 and gets a connection from ConexaoMySQLProperties. It parses each line into the
 * shared instance fields, then binds those fields to prepared statements. A row is matched by the
 * combination of data, hora_min_seg and recnum. A method that ends without an early return or a
 * thrown exception deletes the input file, so each file is consumed once.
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

public class LogFile {

  /**
   * These fields hold the line being processed. They live on the instance, so they carry over
   * between lines and between calls. A line that fails to parse leaves the previous line's values
   * in every field it did not reach.
   */
  private int recnum;
  private String data;
  private String hora_min_seg;
  private int codigo_usuario;
  private String programa;
  private int matricula;
  private String texto;
  
    /**
     * Inserts each line whose (data, hora_min_seg, recnum) key is not yet in logfile and skips
     * lines already present, so inclusos counts only inserts. The lookup is prepared once and
     * rebound for each line; the insert is prepared again for each new line.
     */
    public void salvarLogFile(String FILENAME) throws IOException {
    int inclusos = 0;
    
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
            Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select id from logfile where data = ? AND hora_min_seg = ? AND recnum = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote makes "},{" a literal separator rather than a regex, and limit
                    // -1 keeps trailing empty fields. For example, "5},{D},{H},{7},{P},{42},{"
                    // splits into seven fields, the last one empty; without -1 it would give six
                    // and fail at campos[6].
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    data = campos[1];
                    hora_min_seg = campos[2];
                    codigo_usuario = Integer.parseInt(campos[3]);
                    programa = campos[4];
                    matricula = Integer.parseInt(campos[5]);
                    texto = campos[6];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // A line with fewer than seven fields, or with a non-numeric recnum,
                    // codigo_usuario or matricula, is reported and skipped. The printed
                    // hora_min_seg can belong to the previous line, because it is only reassigned
                    // once parsing reaches campos[2].
                    System.out.println(exception + " ID :" + hora_min_seg);
                    continue;
                }
                stm.setString(1, data);
                stm.setString(2, hora_min_seg);
                stm.setInt(3, recnum);
                ResultSet res = stm.executeQuery();
                // Any returned row means the record exists, and its id is not read. The trailing
                // carriage return lets each progress message overwrite the same console line.
                if (res.next()) {
                    System.out.print("LogFile(s) já cadastrado(s):" + recnum + "\r");
                } 
                else {
                    res.close();
                    String queryInsert;
                    queryInsert = "insert into logfile (recnum,data,hora_min_seg,codigo_usuario,programa,matricula,texto) values (?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        // A data field of exactly ten spaces, the text "null" or an empty string
                        // is bound as SQL NULL typed DATE; any other text is bound unchanged as a
                        // string.
                        if (data.equals("          ") || data.equals("null") || data.isEmpty()) {
                            pstmt.setNull(2, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(2, data);
                        }
                        pstmt.setString(3, hora_min_seg);
                        pstmt.setInt(4, codigo_usuario);
                        pstmt.setString(5, programa);
                        pstmt.setInt(6, matricula);
                        pstmt.setString(7, texto);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("LogFile(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // An insert failure ends the method at once, so no summary is printed and
                        // the input file is kept.
                        return;
                    }
                }
            }
            con.close();
    } catch (SQLException ex) {
        ex.printStackTrace();
        return;
    } catch (IOException ex) {
        // An I/O error, including a missing file, is only printed; execution then falls through to
        // the deletion attempt and the summary.
        System.out.println(ex);
    }
    // File.delete returns false instead of throwing when the file cannot be removed, so in that
    // case only the count is printed.
    File fileTxt = new File(FILENAME);
    if (fileTxt.delete())
        System.out.println(fileTxt.getName() + " foi deletado!");
    System.out.println(inclusos + " Registro(s) cadastrado(s)");
  }
     
  /**
   * Uses the same parsing and insert as salvarLogFile but without the existence lookup, so every
   * parsed line is inserted whether or not a row with the same key is already present.
   */
  public void salvarLogFileBkp(String FILENAME) throws IOException {
    int atualizados = 0, inclusos = 0;
    
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
            Connection con = ConexaoMySQLProperties.getConnection()) {
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    data = campos[1];
                    hora_min_seg = campos[2];
                    codigo_usuario = Integer.parseInt(campos[3]);
                    programa = campos[4];
                    matricula = Integer.parseInt(campos[5]);
                    texto = campos[6];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " ID :" + hora_min_seg);
                    continue;
                }
                    String queryInsert;
                    queryInsert = "insert into logfile (recnum,data,hora_min_seg,codigo_usuario,programa,matricula,texto) values (?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        if (data.equals("          ") || data.equals("null") || data.isEmpty()) {
                            pstmt.setNull(2, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(2, data);
                        }
                        pstmt.setString(3, hora_min_seg);
                        pstmt.setInt(4, codigo_usuario);
                        pstmt.setString(5, programa);
                        pstmt.setInt(6, matricula);
                        pstmt.setString(7, texto);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("LogFile(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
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
    if (fileTxt.delete())
        System.out.println(fileTxt.getName() + " foi deletado!");
    System.out.println(inclusos + " Registro(s) cadastrado(s)");
    System.out.println(atualizados + " Registro(s) atualizado(s)");
  } 
  

  /**
   * Deletes rows matching each line's (data, hora_min_seg, recnum) key. Only six fields are read,
   * so six are enough here. Parsing is not guarded: a short line or a non-numeric number throws
   * out of the method, and so does an I/O error, and in either case the file is not deleted.
   */
  public void deletarLogFile(String FILENAME) throws IOException {
    int atualizados = 0;
    try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
        try (Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select id from logfile where data = ? AND hora_min_seg = ? AND recnum = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                String[] campos = linha.split(Pattern.quote("},{"), -1);
                recnum = Integer.parseInt(campos[0]);
                data = campos[1];
                hora_min_seg = campos[2];
                codigo_usuario = Integer.parseInt(campos[3]);
                programa = campos[4];
                matricula = Integer.parseInt(campos[5]);
                stm.setString(1, data);
                stm.setString(2, hora_min_seg);
                stm.setInt(3, recnum);
                ResultSet res = stm.executeQuery();
                // The delete runs only when the lookup found a row, so atualizados counts lines
                // whose key existed, not rows removed.
                if (res.next()) {
                    String queryDelete;
                    queryDelete = "delete from logfile where data = ? AND hora_min_seg = ? AND recnum = ?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        pstmt.setString(1, data);
                        pstmt.setString(2, hora_min_seg);
                        pstmt.setInt(3, recnum);
                        pstmt.execute();
                        atualizados++;
                        System.out.println("\r ID :"+ hora_min_seg + " excluída");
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
    File fileTxt = new File(FILENAME);
    if (fileTxt.delete())
        System.out.println(fileTxt.getName() + " foi deletado!");
  }

}
