/*
 * Loads class-vacancy rows from a text export into the MySQL eventvag table, either upserting them
 * or deleting the matching rows. Each method reads the file as ISO-8859-1, splits every line on
 * the literal separator "},{", and uses one connection from ConexaoMySQLProperties for the whole
 * file. A row is identified by school, year, event, shift and class, and a select on that key
 * decides whether to update, insert or delete. Parsed values go into the instance fields, which
 * are overwritten line by line and then bound to the statements. The input file is deleted at the
 * end unless an error ended the method first.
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

public class EventVag {
    
 /**
  * Hold the values of the line being processed. Both methods overwrite them for each line and bind
  * them right after, so they carry nothing useful between calls.
  */
 private int recnum;
 private int codigo_escola;
 private int ano;
 private int codigo_evento;
 private String turno;
 private String turma;
 private int capacidade;
 private int matriculados;
 private int vagas;
 private int ultimo_da_turma;
 private String carga_horaria;
 private String professor_prime;


    /**
     * Upserts every line of FILENAME into eventvag and reports the insert and update counts on the
     * console. Lines that fail to parse are logged and skipped, and an SQL error on a single row's
     * write is printed while the loop goes on. An SQL error on the connection or on the lookup
     * query ends the method without deleting the file.
     */
    public void salvarEventVag(String FILENAME) throws IOException {
        int atualizados = 0;
        int inclusos = 0;

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))
 ){
                          // One connection serves the lookup and every write. The lookup statement
                          // is prepared once, and its five parameters are rebound for each line.
                          try (Connection con = ConexaoMySQLProperties.getConnection()) {
                                  // Busca o registro pela chave escola/ano/evento/turno/turma
                                  PreparedStatement stm = con.prepareStatement("select recnum from eventvag where codigo_escola =? "
                          + "AND ano=? "
                          + "AND codigo_evento=? "
                          + "AND turno=? "
                          + "AND turma=?");
                    String linha;
                    while ((linha = myBuffer.readLine()) !=null){   
                        try {
                          // Pattern.quote is needed because "{" and "}" are regex metacharacters
                          // in split. The -1 limit keeps trailing empty fields, so a line ending
                          // in an empty professor_prime still yields 12 elements. Example:
                          // "7},{12},{3},{4},{M},{A},{30},{25},{5},{0},{40},{" splits into 12
                          // fields, and the last one is empty.
                          String campos[] = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);                  
                        codigo_escola = Integer.parseInt(campos[1]);                  
                        ano = Integer.parseInt(campos[2]);                  
                        codigo_evento = Integer.parseInt(campos[3]);                                          
                      turno = campos[4];
                      turma = campos[5];
                        capacidade = Integer.parseInt(campos[6]);                  
                        matriculados = Integer.parseInt(campos[7]);                  
                        vagas = Integer.parseInt(campos[8]);
                        ultimo_da_turma = Integer.parseInt(campos[9]);                  
                      carga_horaria = campos[10];                  
                      professor_prime = campos[11];                                        
                   } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
                           System.out.println(exception + " Escola:" + codigo_escola + " Ano:" + ano + " Evento:" + codigo_evento + " Turno:" + turno + " Turma:" + turma);
                           continue;
                        }
                        
                  // Only the five key columns drive the lookup. The other parsed values are used
                  // only by the write that follows.
                  stm.setInt(1, codigo_escola);
                  stm.setInt(2, ano);
                  stm.setInt(3, codigo_evento);
                  stm.setString(4, turno);
                  stm.setString(5, turma);
                    ResultSet res = stm.executeQuery();
                     // A hit on the composite key means the row exists, so it is updated;
                     // otherwise the else branch inserts it.
                     if (res.next()) {
                              // Every column is rewritten, including the key columns and recnum.
                              // Parameters 13 to 17 repeat the key in the WHERE clause, so the
                              // update targets the row the lookup found.
                              String queryUpdate="update eventvag set recnum=?, codigo_escola=?, ano=?, codigo_evento=?, turno=?, turma=?, capacidade=?, matriculados=?, vagas=?, ultimo_da_turma=?, carga_horaria=?, professor_prime=? "
                                + "where codigo_escola =? AND ano=? AND codigo_evento=? AND turno=? AND turma=?";        
                          try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                              pstmt.setInt(1, recnum);
                              pstmt.setInt(2, codigo_escola);
                              pstmt.setInt(3, ano);
                              pstmt.setInt(4, codigo_evento);
                              pstmt.setString(5, turno);
                              pstmt.setString(6, turma);
                              pstmt.setInt(7, capacidade);
                              pstmt.setInt(8, matriculados);
                              pstmt.setInt(9, vagas);
                              pstmt.setInt(10, ultimo_da_turma);
                              pstmt.setString(11, carga_horaria);
                              pstmt.setString(12, professor_prime);
                              pstmt.setInt(13, codigo_escola);
                              pstmt.setInt(14, ano);
                              pstmt.setInt(15, codigo_evento);
                              pstmt.setString(16, turno);
                              pstmt.setString(17, turma);
                              pstmt.executeUpdate();
                              atualizados++;
                              // The trailing "\r" returns the cursor, so the running count
                              // overwrites itself on one console line.
                              System.out.print("EventVag(s) atualizado(s):" + atualizados + "\r");
                              pstmt.close();
                              } catch (SQLException e) {
                              e.printStackTrace();
                              }
                }else{                       
                        res.close();
                        // The column order here matches binding positions 1 to 12 below, which
                        // follow the field order of the input line.
                        String queryInsert = "insert into eventvag (recnum,codigo_escola,ano,codigo_evento,turno, turma,capacidade,matriculados, vagas, ultimo_da_turma, carga_horaria, professor_prime) "
                    + "values (?,?,?,?,?,?,?,?,?,?,?,?)";
                    try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                       pstmt.setInt(1, recnum);
                       pstmt.setInt(2, codigo_escola);
                       pstmt.setInt(3, ano);
                       pstmt.setInt(4, codigo_evento);
                       pstmt.setString(5, turno);
                       pstmt.setString(6, turma);
                       pstmt.setInt(7, capacidade);
                       pstmt.setInt(8, matriculados);
                       pstmt.setInt(9, vagas);
                       pstmt.setInt(10, ultimo_da_turma);
                       pstmt.setString(11, carga_horaria);
                       pstmt.setString(12, professor_prime);
                       
                      pstmt.execute();
                      inclusos++;
                      System.out.print("EventVag(s) cadastrado(s):" + inclusos + "\r");
                      pstmt.close();   
                    } catch (SQLException e) {
                       e.printStackTrace();
                    }
                }                    
                }
                  con.close();   
                 }
                          catch (SQLException ex) {
                          ex.printStackTrace();                          
                          return;
                }
                } catch (IOException ex) {
                System.out.println(ex);
        }

                File fileTxt = new File(FILENAME);

		// delete returns false when the file does not exist or cannot be removed, and in that case
		// no message is printed.
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
                
                System.out.println(inclusos+" Registro(s) cadastrado(s)");
                System.out.println(atualizados+" Registro(s) atualizado(s)");
    }
    

/**
 * Deletes the eventvag row for each line's key when that key exists. Only the first six fields are
 * parsed, so a line needs at least six. A parse error is not caught here and leaves the method
 * before the file is deleted.
 */
public void deletarEventVag(String FILENAME) throws IOException {
          int atualizados = 0;
           try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
                    try (Connection con = ConexaoMySQLProperties.getConnection()) {
              // Busca o registro pela chave escola/ano/evento/turno/turma
              PreparedStatement stm = con.prepareStatement("select recnum from eventvag where codigo_escola =? "
                          + "AND ano=? "
                          + "AND codigo_evento=? "
                          + "AND turno=? "
                          + "AND turma=?");
                   String linha;
                   while ((linha = myBuffer.readLine()) !=null){
                          String campos[] = linha.split(Pattern.quote("},{"), -1);
                        recnum = Integer.parseInt(campos[0]);
                        codigo_escola = Integer.parseInt(campos[1]);                  
                        ano = Integer.parseInt(campos[2]);                  
                        codigo_evento = Integer.parseInt(campos[3]);                                          
                      turno = campos[4];
                      turma = campos[5];
                        stm.setInt(1, codigo_escola);
                        stm.setInt(2, ano);
                        stm.setInt(3, codigo_evento);
                        stm.setString(4, turno);
                        stm.setString(5, turma);
                        ResultSet res = stm.executeQuery();  
                       // The existence check means keys absent from the table are passed over
                       // silently and are not counted.
                       if (res.next()) {
                            String queryDelete = "delete from eventvag where codigo_escola =? "
                          + "AND ano=? "
                          + "AND codigo_evento=? "
                          + "AND turno=? "
                          + "AND turma=?";
                             try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                               pstmt.setInt(1, codigo_escola);
                               pstmt.setInt(2, ano);
                               pstmt.setInt(3, codigo_evento);
                               pstmt.setString(4, turno);
                               pstmt.setString(5, turma);
                               pstmt.execute();
                            atualizados++;
                            // Each deletion is logged with its full key. atualizados counts the
                            // deletions but is not printed at the end.
                            System.out.println("\r Escola:" + codigo_escola + " Ano:" + ano + " Evento:" + codigo_evento + " Turno:" + turno + " Turma:" + turma + " excluída");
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
                          }
                   }
             File fileTxt = new File(FILENAME);

                if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
             }
        }

}
