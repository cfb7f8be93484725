/*
 * Applies text-file changes to the itialuno table, where a row is found by the pair matricula and
 * ano. salvarItiAluno parses ten integer fields per "},{"-separated line into the instance fields,
 * looks the key up, and either updates the existing row or inserts a new one. deletarItiAluno
 * reads key-only lines and deletes the rows that exist. Each method opens its own connection
 * through ConexaoMySQLProperties, reuses one Statement for every lookup, and deletes the input
 * file when processing ends.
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

public class ItiAluno {
    /**
     * Scratch record overwritten by each parsed line. After a parse failure, fields not yet
     * reached keep the previous line's values.
     */
    private int recnum;
    private int matricula;
    private int ano;
    private int cod_itinerario;
    private int codigo_escola;
    private int disc_trilh1_sm1;
    private int disc_trilh1_sm2;
    private int disc_trilh2_sm1;
    private int disc_trilh2_sm2;
    private int cod_itinerario2;

    /**
     * The reader and the connection share one try-with-resources. A missing file, a failed
     * connection or a failing lookup is therefore caught and printed; after an SQL error the
     * method returns and keeps the file.
     */
    public void salvarItiAluno(String FILENAME) throws IOException {
	    
		int atualizados = 0;
		int inclusos = 0;
    
	    try  (BufferedReader myBuffer = new BufferedReader(
                    new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
		    Connection con = ConexaoMySQLProperties.getConnection()) { 
			
                Statement stm = con.createStatement(); 

		String linha;
		
		while((linha = myBuffer.readLine()) != null) {
                    try {
		        // All ten parts, indexes 0 to 9, must parse as integers. Limit -1 keeps trailing
		        // empty parts, so a missing last value fails on parseInt rather than as a short
		        // array.
		        String[] campos = linha.split(Pattern.quote("},{"), -1);
                        
		        recnum = Integer.parseInt(campos[0]);
		        matricula = Integer.parseInt(campos[1]);
			ano = Integer.parseInt(campos[2]);
			cod_itinerario = Integer.parseInt(campos[3]);
                        codigo_escola = Integer.parseInt(campos[4]);
                        disc_trilh1_sm1 = Integer.parseInt(campos[5]);
			disc_trilh1_sm2 = Integer.parseInt(campos[6]);
			disc_trilh2_sm1 = Integer.parseInt(campos[7]);
                        disc_trilh2_sm2 = Integer.parseInt(campos[8]);
                        cod_itinerario2 = Integer.parseInt(campos[9]);
                        
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
		            // The line is reported with the matricula and ano currently in the fields.
		            // The line is then skipped.
		            System.out.println(exception + " Matrícula:" + matricula + " Ano:" + ano);
		            continue;
		    }
			
                    // A new query on stm closes the ResultSet left open by the previous
                    // iteration's update branch.
                    String cmd = "select matricula from itialuno where matricula = " + matricula + " AND ano = " + ano;
		    ResultSet res = stm.executeQuery(cmd);
		
		    if (res.next()) { // ATUALIZA 
			// The WHERE clause uses the same matricula and ano that are set as parameters 2 and 3,
			// so the key columns keep their values while the other eight are replaced.
			String queryUpdate = "update itialuno set recnum=?, matricula=?, ano=?, cod_itinerario=?, codigo_escola=?, disc_trilh1_sm1=?, disc_trilh1_sm2=?, disc_trilh2_sm1=?, disc_trilh2_sm2=?, cod_itinerario2=? where matricula = " + matricula + " AND ano = " + ano;

		        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
			    pstmt.setInt(1, recnum);
			    pstmt.setInt(2, matricula);
			    pstmt.setInt(3, ano);
                            pstmt.setInt(4, cod_itinerario);
			    pstmt.setInt(5, codigo_escola);
                            pstmt.setInt(6, disc_trilh1_sm1);
			    pstmt.setInt(7, disc_trilh1_sm2);
                            pstmt.setInt(8, disc_trilh2_sm1);
			    pstmt.setInt(9, disc_trilh2_sm2);
                            pstmt.setInt(10, cod_itinerario2);
		            pstmt.executeUpdate();
		            atualizados += 1;
		            // The carriage return keeps the running count on a single console line.
		            System.out.print("ItiAluno(s) atualizado(s):" + atualizados + "\r");
		            pstmt.close();
			} catch (SQLException e) {
                            // A failed write prints its stack trace. The loop continues, and the
                            // row is not counted.
                            e.printStackTrace();
                        }

                    } else { // INCLUI NOVO

			res.close();

                        String queryInsert = "insert into itialuno (recnum,matricula,ano,cod_itinerario,codigo_escola,disc_trilh1_sm1,disc_trilh1_sm2,disc_trilh2_sm1,disc_trilh2_sm2,cod_itinerario2) values (?,?,?,?,?,?,?,?,?,?)";

			try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
	
			    pstmt.setInt(1, recnum);
			    pstmt.setInt(2, matricula);
		            pstmt.setInt(3, ano);
			    pstmt.setInt(4, cod_itinerario);
			    pstmt.setInt(5, codigo_escola);
                            pstmt.setInt(6, disc_trilh1_sm1);
			    pstmt.setInt(7, disc_trilh1_sm2);
                            pstmt.setInt(8, disc_trilh2_sm1);
			    pstmt.setInt(9, disc_trilh2_sm2);
                            pstmt.setInt(10, cod_itinerario2);                            
			    pstmt.execute();
			    inclusos += 1;
			    System.out.print("ItiAluno(s) cadastrado(s):" + inclusos + "\r");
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
        // The file is removed after the loop, or after a caught IOException; an SQL error returns
        // above.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Each line here holds only the key: part 0 is matricula and part 1 is ano, unlike the save
     * layout. For example, "42},{7" deletes matricula 42, ano 7. Parsing has no catch, so a
     * malformed line throws an unchecked exception out of the method, which skips the later lines
     * and the file deletion.
     */
    public void deletarItiAluno(String FILENAME) throws IOException{

        int atualizados = 0;

        try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            
            try ( Connection con = ConexaoMySQLProperties.getConnection()) { 

                Statement stm = con.createStatement(); 

                String linha;
                
                while((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                  
                    matricula = Integer.parseInt(campos[0]);
                    ano = Integer.parseInt(campos[1]);

                    String cmd = "select matricula from itialuno where matricula = " + matricula + " AND ano = " + ano;
			
                    ResultSet res = stm.executeQuery(cmd);
                        
                    // Keys with no matching row are skipped without a message and are not counted.
                    if (res.next()) { // DELETA 
                        String queryDelete = "delete from itialuno where matricula = " + matricula + " AND ano = " + ano;
                        
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.execute();
                            atualizados += 1;
                            System.out.println("\r Matrícula:" + matricula + " Ano:" + ano + " excluída");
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
