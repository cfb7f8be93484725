/*
 * Synchronises the recadoid table from a text file keyed by the integer codigo. salvarRecadoID
 * splits each line on the literal },{ into twelve fields, looks up codigo, and then updates the
 * row or inserts it. deletarRecadoID reads codigo from the first field of each line and deletes
 * the matching row. Dates that are blank, empty or the literal text null are stored as SQL NULL.
 * Both methods read ISO-8859-1, use a connection from ConexaoMySQLProperties and delete the input
 * file afterwards.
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

public class RecadoID {

    /**
     * These fields hold the current line's values in file order, and they persist from one line to
     * the next.
     */
    private int recnum;
    private int codigo;
    private String data;
    private String hora_min_seg;
    private int origem;
    private String titulo;
    private String texto;
    private int link_do_menu;
    private String imagem;
    private int id_anexo;
    private int id_resprec;
    private int avaliacao;
    
    /**
     * Upserts each line. The lookup and the update's where clause embed codigo directly in the SQL
     * text, while all other values are bound as parameters. Parsing catches only
     * ArrayIndexOutOfBoundsException, so a non-numeric integer field ends the method with a
     * NumberFormatException before the file is deleted.
     */
    public void salvarRecadoID(String FILENAME) throws IOException{

        int atualizados=0,inclusos=0;
        
        try(BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
            Connection con = ConexaoMySQLProperties.getConnection()) {
            String linha;
            // One plain Statement is reused for every probe, and each executeQuery closes the
            // previous result set.
            Statement stm = con.createStatement();
            while ((linha = myBuffer.readLine()) != null) {
                try{
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo = Integer.parseInt(campos[1]);
                    data = campos[2];
                    hora_min_seg = campos[3];
                    origem = Integer.parseInt(campos[4]);
                    titulo = campos[5];
                    texto = campos[6];
                    link_do_menu = Integer.parseInt(campos[7]);
                    imagem = campos[8];
                    id_anexo = Integer.parseInt(campos[9]);
                    id_resprec = Integer.parseInt(campos[10]);
                    avaliacao = Integer.parseInt(campos[11]);
                } catch (ArrayIndexOutOfBoundsException exception){
                    // A line with fewer than twelve fields is logged with the current codigo,
                    // which may still be the previous line's value. The line is then skipped.
                    System.out.println(exception + " Código:"+codigo+"");
                    continue;
                }
                // codigo is an int, so the concatenated text is always a plain number.
                String cmd="select codigo from recadoid where codigo="+codigo;
                ResultSet res = stm.executeQuery(cmd);
                if(res.next()){
                    // codigo is absent from the set list because it only selects the row; the
                    // other eleven columns are rewritten.
                    String queryUpdate = "update recadoid "
                            + "set recnum=?, "
                            + "data=?, "
                            + "hora_min_seg=?, "
                            + "origem=?, "
                            + "titulo=?, "
                            + "texto=?, "
                            + "link_do_menu=?, "
                            + "imagem=?, "
                            + "id_anexo=?, "
                            + "id_resprec=?, "
                            + "avaliacao=? "
                            + "where codigo="+codigo;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)){
                        pstmt.setInt(1, recnum);
                        // Ten spaces, the text null or an empty string all mean no date and are
                        // bound as SQL NULL; any other value is passed as a string.
                        if (data.equals("          ") || data.equals("null") || data.isEmpty()) {
                            pstmt.setNull(2, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(2, data);
                        }
                        pstmt.setString(3, hora_min_seg);
                        pstmt.setInt(4, origem);
                        pstmt.setString(5, titulo);
                        pstmt.setString(6, texto);
                        pstmt.setInt(7, link_do_menu);
                        pstmt.setString(8, imagem);
                        pstmt.setInt(9, id_anexo);
                        pstmt.setInt(10, id_resprec);
                        pstmt.setInt(11, avaliacao);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("RecadoID(s) atualizado(s):"+atualizados+"\r");
                        pstmt.close();
                    } catch (SQLException e){
                        e.printStackTrace();
                    }
                } else{
                    res.close();
                    String queryInsert = "insert into recadoid "
                            + "(recnum,"
                            + "codigo,"
                            + "data,"
                            + "hora_min_seg,"
                            + "origem,"
                            + "titulo,"
                            + "texto,"
                            + "link_do_menu,"
                            + "imagem,"
                            + "id_anexo,"
                            + "id_resprec,"
                            + "avaliacao) "
                            + "values (?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)){
                        
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo);
                        // The same no-date rule as in the update applies, at placeholder 3,
                        // because codigo takes placeholder 2.
                        if (data.equals("          ") || data.equals("null") || data.isEmpty()) {
                            pstmt.setNull(3, java.sql.Types.DATE);
                        } else {
                            pstmt.setString(3, data);
                        }
                        pstmt.setString(4, hora_min_seg);
                        pstmt.setInt(5, origem);
                        pstmt.setString(6, titulo);
                        pstmt.setString(7, texto);
                        pstmt.setInt(8, link_do_menu);
                        pstmt.setString(9, imagem);
                        pstmt.setInt(10, id_anexo);
                        pstmt.setInt(11, id_resprec);
                        pstmt.setInt(12, avaliacao);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("RecadoID(s) cadastrado(s):"+inclusos+"\r");
                        pstmt.close();
                    } catch (SQLException e){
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
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos+" Registro(s) cadastrado(s)");
        System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
    /**
     * Deletes, for every line of the file, the recadoid rows whose codigo equals that line's first
     * field, then removes the file. A non-numeric first field throws NumberFormatException out of
     * the method, and an SQL error from the probe ends the loop.
     */
    public void deletarRecadoID(String FILENAME) throws IOException{
        int atualizados=0;
        try(BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try(Connection con = ConexaoMySQLProperties.getConnection()) {
                String linha;
                Statement stm = con.createStatement();
                
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    // Unlike in salvarRecadoID, codigo is field 0 here, so deletion files carry
                    // codigo first.
                    codigo = Integer.parseInt(campos[0]);
                    String cmd="select codigo from recadoid where codigo="+codigo;
                    ResultSet res = stm.executeQuery(cmd);
                    // The probe avoids a delete statement when nothing matches, so the message is
                    // printed only for a code that exists.
                    if(res.next()){
                        String queryDelete = "delete from recadoid where codigo="+codigo;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)){
                            pstmt.execute();
                            // atualizados counts deleted codes, but this method never prints it.
                            atualizados++;
                            System.out.println("\r RecadoID:"+codigo+" excluída");
                            pstmt.close();
                        } catch (SQLException e){
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        // The file is deleted after the connection block unless an IOException or a
        // NumberFormatException propagated out of it.
        File fileTxt = new File(FILENAME);  
        if(fileTxt.delete()){
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
