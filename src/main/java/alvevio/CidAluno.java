/*
 * Syncs student CID records from a "},{"-delimited ISO-8859-1 text file into the cidaluno table,
 * where a row is identified by the pair matricula and codigo_cid. salvarCidAluno upserts: it looks
 * the pair up with a statement reused for every line, updates the remaining eight columns when the
 * pair is found, and inserts all ten when it is not. deletarCidAluno removes each listed pair that
 * exists. Each line is parsed into the instance fields, which then feed both the lookup and the
 * write, and the input file is deleted once the loop ends.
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

public class CidAluno {
    /**
     * These are per-line parse targets. Binding reads them after parsing, so their values carry
     * over from one line to the next.
     */
    private int recnum;
    private int matricula;
    private String codigo_cid;
    private String observacoes;
    private int lotacao_ano;
    private int lotacao_escola;
    private int lotacao_serie;
    private String lotacao_turno;
    private int lotacao_turma;
    private int lotacao_seq;

    
    /**
     * Resources open in declaration order and close in reverse, connection first. A missing file,
     * read error or connection failure is printed; after a connection failure the method returns
     * and keeps the file.
     */
    public void salvarCidAluno(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
                Connection con = ConexaoMySQLProperties.getConnection()) {
            // The lookup selects on both key columns, so the same matricula can hold several codes
            // as separate rows.
            String cmd = "select matricula from cidaluno where matricula=? AND codigo_cid=?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                try {
                    // A full line yields ten fields in the order recnum, matricula, codigo_cid,
                    // observacoes, lotacao_ano, lotacao_escola, lotacao_serie, lotacao_turno,
                    // lotacao_turma, lotacao_seq. For example,
                    // "7},{1001},{F84},{},{2020},{3},{5},{M},{2},{1" gives an empty observacoes at
                    // campos[3]. Only the index error is caught; a NumberFormatException from a
                    // numeric field ends the method before the file is deleted.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    codigo_cid = campos[2];
                    observacoes = campos[3];
                    lotacao_ano = Integer.parseInt(campos[4]);
                    lotacao_escola = Integer.parseInt(campos[5]);
                    lotacao_serie = Integer.parseInt(campos[6]);
                    lotacao_turno = campos[7];
                    lotacao_turma = Integer.parseInt(campos[8]);
                    lotacao_seq = Integer.parseInt(campos[9]);
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // The printed matricula belongs to this line only when the line had at least
                    // two fields; otherwise it is the one left from an earlier line.
                    System.out.println(exception + " Matrícula:" + matricula);
                    continue;
                }
                stm.setInt(1, matricula);
                stm.setString(2, codigo_cid);
                ResultSet res = stm.executeQuery();
                // When the pair is found, every non-key column is overwritten with the file's
                // values, recnum included.
                if (res.next()) {
                    //Se existe aluno no banco os dados serão atualizados
                    String queryUpdate = "update cidaluno set recnum=?, observacoes=?, lotacao_ano=?, lotacao_escola=?, lotacao_serie=?, lotacao_turno=?, lotacao_turma=?, lotacao_seq=? "
                            + "where matricula=? AND codigo_cid=?";
                    // Parameter order must match the placeholders: the eight SET values come
                    // first, then matricula and codigo_cid for the WHERE clause at positions 9 and
                    // 10.
                    try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setString(2, observacoes);
                        pstmt.setInt(3, lotacao_ano);
                        pstmt.setInt(4, lotacao_escola);
                        pstmt.setInt(5, lotacao_serie);
                        pstmt.setString(6, lotacao_turno);
                        pstmt.setInt(7, lotacao_turma);
                        pstmt.setInt(8, lotacao_seq);
                        pstmt.setInt(9, matricula);
                        pstmt.setString(10, codigo_cid);
                        pstmt.executeUpdate();
                        atualizados++;
                        // The trailing carriage return keeps the running update count on one
                        // console line.
                        System.out.print("CidAluno(s) atualizado(s):" + atualizados + "\r");
                        pstmt.close();
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    res.close();
                    //aqui a CidAluno é incluso no banco pois não existe.
                    String queryInsert = "insert into cidaluno (recnum,matricula,codigo_cid, observacoes, lotacao_ano, lotacao_escola, lotacao_serie, lotacao_turno, lotacao_turma, lotacao_seq )"
                            + " values (?,?,?,?,?,?,?,?,?,?)";
                    // The insert binds all ten columns in the declared column order. A failure is
                    // printed and the next line is still processed, and inclusos grows only when
                    // execute returns normally.
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                        pstmt.setInt(1, recnum);
                        pstmt.setInt(2, matricula);
                        pstmt.setString(3, codigo_cid);
                        pstmt.setString(4, observacoes);
                        pstmt.setInt(5, lotacao_ano);
                        pstmt.setInt(6, lotacao_escola);
                        pstmt.setInt(7, lotacao_serie);
                        pstmt.setString(8, lotacao_turno);
                        pstmt.setInt(9, lotacao_turma);
                        pstmt.setInt(10, lotacao_seq);
                        pstmt.execute();
                        inclusos++;
                        System.out.print("CidAluno(s) cadastrado(s):" + inclusos + "\r");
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
        }
        
        // Executes after both catch blocks, so the file is removed even after a connection or read
        // error.
        File fileTxt = new File(FILENAME);

        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Needs only the first three fields per line, and recnum and matricula must be numeric.
     * Parsing is unguarded, so a short or malformed line throws out of the method and the file is
     * kept. I/O errors propagate; SQL errors are caught inside and the file is still deleted.
     */
    public void deletarCidAluno(String FILENAME) throws IOException {
        int atualizados = 0;
        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                String cmd = "select matricula from cidaluno where matricula=? AND codigo_cid=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    codigo_cid = campos[2];
                   
                    stm.setInt(1, matricula);
                    stm.setString(2, codigo_cid);
                    ResultSet res = stm.executeQuery();
                    // The delete runs only for pairs the lookup finds; missing pairs are passed
                    // over without output.
                    if (res.next()) {
                        //Se existe aluno no banco ele será deletado
                        String queryDelete = "delete from cidaluno where matricula=? AND codigo_cid=?";
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, matricula);
                            pstmt.setString(2, codigo_cid);
                            pstmt.execute();
                            atualizados++;
                            System.out.println("\r CidAluno:" + matricula + " excluída");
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
                
        // Reached after a caught SQLException but not after an IOException, which leaves the
        // method first.
        File fileTxt = new File(FILENAME);

        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

    }
}
