/*
 * Synchronises the notifica table from text files whose lines use the },{ separator, keyed by the
 * integer codigo. salvarNotifica parses ten fields per line into the instance fields, checks
 * whether codigo exists, and then updates or inserts the row. deletarNotifica reads codigo from
 * each line and deletes the matching row. Each method deletes its input file at the end and prints
 * what it did.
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

public class Notifica {

    /**
     * Overwritten by each parsed line and bound directly into the update or insert parameters that
     * follow.
     */
    private int recnum;
    private int codigo;
    private int titulo;
    private String numero_menu;
    private String imagem;
    private int id_anexo;
    private int id_resprec;
    private String destino;
    private int ativo;
    private int cria_comunicado;

    /**
     * Expects ten fields per line, in the order recnum, codigo, titulo, numero_menu, imagem,
     * id_anexo, id_resprec, destino, ativo, cria_comunicado. The reader and the connection share
     * one try-with-resources block. An IOException from opening or reading the file is therefore
     * caught and printed here instead of reaching the caller.
     */
    public void salvarNotifica(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                // A short line or a non-numeric field is reported together with the value codigo
                // holds at that moment, and that line is skipped.
                try {
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    codigo = Integer.parseInt(campos[1]);
                    titulo = Integer.parseInt(campos[2]);
                    numero_menu = campos[3];
                    imagem = campos[4];
                    id_anexo = Integer.parseInt(campos[5]);
                    id_resprec = Integer.parseInt(campos[6]);
                    destino = campos[7];
                    ativo = Integer.parseInt(campos[8]);
                    cria_comunicado = Integer.parseInt(campos[9]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Código:" + codigo);
                    continue;
                }
                // The existence of codigo decides between updating and inserting.
                String cmd = "select codigo from notifica where codigo = " + codigo;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    // The SET list includes codigo, bound to the same value as the WHERE clause,
                    // so the key itself never changes.
                    String queryUpdate = "update notifica set recnum=?, codigo=?, titulo=?, numero_menu=?, imagem=?, id_anexo=?, id_resprec=?, destino=?, ativo=?, cria_comunicado=? where codigo = " + codigo;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo);
                        pstmt.setInt(3, titulo);
                        pstmt.setString(4, numero_menu);
                        pstmt.setString(5, imagem);
                        pstmt.setInt(6, id_anexo);
                        pstmt.setInt(7, id_resprec);
                        pstmt.setString(8, destino);
                        pstmt.setInt(9, ativo);
                        pstmt.setInt(10, cria_comunicado);
                        pstmt.executeUpdate();
                        atualizados++;
                        System.out.print("Notifica(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Closes the empty result before the insert. In the update branch the result
                    // is left for the next executeQuery on stm to close.
                    res.close();
                    String queryInsert = "insert into notifica (recnum,codigo,titulo,numero_menu,imagem,id_anexo,id_resprec,destino,ativo,cria_comunicado) values (?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, codigo);
                        pstmt.setInt(3, titulo);
                        pstmt.setString(4, numero_menu);
                        pstmt.setString(5, imagem);
                        pstmt.setInt(6, id_anexo);
                        pstmt.setInt(7, id_resprec);
                        pstmt.setString(8, destino);
                        pstmt.setInt(9, ativo);
                        pstmt.setInt(10, cria_comunicado);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("Notifica(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // read next line
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // Also reached after an IOException has been caught. File.delete returns false when the
        // file is missing, and then no message is printed.
        File fileTxt = new File(FILENAME);
        
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * This file uses a different layout: codigo is field 0, titulo field 1 and numero_menu field
     * 2, and only codigo drives the delete. A short line or a non-numeric codigo or titulo throws
     * out of the method and leaves the file in place.
     */
    public void deletarNotifica(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")))
        {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String campos[] = linha.split(Pattern.quote("},{"), -1);
                    codigo = Integer.parseInt(campos[0]);
                    titulo = Integer.parseInt(campos[1]);
                    numero_menu = campos[2];

                    // Checking first means the counter counts only codigos that exist; codigos
                    // that are absent are skipped.
                    String cmd = "select codigo from notifica where codigo = " + codigo;
                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {
                        // Removes every row that has this codigo.
                        String queryDelete = "delete from notifica where codigo = " + codigo;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Código:" + codigo + " excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                    }

                    // read next line
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
                return;
            }
        }
        // Runs after the loop finishes; a caught SQLException returns first.
        File fileTxt = new File(FILENAME);
        
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
    }
}
