/*
 * Loads the etapas table from a text export whose lines use "},{" as the field separator, with
 * rows identified by the etapa text. salvarEtapas updates or inserts one row per line through a
 * lookup statement prepared once per run. deletarEtapas takes the etapa from the first field and
 * removes that row. Both read ISO-8859-1, hold one connection from ConexaoMySQLProperties for the
 * run, keep the parsed values in the fields until they are bound, and try to delete the input file
 * afterwards.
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

public class Etapas {
	
	private int recnum;
	private String etapa;
	private String nome_longo;
	private String nome_curto;
	/**
	 * Filled by Float.parseFloat, so a comma decimal such as 2,5 throws, while 2.5 is accepted.
	 */
	private Float peso_da_etapa;
	private String digita_avals;
	private String digita_faltas;
	private String digita_pextra;
	private String digita_rec_par;
	
	/**
	 * Nine fields map in order to recnum, etapa, nome_longo, nome_curto, peso_da_etapa and the
	 * four digita values. Unlike the other importers, this method does not catch parse errors, so
	 * a line with fewer than nine fields or a bad number ends the whole import and skips the file
	 * deletion.
	 */
	public void salvarEtapas(String FILENAME) throws IOException {
		int atualizados = 0;
		int inclusos = 0;
		String linha = null;
		String[] campos = null;		
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))){
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				String cmd = "select etapa from etapas where etapa = ?";
				// Prepared once and rebound for each line, since only the etapa parameter changes.
				PreparedStatement stm = con.prepareStatement(cmd);
				while ((linha = myBuffer.readLine()) != null) {
					campos = linha.split(Pattern.quote("},{"),-1);

					this.recnum = Integer.parseInt(campos[0]);
					this.etapa = campos[1];
					this.nome_longo = campos[2];
					this.nome_curto = campos[3];
					this.peso_da_etapa = Float.parseFloat(campos[4]);
					this.digita_avals = campos[5];
					this.digita_faltas = campos[6];
					this.digita_pextra = campos[7];
					this.digita_rec_par = campos[8];					
									
					stm.setString(1, this.etapa);
					ResultSet res = stm.executeQuery();
					if (res.next()) {
						// The etapa is bound twice: parameter 2 sets the value and parameter 10
						// selects the row, and both get the same string, so the key is unchanged.
						final String queryUpdate = "update etapas set recnum=?, etapa=? , nome_longo=? , nome_curto=? , peso_da_etapa=? , digita_avals=? , digita_faltas=? , digita_pextra=? , digita_rec_par=? where etapa = ?";
						try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
							pstmt.setInt(1, this.recnum);
							pstmt.setString(2, this.etapa);
							pstmt.setString(3, this.nome_longo);
							pstmt.setString(4, this.nome_curto);
							pstmt.setFloat(5, this.peso_da_etapa);
							pstmt.setString(6, this.digita_avals);
							pstmt.setString(7, this.digita_faltas);
							pstmt.setString(8, this.digita_pextra);
							pstmt.setString(9, this.digita_rec_par);
							pstmt.setString(10, this.etapa);
							pstmt.executeUpdate();
							atualizados++;
							System.out.print("Etapa(s) atualizada(s):" + atualizados + "\r");
							pstmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					else {
						res.close();
						final String queryInsert = "insert into etapas (recnum, etapa , nome_longo , nome_curto, peso_da_etapa, digita_avals, digita_faltas, digita_pextra, digita_rec_par) values (?, ?, ?, ?, ?, ?, ?, ?,?)";
						try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {							
							pstmt.setInt(1, this.recnum);
							pstmt.setString(2, this.etapa);
							pstmt.setString(3, this.nome_longo);
							pstmt.setString(4, this.nome_curto);
							pstmt.setFloat(5, this.peso_da_etapa);
							pstmt.setString(6, this.digita_avals);
							pstmt.setString(7, this.digita_faltas);
							pstmt.setString(8, this.digita_pextra);
							pstmt.setString(9, this.digita_rec_par);
							pstmt.execute();
							inclusos++;
							// The carriage return keeps the running count on one console line.
							System.out.print("Etapas(s) cadastrado(s):" + inclusos + "\r");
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
		if (fileTxt.delete()){										
			System.out.println(fileTxt.getName() + " foi deletado!");											
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}

	/**
	 * Deletes the row whose etapa is the first field of the first line. Example: if the first line
	 * begins with 1B},{ the row with etapa 1B is removed and 1 Registro excluído is printed; an
	 * unknown etapa prints 0. I/O errors are not caught here and skip the file deletion.
	 */
	public void deletarEtapas(String FILENAME) throws IOException {
		int atualizados = 0;
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))){
				try (Connection con = ConexaoMySQLProperties.getConnection()) {
					// Only the first line of the file is processed
					String linha = myBuffer.readLine();
					String[] campos = linha.split(Pattern.quote("},{"),-1);						
					
					this.etapa = campos[0];						
					
					String cmd = "select etapa from etapas where etapa = ?";					
					// The printed SQL, result set and statement are console traces only and do not
					// change what is deleted.
					System.out.println(cmd);
					PreparedStatement stm = con.prepareStatement(cmd);
					stm.setString(1, this.etapa);
					ResultSet res = stm.executeQuery();
					System.out.println("Entrou:"+res);
					if (res.next()) {
							final String queryDelete = "delete from etapas where etapa = ?";									
							System.out.println(queryDelete);									
							try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
								pstmt.setString(1, this.etapa);
								System.out.println(pstmt);
								pstmt.executeUpdate();
								atualizados++;
								System.out.println("Etapa excluída:"+atualizados + "\r");
								pstmt.close();
							} catch (SQLException e) {
								e.printStackTrace();
							}								
					}
					con.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		// The file is removed even when no row matched.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()){										
			System.out.println(fileTxt.getName() + " foi deletado!");											
		}
		System.out.println(atualizados+" Registro excluído");
	}
}
