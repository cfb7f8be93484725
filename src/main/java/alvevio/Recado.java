/*
 * Loads message records from a text file into the recado table, one row per line. Each line is
 * split on the literal },{ into twenty-two fields that are stored in the instance fields. A lookup
 * on destino, tipo_destino, data, hora_min_seg and recnum then decides whether salvarRecado
 * updates the existing row or inserts a new one. The file is read as ISO-8859-1 over a connection
 * from ConexaoMySQLProperties, and at the end it is deleted and the totals are printed.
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

public class Recado {
    
    /**
     * These fields mirror the recado columns in file order and carry the current line from parsing
     * to the SQL steps; values persist from line to line.
     */
    private int recnum;
    private int destino;
    private String tipo_destino;
    private String data;
    private String hora_min_seg;
    private int origem;
    private String tipo_origem;
    private String lido;
    private String texto_origem;
    private String texto_destino;
    private String ver_origem;
    private String ver_destino;
    private String titulo;
    private String texto;
    private String destinatario;
    private String token;
    private int link_do_menu;
    private String imagem;
    private String cod_notificacao;
    private int recadoid;
    private int resprec;
    private int avaliacao;
    
    
    /**
     * The reader and the connection share one try-with-resources. Errors opening either of them,
     * errors while reading and errors from the probe are caught below and printed, and the method
     * returns, keeping the file. Only an SQL failure on a single write leaves the loop running.
     */
    public void salvarRecado(String FILENAME) throws IOException{

        int atualizados=0,inclusos=0;
        // It is declared outside the loop, and each iteration reassigns it from the probe query.
        ResultSet res = null;
        
        try(
            BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
            Connection con = ConexaoMySQLProperties.getConnection()
        ) {
            String linha;
            // recnum is part of this lookup key, so a line with the same destination and timestamp
            // but a different recnum is inserted as a new row.
            String cmd="select recnum from recado where destino = ? AND tipo_destino=? AND data=? AND hora_min_seg=? AND recnum=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            while ((linha = myBuffer.readLine()) != null) {
                try{
                    // Fields 0 to 21 map in order to the instance fields. Indexes 0, 1, 5, 16 and
                    // 19 to 21 must parse as integers, and the limit of -1 keeps empty trailing
                    // fields such as a blank imagem.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    destino = Integer.parseInt(campos[1]);
                    tipo_destino = campos[2];
                    data = campos[3];
                    hora_min_seg = campos[4];
                    origem = Integer.parseInt(campos[5]);
                    tipo_origem = campos[6];
                    lido = campos[7];
                    texto_origem = campos[8];
                    texto_destino = campos[9];
                    ver_origem = campos[10];
                    ver_destino = campos[11];
                    titulo = campos[12];
                    // The file writes line breaks in the message body as the text /r/n, and
                    // replaceAll turns each one into a real CR LF, so a/r/nb becomes a, CR LF, b.
                    // The pattern has no regex metacharacters, so it matches literally.
                    texto = campos[13].replaceAll("/r/n","\r\n");
                    destinatario = campos[14];
                    token = campos[15];
                    link_do_menu = Integer.parseInt(campos[16]);
                    imagem = campos[17];
                    cod_notificacao = campos[18];
                    recadoid = Integer.parseInt(campos[19]);
                    resprec = Integer.parseInt(campos[20]);
                    avaliacao = Integer.parseInt(campos[21]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception){
                    // On a short line or a bad number only recnum is printed, and the line is
                    // skipped.
                    System.out.println(exception + " ID:"+recnum+"");
                    continue;
                }
                stm.setInt(1, destino);
                stm.setString(2, tipo_destino);
                stm.setString(3, data);
                stm.setString(4, hora_min_seg);
                stm.setInt(5, recnum);
                // Running stm again closes the result set from the previous iteration, so only the
                // else branch has to close it explicitly.
                res = stm.executeQuery();
                if(res.next()){
                    // All 22 columns are rewritten. Placeholders 23 to 27 repeat the probe's key,
                    // so the rows that matched the probe are the ones changed.
                    String queryUpdate = "update recado "
                            + "set recnum=?, "
                            + "destino=?, "
                            + "tipo_destino=?, "
                            + "data=?, "
                            + "hora_min_seg=?, "
                            + "origem=?, "
                            + "tipo_origem=?, "
                            + "lido=?, "
                            + "texto_origem=?, "
                            + "texto_destino=?, "
                            + "ver_origem=?, "
                            + "ver_destino=?, "
                            + "titulo=? , "
                            + "texto=? , "
                            + "destinatario=? , "
                            + "token=? , "
                            + "link_do_menu=? , "
                            + "imagem=? , "
                            + "cod_notificacao=?, "
                            + "recadoid=?, "
                            + "resprec=?, "
                            + "avaliacao=? "
                            + "where destino = ? AND tipo_destino=? AND data=? AND hora_min_seg=? AND recnum=?";
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)){
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, destino);
                        pstmt.setString(3, tipo_destino);
                        pstmt.setString(4, data);
                        pstmt.setString(5, hora_min_seg);
                        pstmt.setInt(6, origem);
                        pstmt.setString(7, tipo_origem);
                        pstmt.setString(8, lido);
                        pstmt.setString(9, texto_origem);
                        pstmt.setString(10, texto_destino);
                        pstmt.setString(11, ver_origem);
                        pstmt.setString(12, ver_destino);
                        pstmt.setString(13, titulo);
                        pstmt.setString(14, texto);
                        pstmt.setString(15, destinatario);
                        pstmt.setString(16, token); 
                        pstmt.setInt(17, link_do_menu);
                        pstmt.setString(18, imagem);
                        pstmt.setString(19, cod_notificacao);
                        pstmt.setInt(20, recadoid);
                        pstmt.setInt(21, resprec);
                        pstmt.setInt(22, avaliacao);
                        pstmt.setInt(23, destino);
                        pstmt.setString(24, tipo_destino);
                        pstmt.setString(25, data);
                        pstmt.setString(26, hora_min_seg);
                        pstmt.setInt(27, recnum);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("Recado(s) atualizado(s):"+atualizados+"\r");
                        pstmt.close();
                    } catch (SQLException e){
                        // A failed write prints its stack trace, and processing continues with the
                        // next line.
                        e.printStackTrace();
                    }
                } else{
                    res.close();
                    // The columns are listed in file order, so placeholder n binds the value
                    // parsed from field n-1.
                    String queryInsert = "insert into recado "
                            + "(recnum, "
                            + "destino, "
                            + "tipo_destino, "
                            + "data, "
                            + "hora_min_seg, "
                            + "origem, "
                            + "tipo_origem, "
                            + "lido, "
                            + "texto_origem, "
                            + "texto_destino, "
                            + "ver_origem, "
                            + "ver_destino, "
                            + "titulo, "
                            + "texto, "
                            + "destinatario, "
                            + "token, "
                            + "link_do_menu, "
                            + "imagem, "
                            + "cod_notificacao, "
                            + "recadoid, "
                            + "resprec, "
                            + "avaliacao) "
                            + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)){
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, destino);
                        pstmt.setString(3, tipo_destino);
                        pstmt.setString(4, data);
                        pstmt.setString(5, hora_min_seg);
                        pstmt.setInt(6, origem);
                        pstmt.setString(7, tipo_origem);
                        pstmt.setString(8, lido);
                        pstmt.setString(9, texto_origem);
                        pstmt.setString(10, texto_destino);
                        pstmt.setString(11, ver_origem);
                        pstmt.setString(12, ver_destino);
                        pstmt.setString(13, titulo);
                        pstmt.setString(14, texto);
                        pstmt.setString(15, destinatario);
                        pstmt.setString(16, token);
                        pstmt.setInt(17, link_do_menu);
                        pstmt.setString(18, imagem);
                        pstmt.setString(19, cod_notificacao);
                        pstmt.setInt(20, recadoid);
                        pstmt.setInt(21, resprec);
                        pstmt.setInt(22, avaliacao);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Recado(s) cadastrado(s):"+inclusos+"\r");
                        pstmt.close();
                    } catch (SQLException e){
                        // As with the update, a failed insert is reported and the loop moves on.
                        e.printStackTrace();
                    }
                }
            }
            // The try-with-resources would close the connection anyway; closing an already closed
            // connection does nothing.
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            // An IOException, including a missing file when the reader is opened, is caught here,
            // and the method returns.
            System.out.println(ex);
            return;
        }

        // The file is removed once processing ended without an SQL or IO error.
        File fileTxt = new File(FILENAME);  
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
}
