/*
 * Synchronises the credmovs table with a text export and deletes rows named by a second export.
 * salvarCredMovs reads the file as ISO-8859-1, one record per line, and splits each line on the
 * literal separator "},{". It copies the twelve fields into the instance fields, looks the row up
 * by matricula and movimento, and then updates or inserts it. deletarCredMovs reads a matricula
 * and movimento from each line and deletes the matching rows. Both methods use the instance
 * fields as scratch state for the current line, and both try to delete the input file when they
 * finish.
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

public class CredMsovs {
    /**
     * These fields hold only the line being processed and are overwritten on every line, so one
     * object cannot run two imports at the same time.
     */
    private int recnum;
    private int matricula;
    private int movimento;
    private String data;
    private String hora;
    private String tipo;
    private String saldo_anterior;
    private String valor;
    private String saldo_atual;
    private int mov_estornado;
    private int usuario;
    private String obs;

    /**
     * The reader and the connection are closed by try-with-resources. Open, read and SQL errors
     * are caught and printed inside, so the method always goes on to delete the file and print the
     * two counters.
     */
    public void salvarCredMovs(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection();) {
            Statement stm = con.createStatement();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Pattern.quote makes "},{" literal instead of a regex. The -1 limit keeps
                    // trailing empty fields, so "5},{10},{" gives ["5","10",""] and an empty last
                    // field still counts.
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.recnum = Integer.parseInt(dados[0]);
                    this.matricula = Integer.parseInt(dados[1]);
                    this.movimento = Integer.parseInt(dados[2]);
                    this.data = dados[3];
                    this.hora = dados[4];
                    this.tipo = dados[5];
                    this.saldo_anterior = dados[6];
                    this.valor = dados[7];
                    this.saldo_atual = dados[8];
                    this.mov_estornado = Integer.parseInt(dados[9]);
                    this.usuario = Integer.parseInt(dados[10]);
                    this.obs = dados[11];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " RecNum:" + this.recnum);
                    continue;
                }
                // matricula and movimento together act as the row key for the lookup, the update
                // and the delete.
                String cmd = "select recnum from credmovs where matricula = " + this.matricula + " AND movimento = " + this.movimento;
                ResultSet res = stm.executeQuery(cmd);
                // In this branch res stays open until stm runs its next query, which closes it
                // under JDBC rules.
                if (res.next()) {
                    // The WHERE clause repeats the lookup key. The SET list rewrites every column,
                    // including the two key columns with the same values they were matched on.
                    String queryUpdate = "update credmovs set recnum=?, matricula=?, movimento=?, data=?, hora=?, tipo=?, saldo_anterior=?, valor=?, saldo_atual=?, mov_estornado=?, usuario=?, obs=? where matricula = " + this.matricula + " AND movimento = " + this.movimento;
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.movimento);
                        pstmt.setString(4, this.data);
                        pstmt.setString(5, this.hora);
                        pstmt.setString(6, this.tipo);
                        pstmt.setString(7, this.saldo_anterior);
                        pstmt.setString(8, this.valor);
                        pstmt.setString(9, this.saldo_atual);
                        pstmt.setInt(10, this.mov_estornado);
                        pstmt.setInt(11, this.usuario);
                        pstmt.setString(12, this.obs);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The trailing \r returns the cursor, so the running count overwrites
                        // itself on one console line.
                        System.out.print("CredMovs(s) atualizada(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    res.close();
                    // Parameter positions 1 to 12 follow the column list in the same order as the
                    // update's SET list.
                    String queryInsert = "insert into credmovs (recnum,matricula,movimento, data, hora, tipo, saldo_anterior, valor, saldo_atual, mov_estornado, usuario, obs) values (?,?,?,?,?,?,?,?,?,?, ?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, this.recnum);
                        pstmt.setInt(2, this.matricula);
                        pstmt.setInt(3, this.movimento);
                        pstmt.setString(4, this.data);
                        pstmt.setString(5, this.hora);
                        pstmt.setString(6, this.tipo);
                        pstmt.setString(7, this.saldo_anterior);
                        pstmt.setString(8, this.valor);
                        pstmt.setString(9, this.saldo_atual);
                        pstmt.setInt(10, this.mov_estornado);
                        pstmt.setInt(11, this.usuario);
                        pstmt.setString(12, this.obs);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("CredMovs(s) cadastrado(s):" + inclusos + "\r");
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
        } catch (IOException ex) {
            System.out.println(ex);
        }
        // This runs after the try block unless an SQL error returned first, keeping the file.
        // delete() returns false, and nothing is printed, if the file does not exist.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Fields 0 and 1 of each line are read as matricula and movimento, the lookup key. A malformed
     * number throws NumberFormatException out of the method. An IOException on opening
     * propagates. In both cases the file deletion is skipped.
     */
    public void deletarCredMovs(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection();) {
                Statement stm = con.createStatement();
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String dados[] = linha.split(Pattern.quote("},{"), -1);
                    this.matricula = Integer.parseInt(dados[0]);
                    this.movimento = Integer.parseInt(dados[1]);
                    String cmd = "select recnum from credmovs where matricula = " + this.matricula + " AND movimento = " + this.movimento;
                    ResultSet res = stm.executeQuery(cmd);
                    if (res.next()) {
                        String queryDelete = "delete from credmovs where matricula = " + this.matricula + " AND movimento = " + this.movimento;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados++;
                            // The printed RecNum is the instance field, not the recnum of the row
                            // just deleted.
                            System.out.println("\r RecNum:" + this.recnum + " excluído");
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
    }

}
