/*
 * Applies rows from text files to the alvevio table, keyed by codigo. salvarAlveVio reads each
 * line as eight "},{"-separated fields and either updates the matching row or inserts a new one.
 * deletarAlveVio reads a codigo from each line and deletes that row when it exists. Both read the
 * file as ISO-8859-1 over one connection, keep parsed values in instance fields between lines, and
 * delete the input file when done.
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

public class AlveVio {

	/**
	 * Scratch values for the line being processed; they persist between lines and between calls on
	 * the same instance.
	 */
	private int recnum;
	private int codigo;
	private String nome;
	private int ativo;
	private int exportar;
	private int registros;
	private int manual;
	private int logtxt;

	public void salvarAlveVio(String FILENAME) throws IOException {
		int atualizados = 0;
		int inclusos = 0;
		try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				String linha;
				while ((linha = myBuffer.readLine()) != null) {
					// If parsing fails, the line is printed and skipped.
					try {
						String[] campos = linha.split(Pattern.quote("},{"), -1);
						recnum = Integer.parseInt(campos[0]);
						codigo = Integer.parseInt(campos[1]);
						nome = campos[2];
						ativo = Integer.parseInt(campos[3]);
						exportar = Integer.parseInt(campos[4]);
						registros = Integer.parseInt(campos[5]);
						manual = Integer.parseInt(campos[6]);
						logtxt = Integer.parseInt(campos[7]);
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
						System.out.println(exception + " Código:" + codigo);
						continue;
					}
					// Whether this lookup by codigo finds a row chooses between update and insert.
					String cmd = "select codigo from alvevio where codigo = " + codigo;
					ResultSet res = stm.executeQuery(cmd);
					if (res.next()) {
						String queryUpdate = "update alvevio set recnum=?, codigo=?, nome=?, ativo=?, exportar=?, registros=?, manual=?, logtxt=? where codigo = " + codigo;
						try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
							pstmt.setInt(1, recnum);
							pstmt.setInt(2, codigo);
							pstmt.setString(3, nome);
							pstmt.setInt(4, ativo);
							pstmt.setInt(5, exportar);
							pstmt.setInt(6, registros);
							pstmt.setInt(7, manual);
							pstmt.setInt(8, logtxt);
							pstmt.executeUpdate();
							atualizados++;
							System.out.print("AlveVio(s) atualizado(s):" + atualizados + "\r");
							pstmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						res.close();
						String queryInsert = "insert into alvevio (recnum,codigo,nome,ativo,exportar,registros,manual,logtxt) values (?,?,?,?,?,?,?,?)";
						try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
							pstmt.setInt(1, recnum);
							pstmt.setInt(2, codigo);
							pstmt.setString(3, nome);
							pstmt.setInt(4, ativo);
							pstmt.setInt(5, exportar);
							pstmt.setInt(6, registros);
							pstmt.setInt(7, manual);
							pstmt.setInt(8, logtxt);
							pstmt.execute();
							inclusos++;
							System.out.print("AlveVio(s) cadastrado(s):" + inclusos + "\r");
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
		} catch (IOException ex) {
			System.out.println(ex);
			return;
		}
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}

	/**
	 * Each line's first field is read as codigo, and any further fields are ignored. Unlike
	 * salvarAlveVio, I/O errors are not caught here; they propagate to the caller and skip the
	 * file deletion, and so does the NumberFormatException from a non-numeric codigo.
	 */
	public void deletarAlveVio(String FILENAME) throws IOException {
		int atualizados = 0;
		try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				String linha;
				while ((linha = myBuffer.readLine()) != null) {
					String[] campos = linha.split(Pattern.quote("},{"), -1);
					codigo = Integer.parseInt(campos[0]);
					String cmd = "select codigo from alvevio where codigo = " + codigo;
					ResultSet res = stm.executeQuery(cmd);
					// Only codes present in the table are deleted; unknown codes are passed over
					// without output.
					if (res.next()) {
						String queryDelete = "delete from alvevio where codigo = " + codigo;
						try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
							pstmt.execute();
							atualizados++;
							// Each deleted code is printed on its own line.
							System.out.println("\r Código:" + codigo);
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
		// Reached only when reading finishes without an exception; a caught SQLException or
		// IOException returns first and keeps the file.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
	}
}
