/*
 * Syncs classification rows from a "},{"-delimited ISO-8859-1 text file into the classif table. A
 * row is identified by four columns, ano, matricula, etapa and codigo_geral, and those same four
 * are bound to the lookup, the update's WHERE clause and the delete. salvarClassif parses each
 * 23-field line into the instance fields, checks existence with a lookup prepared once, then
 * updates or inserts all 23 columns. deletarClassif reads only the key fields and removes matching
 * rows. Both methods delete the input file after processing.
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

public class Classif {
    /**
     * The fields mirror the 23 columns of classif in file order. They are filled per line and read
     * back during binding, so each holds the latest parsed value.
     */
    private int recnum;
    private int ano;
    private int matricula;
    private String etapa;
    private int codigo_geral;
    private int codigo_escola;
    private int grau_serie;
    private String turno;
    private int turma;
    private int class_serie;
    private int class_turma;
    private String media_geral;
    private int desempate1;
    private int desempate2;
    private int desempate3;
    private int desempate4;
    private int desempate5;
    private int desempate6;
    private int desempate7;
    private int desempate8;
    private int desempate9;
    /**
     * Parsed with Long.parseLong and bound with setLong, so it accepts values beyond the int
     * range.
     */
    private long d_nascimento;
    private String media_turma;
    
    /**
     * Resources open in declaration order and close in reverse, connection first. An SQLException
     * or IOException thrown anywhere in the block stops the loop and is printed, and the method
     * returns, keeping the file.
     */
    public void salvarClassif(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // The key lookup is prepared once; each line re-binds its four parameters before
            // executing.
            String cmd = "SELECT recnum FROM classif WHERE ano =?"
                    + " AND matricula=? AND etapa=?"
                    + " AND codigo_geral=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // Field indexes are: 0 recnum, 1 ano, 2 matricula, 3 etapa, 4 codigo_geral, 5
                    // codigo_escola, 6 grau_serie, 7 turno, 8 turma, 9 class_serie, 10
                    // class_turma, 11 media_geral, 12 to 20 desempate1 to desempate9, 21
                    // d_nascimento, 22 media_turma. The -1 limit keeps trailing empty strings, so
                    // a line ending in "},{" still has index 22, with an empty media_turma.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);
                    matricula = Integer.parseInt(campos[2]);
                    etapa = campos[3];
                    codigo_geral = Integer.parseInt(campos[4]);
                    codigo_escola = Integer.parseInt(campos[5]);
                    grau_serie = Integer.parseInt(campos[6]);
                    turno = campos[7];
                    turma = Integer.parseInt(campos[8]);
                    class_serie = Integer.parseInt(campos[9]);
                    class_turma = Integer.parseInt(campos[10]);
                    // media_geral and media_turma stay as text and go to the database without
                    // numeric parsing.
                    media_geral = campos[11];
                    desempate1 = Integer.parseInt(campos[12]);
                    desempate2 = Integer.parseInt(campos[13]);
                    desempate3 = Integer.parseInt(campos[14]);
                    desempate4 = Integer.parseInt(campos[15]);
                    desempate5 = Integer.parseInt(campos[16]);
                    desempate6 = Integer.parseInt(campos[17]);
                    desempate7 = Integer.parseInt(campos[18]);
                    desempate8 = Integer.parseInt(campos[19]);
                    desempate9 = Integer.parseInt(campos[20]);
                    d_nascimento = Long.parseLong(campos[21]);
                    media_turma = campos[22];
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                    System.out.println(exception + " Ano:" + ano + " Matrícula:" + matricula
                            + " Etapa:" + etapa + " Geral:" + codigo_geral);
                    continue;
                }
                stm.setInt(1, ano);
                stm.setInt(2, matricula);
                stm.setString(3, etapa);
                stm.setInt(4, codigo_geral);
                ResultSet res = stm.executeQuery();
                // For an existing key, all 23 columns are rewritten, and the four key columns
                // receive the same values they were matched on, so the row keeps its identity.
                if (res.next()) {
                    //Se existe classif no banco ele será atualizado
                    String queryUpdate = "update classif "
                            + "set recnum=?, ano=?, matricula=?, etapa=?, codigo_geral=?, codigo_escola=?, grau_serie=?, "
                            + "turno=?, turma=?, class_serie=?, class_turma=?, media_geral=?, desempate1=?, desempate2=?, desempate3=?, "
                            + "desempate4=?, desempate5=?, desempate6=?, desempate7=?, desempate8=?, desempate9=?, d_nascimento=?, "
                            + "media_turma=? WHERE ano =?"
                            + " AND matricula=? AND etapa=?"
                            + " AND codigo_geral=?";
                    // Positions 1 to 23 follow the SET list. Positions 24 to 27 repeat ano,
                    // matricula, etapa and codigo_geral for the WHERE clause, in the lookup's
                    // order. Adding a column means shifting those four indexes.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, ano);
                        pstmt.setInt(3, matricula);
                        pstmt.setString(4, etapa);
                        pstmt.setInt(5, codigo_geral);
                        pstmt.setInt(6, codigo_escola);
                        pstmt.setInt(7, grau_serie);
                        pstmt.setString(8, turno);
                        pstmt.setInt(9, turma);
                        pstmt.setInt(10, class_serie);
                        pstmt.setInt(11, class_turma);
                        pstmt.setString(12, media_geral);
                        pstmt.setInt(13, desempate1);
                        pstmt.setInt(14, desempate2);
                        pstmt.setInt(15, desempate3);
                        pstmt.setInt(16, desempate4);
                        pstmt.setInt(17, desempate5);
                        pstmt.setInt(18, desempate6);
                        pstmt.setInt(19, desempate7);
                        pstmt.setInt(20, desempate8);
                        pstmt.setInt(21, desempate9);
                        pstmt.setLong(22, d_nascimento);
                        pstmt.setString(23, media_turma);
                        pstmt.setInt(24, ano);
                        pstmt.setInt(25, matricula);
                        pstmt.setString(26, etapa);
                        pstmt.setInt(27, codigo_geral);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The carriage return keeps the running update count on a single console
                        // line.
                        System.out.print("Classif(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException ex) {
                        // A failed update is printed and the loop moves on, so atualizados counts
                        // only statements that did not throw.
                        ex.printStackTrace();
                    }
                } else {
                    res.close();
                    //aqui a classif é incluso no banco pois não existe.
                    String queryInsert = "insert into classif (recnum,ano,matricula,"
                            + "etapa,codigo_geral, codigo_escola,grau_serie,turno, turma, "
                            + "class_serie, class_turma, media_geral, desempate1, desempate2, "
                            + "desempate3, desempate4, desempate5, desempate6, desempate7, "
                            + "desempate8, desempate9, d_nascimento, media_turma)"
                            + " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    // Insert placeholders 1 to 23 follow the column list, which has the same order
                    // as the update's SET list.
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, ano);
                        pstmt.setInt(3, matricula);
                        pstmt.setString(4, etapa);
                        pstmt.setInt(5, codigo_geral);
                        pstmt.setInt(6, codigo_escola);
                        pstmt.setInt(7, grau_serie);
                        pstmt.setString(8, turno);
                        pstmt.setInt(9, turma);
                        pstmt.setInt(10, class_serie);
                        pstmt.setInt(11, class_turma);
                        pstmt.setString(12, media_geral);
                        pstmt.setInt(13, desempate1);
                        pstmt.setInt(14, desempate2);
                        pstmt.setInt(15, desempate3);
                        pstmt.setInt(16, desempate4);
                        pstmt.setInt(17, desempate5);
                        pstmt.setInt(18, desempate6);
                        pstmt.setInt(19, desempate7);
                        pstmt.setInt(20, desempate8);
                        pstmt.setInt(21, desempate9);
                        pstmt.setLong(22, d_nascimento);
                        pstmt.setString(23, media_turma);
                        pstmt.execute();
                        // inclusos increments only after execute returns without an exception.
                        inclusos++;
                        System.out.print("Classif(s) cadastrado(s):" + inclusos + "\r");
                        pstmt.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
            return;
        } catch (IOException ex) {
            System.out.println(ex);
            return;
        }
        
        // Runs only when the try finished without a caught error. A failed deletion prints
        // nothing; only success is reported.
        File fileTxt = new File(FILENAME);

        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Reads fields 1 to 4 only. recnum is not parsed, so campos[0] may hold anything. Parsing has
     * no guard, so a line with fewer than five fields, or a non-numeric ano, matricula or
     * codigo_geral, throws out of the method and the file is kept. SQL errors are caught inside
     * and the deletion step still runs; I/O errors propagate.
     */
    public void deletarClassif(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select recnum from classif WHERE ano =?"
                        + " AND matricula=? AND etapa=?"
                        + " AND codigo_geral=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    ano = Integer.parseInt(campos[1]);
                    matricula = Integer.parseInt(campos[2]);
                    etapa = campos[3];
                    codigo_geral = Integer.parseInt(campos[4]);
                    
                    stm.setInt(1, ano);
                    stm.setInt(2, matricula);
                    stm.setString(3, etapa);
                    stm.setInt(4, codigo_geral);
                    ResultSet res = stm.executeQuery();
                    // The delete uses the same four-column condition as the lookup, so every row
                    // with that key is removed in one statement. Keys not found are skipped
                    // without output.
                    if (res.next()) {
                        //Se existe classif no banco ela será deletada
                        String queryDelete = "delete from classif WHERE ano =?"
                                + " AND matricula=? AND etapa=?"
                                + " AND codigo_geral=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, ano);
                            pstmt.setInt(2, matricula);
                            pstmt.setString(3, etapa);
                            pstmt.setInt(4, codigo_geral);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r Ano:" + ano + " Matrícula:" + matricula
                                    + " Etapa:" + etapa + " Geral:" + codigo_geral + " excluída");
                            pstmt.close();
                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
                
        // Reached after a caught SQLException but not after an IOException from reading, which
        // propagates out first.
        File fileTxt = new File(FILENAME);

        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
