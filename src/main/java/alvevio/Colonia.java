/*
 * Keeps the colonia table in step with text files. salvarColonia inserts each line as a new row or
 * rewrites every column of an existing one, and deletarColonia removes the colonies its file
 * lists. Rows are keyed by num_colonia alone. Lines are read as ISO-8859-1 and split on the
 * literal },{ with trailing empty fields kept. Their values go into instance fields that hold only
 * the current line. Each method uses one connection from ConexaoMySQLProperties per run and
 * deletes its input file afterwards.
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

public class Colonia {

    private int num_colonia;
    private String descricao;
    private int fase;
    private int ano_evento;
    private int codigo_evento;
    private String data_ini_fase1;
    private String hora_ini_fase1;
    private String data_pag_fase1;
    private String data_ini_fase2;
    private String hora_ini_fase2;
    private String data_pag_fase2;
    private String texto_com_vaga;
    private String texto_sem_vaga;
    private String texto_erro;

    /**
     * Needs 14 fields per line, with numeric first, third, fourth and fifth values. A bad number
     * or a short line throws before the file is deleted. SQL errors are printed, and the method
     * returns, keeping the file.
     */
    public void salvarColonia(String FILENAME) throws IOException {

        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {

            Statement stm = con.createStatement();
            String linha;

            while ((linha = myBuffer.readLine()) != null) {

                // With limit -1, a line ending in },{ keeps its empty last field, so campos[13]
                // exists as an empty string.
                String[] campos = linha.split(Pattern.quote("},{"), -1);

                num_colonia   = Integer.parseInt(campos[0]);
                descricao     = campos[1];
                fase          = Integer.parseInt(campos[2]);
                ano_evento    = Integer.parseInt(campos[3]);
                codigo_evento = Integer.parseInt(campos[4]);
                data_ini_fase1= campos[5];
                hora_ini_fase1= campos[6];
                data_pag_fase1= campos[7];
                data_ini_fase2= campos[8];
                hora_ini_fase2= campos[9];
                data_pag_fase2= campos[10];
                texto_com_vaga= campos[11];
                texto_sem_vaga= campos[12];
                texto_erro    = campos[13];

                // The lookup decides the branch: any row with this num_colonia means update, and
                // none means insert.
                String cmd = "select * from colonia where num_colonia = '" + num_colonia + "'";

                ResultSet res = stm.executeQuery(cmd);

                if (res.next()) {     

                    // Every column is overwritten, including num_colonia with the same value it is
                    // matched on, so the file line fully replaces the stored row.
                    String queryUpdate = "update colonia set num_colonia=?, descricao=?, fase=?, ano_evento=?, codigo_evento=?, data_ini_fase1=?, hora_ini_fase1=?, data_pag_fase1=?, data_ini_fase2=?, hora_ini_fase2=?, data_pag_fase2=?, texto_com_vaga=?, texto_sem_vaga=?, texto_erro=? where num_colonia = '" + num_colonia + "'";

                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                        pstmt.setInt(1,   num_colonia);
                        pstmt.setString(2,descricao);
                        pstmt.setInt(3,   fase);
                        pstmt.setInt(4,   ano_evento);
                        pstmt.setInt(5,   codigo_evento);
                        pstmt.setString(6,data_ini_fase1);
                        pstmt.setString(7,hora_ini_fase1);
                        pstmt.setString(8,data_pag_fase1);
                        pstmt.setString(9,data_ini_fase2);
                        pstmt.setString(10,hora_ini_fase2);
                        pstmt.setString(11,data_pag_fase2);
                        pstmt.setString(12,texto_com_vaga);
                        pstmt.setString(13,texto_sem_vaga);
                        pstmt.setString(14,texto_erro); 

                        pstmt.executeUpdate();

                        atualizados++;

                        // The carriage return sends the cursor back to line start, so the count
                        // overwrites itself on the console.
                        System.out.print("Colonia(s) atualizado(s):" + atualizados + "\r");

                        pstmt.close();

                    } catch (SQLException e) {

                        // A failing row is reported and skipped, and the loop keeps going.
                        e.printStackTrace();
                    }

                } else {

                    // Closed before the insert; on the update branch, the next executeQuery on stm
                    // closes it implicitly.
                    res.close();

                    String queryInsert = "insert into colonia (num_colonia, descricao, fase, ano_evento, codigo_evento, data_ini_fase1, hora_ini_fase1, data_pag_fase1, data_ini_fase2, hora_ini_fase2, data_pag_fase2, texto_com_vaga, texto_sem_vaga, texto_erro) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

                        pstmt.setInt(1,    num_colonia);
                        pstmt.setString(2, descricao);
                        pstmt.setInt(3,    fase);
                        pstmt.setInt(4,    ano_evento);
                        pstmt.setInt(5,    codigo_evento);
                        pstmt.setString(6, data_ini_fase1);
                        pstmt.setString(7, hora_ini_fase1);
                        pstmt.setString(8, data_pag_fase1);
                        pstmt.setString(9, data_ini_fase2);
                        pstmt.setString(10, hora_ini_fase2);
                        pstmt.setString(11, data_pag_fase2);
                        pstmt.setString(12, texto_com_vaga);
                        pstmt.setString(13, texto_sem_vaga);
                        pstmt.setString(14, texto_erro);

                        pstmt.execute();

                        inclusos++;

                        System.out.print("Colonia(s) cadastrado(s):" + inclusos + "\r");

                        pstmt.close();

                    } catch (SQLException e) {

                        e.printStackTrace();

                    }

                }

            }

            // This close is repeated by try-with-resources, where a second close has no effect.
            con.close();

        } catch (SQLException ex) {

            // A connection or select failure stops the loop and the method, keeping the file.
            ex.printStackTrace();
            return;
        }

        // deletar arquivo após fim do processamento
        File fileTxt = new File(FILENAME);

        // delete signals failure by returning false, so a file that cannot be removed stays
        // without any message.
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }

    /**
     * Only the first field is read, so a line may be a single number such as 7. A colonia missing
     * from the table is skipped without counting.
     */
    public void deletarColonia(String FILENAME) throws IOException {

        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {

                Statement stm = con.createStatement();

                String linha;

                while ((linha = myBuffer.readLine()) != null) {

                    String[] campos = linha.split(Pattern.quote("},{"), -1);

                    num_colonia = Integer.parseInt(campos[0]);

                    String cmd = "select num_colonia from colonia where num_colonia = '" + num_colonia + "'";

                    ResultSet res = stm.executeQuery(cmd);

                    if (res.next()) {

                        String queryDelete = "delete from colonia where num_colonia = '" + num_colonia + "'";

                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {

                            pstmt.executeUpdate();
                            // Counts matched lines, which equals deleted rows only if num_colonia
                            // is unique in colonia.
                            atualizados++;
                            System.out.println("Colonia excluída:" + atualizados + "\r");
                            pstmt.close();

                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                // Only SQL errors are caught; an IOException from reading leaves the method before
                // the file deletion.
                ex.printStackTrace();
                return;
            }
        }
        // deletar arquivo após fim do processamento
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(atualizados + " Registro excluído");

    }
}
