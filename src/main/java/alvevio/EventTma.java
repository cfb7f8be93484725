/*
 * Loads fifteen-column records from a text file into the eventtma table, or deletes them, one line
 * per record. Each line is split on the literal "},{" and parsed into the instance fields. A
 * single prepared lookup, rebound for each line, then matches existing rows by matricula,
 * codigo_escola, ano, codigo_evento, turno and turma. A match leads to an update of all columns
 * and no match to an insert, while the delete method removes matched rows. Both methods use one
 * connection per file and try to delete the input file afterwards.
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

public class EventTma {
    
    /**
     * Holds the parsed values of the current line. Both methods share these fields, and a field
     * keeps its old value until an assignment to it is reached.
     */
    private int recnum;
    private int matricula;
    private int codigo_escola;
    private int ano;
    private int codigo_evento;
    private String turno;
    private int turma;
    private int seq;
    private String nota1;
    private String nota2;
    private String nota3;
    private String media;
    private int faltas;
    private String situacao;
    private String texto_indice;
    
    /**
     * Grava o schema EventTma na base de dados
     * 
     * @param FILENAME
     * @throws java.io.IOException
     */
    public void salvarEventTma(String FILENAME)throws IOException {
        //Definindo variaveis
        String linha;
        String[] campos;
        int atualizados=0;
        int inclusos=0;
        // The file is decoded as ISO-8859-1, one byte per character.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // The lookup is prepared once before the loop, and its six parameters are bound
                // for each line. turno is a string and goes through a placeholder, so it needs no
                // quoting in the SQL text.
                String cmd = "select recnum from eventtma where matricula =? AND codigo_escola=? AND ano=? AND codigo_evento=? AND turno=? AND turma=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {                      
                    try {
                        // With limit -1, trailing empty fields are kept. A line whose last column
                        // is empty still yields campos[14] as an empty string instead of an
                        // out-of-bounds index.
                        campos = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        matricula = Integer.parseInt(campos[1]);
                        codigo_escola = Integer.parseInt(campos[2]);
                        ano = Integer.parseInt(campos[3]);                    
                        codigo_evento = Integer.parseInt(campos[4]);
                        turno = campos[5];
                        turma = Integer.parseInt(campos[6]);
                        seq = Integer.parseInt(campos[7]);
                        nota1 = campos[8];
                        nota2 = campos[9];
                        nota3 = campos[10];
                        media = campos[11];
                        faltas = Integer.parseInt(campos[12]);
                        situacao = campos[13];
                        texto_indice = campos[14];
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception)
                    {
                        // Parse errors are logged and the line is skipped.
                        System.out.println(exception+" Matricula:"+matricula+" Escola:"+codigo_escola+" Ano:"+ano+" Evento:"+codigo_evento+" Turno:"+turno+" Turma:"+turma);
                        continue;
                    }
                    //Verificando se o registro já existe em banco de dados
                    stm.setInt(1, matricula);
                    stm.setInt(2, codigo_escola);
                    stm.setInt(3, ano);
                    stm.setInt(4, codigo_evento);
                    stm.setString(5, turno);
                    stm.setInt(6, turma);
                    ResultSet res = stm.executeQuery();
                    // A row matching all six key columns makes this line an update.
                    if (res.next()) {
                        //Registros já incluídos anteriormente são atualizados com as informações do txt
                        String queryUpdate = "update eventtma set recnum=?, matricula=?, codigo_escola=?, ano=?, codigo_evento=?, turno=?, turma=?, seq=?, nota1=?, nota2=?, nota3=?, media=?, faltas=?, situacao=?, texto_indice=? where matricula ="+matricula+" AND codigo_escola="+codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND turno=? AND turma="+turma;
                        // The WHERE clause concatenates the int key values but uses a placeholder
                        // for turno. This gives 16 parameters in total, with turno bound twice: as
                        // the sixth SET value and as parameter 16.
                        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            //Inserindo os valores nos campos ?
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, matricula);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, ano);
                            pstmt.setInt(5, codigo_evento);
                            pstmt.setString(6, turno);
                            pstmt.setInt(7, turma);
                            pstmt.setInt(8, seq);
                            pstmt.setString(9, nota1);
                            pstmt.setString(10, nota2);
                            pstmt.setString(11, nota3);
                            pstmt.setString(12, media);
                            pstmt.setInt(13, faltas);
                            pstmt.setString(14, situacao);
                            pstmt.setString(15, texto_indice);
                            // This binds the WHERE clause's turno, the only placeholder after the
                            // 15 SET values.
                            pstmt.setString(16, turno);
                            
                            //Executando o comando e gravando no banco de dados
                            pstmt.executeUpdate();
                            // Only updates that ran without an SQLException are counted. The
                            // carriage return keeps the count on a single console line.
                            atualizados++;
                            System.out.print("EventTma(s) atualizado(s):" + atualizados + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            // A failed update is printed, and the loop continues with the next
                            // line.
                            e.printStackTrace();
                        }                               
                    } else {                        
                        // The empty result set is closed before the insert statement is prepared.
                        res.close();
                        // The insert writes the same 15 columns in the same order as the update's
                        // SET list. seq and the columns after it are stored but take no part in
                        // the key.
                        String queryInsert = "insert into eventtma (recnum,matricula,codigo_escola,ano,codigo_evento, turno,turma,seq, nota1, nota2, nota3, media,faltas,situacao,texto_indice) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            //Inserindo os valores nos campos ?
                            pstmt.setInt(1, recnum);
                            pstmt.setInt(2, matricula);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, ano);
                            pstmt.setInt(5, codigo_evento);
                            pstmt.setString(6, turno);
                            pstmt.setInt(7, turma);
                            pstmt.setInt(8, seq);
                            pstmt.setString(9, nota1);
                            pstmt.setString(10, nota2);
                            pstmt.setString(11, nota3);
                            pstmt.setString(12, media);
                            pstmt.setInt(13, faltas);
                            pstmt.setString(14, situacao);
                            pstmt.setString(15, texto_indice);
                            
                            //Executando o comando e gravando no banco de dados
                            pstmt.execute();
                            // Counts inserts separately from updates, and both totals are printed
                            // at the end.
                            inclusos++;
                            System.out.print("EventTma(s) cadastrado(s):" + inclusos + "\r");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }            
                con.close();
            } catch (SQLException ex) {
                // An SQLException from the connection or a lookup stops the loop and the method;
                // the file is kept.
                ex.printStackTrace();
                return;
            }
        } catch (IOException ex) {
            // A missing or unreadable file is only printed. The delete is still attempted and zero
            // counts are reported.
            System.out.println(ex);
        }
        // The input file is deleted unless an SQL error returned above, and a delete that
        // fails prints nothing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    /**
     * Deleta o EventTma na base de dados
     * 
     * @param FILENAME
     * @throws java.io.IOException
     */
    public void deletarEventTma(String FILENAME)throws IOException {
        //Definindo variaveis
        String linha;
        String[] campos;
        int atualizados=0;
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))){
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                // This is the same prepared lookup as in the save path. The delete layout needs at
                // least the first seven fields.
                String cmd = "select recnum from eventtma where matricula =? AND codigo_escola=? AND ano=? AND codigo_evento=? AND turno=? AND turma=?";
                PreparedStatement stm = con.prepareStatement(cmd);
                while ((linha = myBuffer.readLine()) != null) {
                    // No catch surrounds this parsing, so a short or non-numeric line throws out
                    // of the method. The remaining lines are skipped and the file is not deleted.
                    campos = linha.split(Pattern.quote("},{"), -1);
                    recnum = Integer.parseInt(campos[0]);
                    matricula = Integer.parseInt(campos[1]);
                    codigo_escola = Integer.parseInt(campos[2]);
                    ano = Integer.parseInt(campos[3]);
                    codigo_evento = Integer.parseInt(campos[4]);
                    turno = campos[5];
                    turma = Integer.parseInt(campos[6]);
                    stm.setInt(1, matricula);
                    stm.setInt(2, codigo_escola);
                    stm.setInt(3, ano);
                    stm.setInt(4, codigo_evento);
                    stm.setString(5, turno);
                    stm.setInt(6, turma);
                    ResultSet res = stm.executeQuery();
                    if (res.next()) {
                        // Every row with the six-part key is removed. turno again goes through a
                        // placeholder, bound below as parameter 1.
                        String queryDelete = "delete from eventtma where matricula ="+matricula+" AND codigo_escola="+codigo_escola+" AND ano="+ano+" AND codigo_evento="+codigo_evento+" AND turno=? AND turma="+turma;
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setString(1, turno);
                            //Executando o comando e gravando no banco de dados
                            pstmt.execute();
                            atualizados++;
                            // Each deleted key is logged on its own line. The count in atualizados
                            // is not printed.
                            System.out.println("\r Matricula:"+matricula+" Escola:"+codigo_escola+" Ano:"+ano+" Evento:"+codigo_evento+" Turno:"+turno+" Turma:"+turma+" excluída");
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
        // This point is reached only when the loop finishes or an SQLException has been caught,
        // and only then is the file removed.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
    }
}
