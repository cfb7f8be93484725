/*
 * Loads loan-item rows from a text file into the itemempr table, or removes one such row, using a
 * connection from ConexaoMySQLProperties. Each line holds fields separated by the literal sequence
 * "},{". The line is parsed into the instance fields, which then feed a lookup on the pair
 * cod_emprestimo and cod_tombo. salvarItemEmpr updates the row when the lookup finds it and
 * inserts it otherwise. deletarItemEmpr deletes the row when it is found. Both methods delete the
 * input file at the end and print their counts.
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

public class ItemEmpr {
    /**
     * These fields are scratch space shared by both methods. Each parsed line overwrites them in
     * order, so when a line fails partway, the fields after the failing one keep the values from
     * an earlier line.
     */
    private int recnum;
    private int cod_emprestimo;
    private int cod_tombo;
    private String data_emprestimo;
    private String data_limite;
    private int renovacao;
    private String data_devolucao;
    private String multa_aplicada;
    private String status;
    private int usr_devolucao;
  
    /**
     * Reads FILENAME as ISO-8859-1 and upserts one row per line, with one Connection and one
     * Statement for the whole file. An IOException while opening or reading leaves the method
     * before the file is deleted. An SQLException that ends the loop is printed and the method
     * returns, keeping the file.
     */
    public void salvarItemEmpr(String FILENAME) throws IOException {
	
	int atualizados = 0;
	int inclusos = 0;

	try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
                
	    try (Connection con = ConexaoMySQLProperties.getConnection()) { 

		Statement stm = con.createStatement(); 
		String linha;
		
		while((linha = myBuffer.readLine()) != null) {
		    try {
			// Pattern.quote makes "},{" match literally, and limit -1 keeps trailing empty parts.
			// For example, "1},{2},{},{" gives four parts: "1", "2", "" and "". Ten parts, indexes
			// 0 to 9, are read.
			String[] campos = linha.split(Pattern.quote("},{"), -1);

		        recnum = Integer.parseInt(campos[0]);
                        cod_emprestimo = Integer.parseInt(campos[1]);
                        cod_tombo = Integer.parseInt(campos[2]);
                        data_emprestimo = campos[3];
                        data_limite = campos[4];
                        renovacao = Integer.parseInt(campos[5]);
                        data_devolucao = campos[6];
                        multa_aplicada = campos[7];
                        status = campos[8];
                        usr_devolucao = Integer.parseInt(campos[9]);
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
		        // A short or non-numeric line is only printed. The lookup and write below still
		        // run with whatever the fields now hold.
		        System.out.println(exception + " cod_emprestimo:" + cod_emprestimo);
		        continue;
		    }
                        
                    // Running a new query on the same stm closes the previous ResultSet under JDBC
                    // rules, which is why the update branch never closes res itself.
                    String cmd = "select cod_emprestimo from itemempr where cod_emprestimo = " + cod_emprestimo + " and cod_tombo = " + cod_tombo;
		    ResultSet res = stm.executeQuery(cmd);
		
		    if (res.next()) { // ATUALIZA 
			// The WHERE clause repeats the lookup key, so cod_emprestimo and cod_tombo are
			// rewritten with the values they already have, while the other eight columns take the
			// line's data.
			String queryUpdate = "update itemempr set recnum=? , cod_emprestimo=?, cod_tombo=?, data_emprestimo=?, data_limite=?, renovacao=?, data_devolucao=?,  multa_aplicada=?, status=?, usr_devolucao=?"
                                            + " where cod_emprestimo = " + cod_emprestimo + " and cod_tombo = " + cod_tombo;

		        try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
			    pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_emprestimo);
                            pstmt.setInt(3, cod_tombo);
			        
			    // A date field that is ten spaces, the text null, or empty is stored as SQL NULL.
			    // Any other text is passed as a string for the database to convert. The same rule
			    // applies to data_limite and data_devolucao, here and in the insert.
			    if ((data_emprestimo.equals("          ")) || (data_emprestimo.equals("null")) || (data_emprestimo.isEmpty())) {
				pstmt.setNull(4, java.sql.Types.DATE);
			    } else {
		                pstmt.setString(4, data_emprestimo);
                            }
                            
                            if ((data_limite.equals("          ")) || (data_limite.equals("null")) || (data_limite.isEmpty())) {
				pstmt.setNull(5, java.sql.Types.DATE);
			    } else {
		                pstmt.setString(5, data_limite);
                            }

                            pstmt.setInt(6, renovacao);
            
                            if ((data_devolucao.equals("          ")) || (data_devolucao.equals("null")) || (data_devolucao.isEmpty())) {
				pstmt.setNull(7, java.sql.Types.DATE);
			    } else {
		                pstmt.setString(7, data_devolucao);
                            }
                            pstmt.setString(8, multa_aplicada);
                            pstmt.setString(9, status);
                            pstmt.setInt(10, usr_devolucao);
                            
		            pstmt.executeUpdate();
                            atualizados += 1;
                            // The trailing carriage return moves the cursor back to the start of
                            // the line, so each new count overwrites the previous one on the
                            // console.
                            System.out.print("ItemEmpr atualizado(s):" + atualizados + "\r");
		            pstmt.close();

		        } catch (SQLException e) {
                            // An SQL error on one row is printed with its cod_emprestimo, and the
                            // loop continues with the next line.
                            System.out.println(e + " cod_emprestimo:" + cod_emprestimo);
                        }

                    } else { // INCLUI NOVO

		        res.close();

                        String queryInsert = "insert into itemempr (recnum, cod_emprestimo, cod_tombo, data_emprestimo, data_limite, renovacao, data_devolucao,  multa_aplicada, status, usr_devolucao) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

				try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
			    pstmt.setInt(1, recnum);
                            pstmt.setInt(2, cod_emprestimo);
                            pstmt.setInt(3, cod_tombo);
         
                            if ((data_emprestimo.equals("          ")) || (data_emprestimo.equals("null")) || (data_emprestimo.isEmpty())) {
				pstmt.setNull(4, java.sql.Types.DATE);
			    } else {
		                pstmt.setString(4, data_emprestimo);
                            }
                            
                            if ((data_limite.equals("          ")) || (data_limite.equals("null")) || (data_limite.isEmpty())) {
				pstmt.setNull(5, java.sql.Types.DATE);
			    } else {
		                pstmt.setString(5, data_limite);
                            }

                            pstmt.setInt(6, renovacao);
                                
                            if ((data_devolucao.equals("          ")) || (data_devolucao.equals("null")) || (data_devolucao.isEmpty())) {
				pstmt.setNull(7, java.sql.Types.DATE);
			    } else {
		                pstmt.setString(7, data_devolucao);
                            }
                            pstmt.setString(8, multa_aplicada);
                            pstmt.setString(9, status);
                            pstmt.setInt(10, usr_devolucao);

                            pstmt.execute();
                            // Incremented only after execute returns, so failed inserts are not
                            // counted.
                            inclusos += 1;
		            System.out.print("ItemEmpr(s) cadastrado(s):" + inclusos + "\r");
		            pstmt.close();

                        } catch (SQLException e) {
                            System.out.println(e + " cod_emprestimo:" + cod_emprestimo);
                        }

		    }
		}
		con.close();
            } catch (SQLException ex) {
                // Reached when the connection cannot be opened or a lookup query fails. The
                // remaining lines are then skipped and the file is kept.
                System.out.println(ex + " cod_emprestimo:" + cod_emprestimo);
                return;
	    } 
        }
        // delete returns false when the file cannot be removed, in which case nothing is printed
        // and the file stays.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");
    }

    /**
     * Reads only the first line of FILENAME and takes the key from parts 1 and 2, the same layout
     * that salvarItemEmpr reads. It deletes the matching itemempr row only when the lookup finds
     * it, so atualizados ends at 0 or 1.
     */
    public void deletarItemEmpr(String FILENAME) throws IOException{

	int atualizados = 0;

	try (BufferedReader myBuffer = new BufferedReader(
                new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
                
	    try (Connection con = ConexaoMySQLProperties.getConnection()) { 
                Statement stm = con.createStatement(); 

		String linha = myBuffer.readLine();
		try {
		    String[] campos = linha.split(Pattern.quote("},{"), -1);

		    cod_emprestimo = Integer.parseInt(campos[1]);
                    cod_tombo = Integer.parseInt(campos[2]);
                } catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
		    // On a bad line nothing is deleted and the file is kept.
		    System.out.println(exception + " cod_emprestimo:" + cod_emprestimo);
		    return;
		}

                String cmd = "select cod_emprestimo from itemempr where cod_emprestimo = " + cod_emprestimo + " and cod_tombo = " + cod_tombo;
		ResultSet res = stm.executeQuery(cmd);
		
		// When no row matches the key, nothing is deleted or counted, and the file is still
		// removed below.
		if (res.next()) { // DELETA 
                    String queryDelete = "delete from itemempr where cod_emprestimo = " + cod_emprestimo + " and cod_tombo = " + cod_tombo;
                    System.out.println(queryDelete);

		    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                        System.out.println(pstmt);
			pstmt.executeUpdate();
			atualizados += 1;
			System.out.println("ItemEmpr excluído:" + atualizados + "\r");
			pstmt.close();
                    } catch (SQLException e) {
                       System.out.println(e + " cod_emprestimo:" + cod_emprestimo);
	            }
		} // IF
		con.close();
            } catch (SQLException ex) {
                System.out.println(ex + " cod_emprestimo:" + cod_emprestimo);
	    } 
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) { 
            System.out.println(fileTxt.getName() + " foi deletado!");
        }
        System.out.println(atualizados + " Registro excluído");
    }

}
