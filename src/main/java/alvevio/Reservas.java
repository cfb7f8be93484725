/*
 * Synchronises the reservas table, keyed by cod_reserva, with a text export, and deletes one
 * reservation named in a second export. The save method parses each line into instance fields and
 * checks with a plain Statement whether cod_reserva exists. It then updates every column of that
 * row, or inserts a new one, through a PreparedStatement. The delete method reads a single line
 * and removes the matching reservation. Both methods remove the input file afterwards and print
 * counts.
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

public class Reservas {
    /**
     * These fields hold the current line's values and persist between lines and between calls on
     * the same object.
     */
    private int recnum;
    private int cod_reserva;
    private int cod_livro;
    private int matricula;
    private String data_da_reserva;
    private String hora_da_reserva;
    private String data_previsao;
    private String data_aviso;
    private String status;
    private String data_conclusao;

    /**
     * Reads FILENAME as ISO-8859-1 and upserts each line into reservas. A connection or query
     * failure is printed with the last cod_reserva seen. Only SQLException is caught, so an
     * IOException while reading propagates and the file is not deleted.
     */
    public void salvarReservas(String FILENAME) throws IOException {
        int atualizados = 0, inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // One Statement serves every line's existence query. Under JDBC, each new
                // executeQuery closes the result set the statement had open.
                Statement stm = con.createStatement();

                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    try {
                        // Splits on the literal },{ with limit -1, so "1},{2},{" gives three
                        // elements and a trailing empty field keeps its index.
                        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        cod_reserva = Integer.parseInt(campos[1]);
                        cod_livro = Integer.parseInt(campos[2]);
                        matricula = Integer.parseInt(campos[3]);
                        data_da_reserva = campos[4];
                        hora_da_reserva = campos[5];
                        data_previsao = campos[6];
                        data_aviso = campos[7];
                        status = campos[8];
                        data_conclusao = campos[9];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                        System.out.println(exception + " cod_reserva:" + cod_reserva);
                        continue;
                    }
                    // The key is concatenated into the SQL text; the row counts as existing when
                    // this query returns anything.
                    String cmd = "select cod_reserva from reservas where cod_reserva = " + cod_reserva;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        // cod_reserva appears in both the SET list and the WHERE clause, so it is
                        // rewritten with the same value it was matched on.
                        String queryUpdate = "update reservas set recnum=? , cod_reserva=?, cod_livro=?, matricula=?, data_da_reserva=?, hora_da_reserva=?, data_previsao=?,  data_aviso=?, status=?, data_conclusao=? where cod_reserva = " + cod_reserva;
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_reserva);
                            pstmt.setInt(3, cod_livro);
                            pstmt.setInt(4, matricula);
                            // Ten spaces, the literal "null" or an empty string become SQL NULL
                            // typed DATE; other text goes to the driver as a string. The same test
                            // guards data_previsao, data_aviso and data_conclusao in both
                            // branches.
                            if (data_da_reserva.equals("          ") || data_da_reserva.equals("null") || data_da_reserva.isEmpty()) {
                                pstmt.setNull(5, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(5, data_da_reserva);
                            }
                            // hora_da_reserva and status are bound as read, with no NULL mapping.
                            pstmt.setString(6, hora_da_reserva);
                            if (data_previsao.equals("          ") || data_previsao.equals("null") || data_previsao.isEmpty()) {
                                pstmt.setNull(7, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(7, data_previsao);
                            }
                            if (data_aviso.equals("          ") || data_aviso.equals("null") || data_aviso.isEmpty()) {
                                pstmt.setNull(8, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(8, data_aviso);
                            }
                            pstmt.setString(9, status);
                            if (data_conclusao.equals("          ") || data_conclusao.equals("null") || data_conclusao.isEmpty()) {
                                pstmt.setNull(10, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(10, data_conclusao);
                            }
                            pstmt.executeUpdate();
                            atualizados++;
                            System.out.print("Reservas atualizado(s):" + atualizados + "\r");
                            pstmt.close();

                        } catch (SQLException e) {
                            // The failing row is printed with its key and the loop continues. The
                            // counter only advances after a successful execute.
                            System.out.println(e + " cod_reserva:" + cod_reserva);
                        }
                    } else {
                        // The result set is closed before the insert. In the update branch it
                        // stays open until the next executeQuery on stm closes it.
                        res.close();
                        String queryInsert = "insert into reservas (recnum , cod_reserva, cod_livro , matricula , data_da_reserva, hora_da_reserva, data_previsao,  data_aviso, status, data_conclusao) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_reserva);
                            pstmt.setInt(3, cod_livro);
                            pstmt.setInt(4, matricula);
                            if (data_da_reserva.equals("          ") || data_da_reserva.equals("null") || data_da_reserva.isEmpty()) {
                                pstmt.setNull(5, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(5, data_da_reserva);
                            }
                            pstmt.setString(6, hora_da_reserva);
                            if (data_previsao.equals("          ") || data_previsao.equals("null") || data_previsao.isEmpty()) {
                                pstmt.setNull(7, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(7, data_previsao);
                            }
                            if (data_aviso.equals("          ") || data_aviso.equals("null") || data_aviso.isEmpty()) {
                                pstmt.setNull(8, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(8, data_aviso);
                            }
                            pstmt.setString(9, status);
                            if (data_conclusao.equals("          ") || data_conclusao.equals("null") || data_conclusao.isEmpty()) {
                                pstmt.setNull(10, java.sql.Types.DATE);
                            } else {
                                pstmt.setString(10, data_conclusao);
                            }
                            pstmt.execute();
                            inclusos++;
                            System.out.print("Reservas(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // A failed insert is printed with its key and left uncounted; the next
                            // line is still processed.
                            System.out.println(e + " cod_reserva:" + cod_reserva);
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + " cod_reserva:" + cod_reserva);
                return;
            }
        }
        // Runs after normal completion; a caught SQLException returns first. If the file is absent or
        // cannot be removed, delete returns false and nothing is printed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Handles only the first line of FILENAME. It reads the key from the second field and deletes
     * that reservation if the select finds it.
     */
    public void deletarReservas(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                Statement stm = con.createStatement();
                // An empty file gives null here; split then throws a NullPointerException, which
                // is not caught, so the file stays in place.
                String linha = myBuffer.readLine();
                try {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    // The key comes from index 1; index 0, which the save layout reads as recnum,
                    // is ignored here.
                    cod_reserva = Integer.parseInt(campos[1]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    // On a short or non-numeric line nothing is deleted and the file is kept.
                    System.out.println(exception + " cod_reserva:" + cod_reserva);
                    return;
                }
                String cmd = "select cod_reserva from reservas where cod_reserva = " + cod_reserva;
                ResultSet res = stm.executeQuery(cmd);
                if (res.next()) {
                    String queryDelete = "delete from reservas where cod_reserva = " + cod_reserva;
                    // Both the SQL text and the prepared statement are printed before execution,
                    // so the console shows the exact delete issued.
                    System.out.println(queryDelete);
                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        System.out.println(pstmt);
                        pstmt.executeUpdate();

                        atualizados++;
                        System.out.println("Reservas excluído:" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        System.out.println(e + " cod_reserva:" + cod_reserva);
                    }
                }
                con.close();
            } catch (SQLException ex) {
                System.out.println(ex + " cod_reserva:" + cod_reserva);
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        // Prints 0 or 1, since at most one line is handled.
        System.out.println(atualizados + " Registro excluído");
    }
}
