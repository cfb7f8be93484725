/*
 * Synchronises the estabelc table from a text export in which each line holds fields separated by
 * the literal "},{". salvarEstabelc updates or inserts one row per line, and deletarEstabelc
 * removes the rows that the lines name; both match rows on col_origem. Each method reads the file
 * as ISO-8859-1, uses a single connection from ConexaoMySQLProperties for the whole run, and tries
 * to delete the input file when it finishes. The instance fields hold the values of the line being
 * processed and are overwritten for every line, in both methods.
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

public class Estabelc {

	/**
	 * Each field maps by position in the line to the column of estabelc with the same name.
	 */
	private int recnum;

	/**
	 * Key used by every lookup, update and delete in this class; recnum is stored but never used
	 * to find a row.
	 */
	private int col_origem;
	private String descricao;
	private String cidade;
	private String uf;
	private String telefone;
	private String contato;
    private int referencias;

	
	public void salvarEstabelc(String FILENAME) throws IOException {
		int atualizados = 0, inclusos = 0;
		String linha = null;
		String[] campos = null;
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				while ((linha = myBuffer.readLine()) != null) {
					try {
						// The separator is quoted because braces are regex metacharacters, and the
						// -1 limit keeps trailing empty fields so positions stay fixed.
						campos = linha.split(Pattern.quote("},{"), -1);

						this.recnum = Integer.parseInt(campos[0]);
						this.col_origem = Integer.parseInt(campos[1]);
						this.descricao = campos[2];
						this.cidade = campos[3];
						this.uf = campos[4];
						this.telefone = campos[5];
						this.contato = campos[6];
	                    this.referencias = Integer.parseInt(campos[7]);

					} catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
						// Parse errors are printed, not rethrown, so one bad line does not end the
						// import.
						System.out.println(exception + " Grupo:" + this.col_origem);
						continue;
					}
					// The select only tests existence; any row found sends the line to the update
					// path.
					String cmd = "SELECT recnum FROM estabelc WHERE col_origem =" + this.col_origem;
					ResultSet res = stm.executeQuery(cmd);
					if (res.next()) {
						// col_origem is both rewritten and used as the filter with the same value,
						// so the row keeps its key.
						final String queryUpdate = "update estabelc set recnum=?, col_origem=?, descricao=?, cidade=?, uf=?, telefone=?, contato=?, referencias=? WHERE col_origem =" + this.col_origem;
						try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.col_origem);
                            pstmt.setString(3, this.descricao);
                            pstmt.setString(4, this.cidade);
                            pstmt.setString(5, this.uf);
                            pstmt.setString(6, this.telefone);
                            pstmt.setString(7, this.contato);
                            pstmt.setInt(8, this.referencias);
                            pstmt.executeUpdate();
							atualizados++;
							// The carriage return rewrites the same console line, giving a live
							// counter instead of one line per record.
							System.out.print("Estabelc(s) atualizado(s):" + atualizados + "\r");
							pstmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						res.close();
						final String queryInsert = "insert into estabelc (recnum,col_origem,descricao,cidade,uf,telefone,contato,referencias) values (?,?,?,?,?,?,?,?)";
						try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                            pstmt.setInt(1, this.recnum);
                            pstmt.setInt(2, this.col_origem);
                            pstmt.setString(3, this.descricao);
                            pstmt.setString(4, this.cidade);
                            pstmt.setString(5, this.uf);
                            pstmt.setString(6, this.telefone);
                            pstmt.setString(7, this.contato);
                            pstmt.setInt(8, this.referencias);
                            pstmt.execute();
							inclusos++;
							System.out.print("Estabelc(s) cadastrado(s):" + inclusos + "\r");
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
		} catch (IOException ex) {
			// A missing or unreadable file is printed rather than thrown, so the deletion attempt
			// and the summary below still run.
			System.out.println(ex);
		}
		// Deletion is tried whatever happened above; only a successful delete is reported.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}

	/**
	 * Removes the estabelc row whose col_origem is the second field of each line; a col_origem
	 * with no row is skipped silently. Parse, index and I/O errors are not caught here, so they
	 * leave the method before the file deletion.
	 */
	public void deletarEstabelc(String FILENAME) throws IOException {
		int atualizados = 0;
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))){
		String linha = null;
		String[] campos = null;
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				while ((linha = myBuffer.readLine()) != null) {
						campos = linha.split(Pattern.quote("},{"), -1);
						
						this.recnum = Integer.parseInt(campos[0]);						
						this.col_origem = Integer.parseInt(campos[1]);
						// The lookup ensures the counter counts rows actually found, not lines
						// read.
						String cmd = "select recnum from estabelc WHERE col_origem ="+this.col_origem;
						ResultSet res = stm.executeQuery(cmd);
						if(res.next()) {
							final String queryDelete = "delete from estabelc WHERE col_origem ="+this.col_origem;
							try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
								pstmt.execute();
								atualizados++;
								System.out.println("\r Definição:"+this.col_origem+" excluída");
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
	}
}
