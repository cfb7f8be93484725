/*
 * Copies application credential records from a text file into the confapps table, keyed by the
 * pair tipo and email. salvarConfApps parses each "},{"-separated line into instance fields and
 * runs one reused prepared lookup for the pair. It then updates the matching row or inserts a new
 * one. deletarConfApps reads tipo and email from the first two fields of each line and removes
 * every pair that exists. On a normal run both methods delete the source file at the end.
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

public class ConfApps {
	private int recnum;
	private String tipo;
	private String email;
	private String senha;

	public void salvarConfApps(String FILENAME) throws IOException {

		int atualizados = 0;
		int inclusos = 0;
		String linha;
		String[] campos;

		// Reader and connection share one try-with-resources, so both are closed, in reverse
		// order, even when an exception leaves the loop.
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
				Connection con = ConexaoMySQLProperties.getConnection();) {

			// Prepared once and re-bound for every line; each executeQuery replaces the previous
			// result set.
			PreparedStatement stm = con.prepareStatement("select tipo from confapps where tipo = ? AND email = ?");
			while ((linha = myBuffer.readLine()) != null) {

				// Salva registro nas variaveis
				try {
					campos = linha.split(Pattern.quote("},{"), -1);
					recnum = Integer.parseInt(campos[0]);
					tipo = campos[1];
					email = campos[2];
					senha = campos[3];
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
					System.out.println(exception + " Tipo:" + tipo + " Email:" + email);
					continue;
				}

				// Verifica se tipo e email existe
				stm.setString(1, tipo);
				stm.setString(2, email);

				ResultSet res = stm.executeQuery();

				if (res.next()) {
					// The pair appears in both SET and WHERE, so parameters 5 and 6 repeat 2 and
					// 3; the row keeps its key while recnum and senha change.
					String queryUpdate = "update confapps set recnum=?, tipo=?, email=?, senha=? where tipo = ? AND email = ?";
					try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
						pstmt.setInt(1, recnum);
						pstmt.setString(2, tipo);
						pstmt.setString(3, email);
						pstmt.setString(4, senha);
						pstmt.setString(5, tipo);
						pstmt.setString(6, email);
						pstmt.executeUpdate();
						atualizados += 1;
						System.out.print("ConfApps(s) atualizado(s):" + atualizados + "\r");
						pstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					res.close();
					String queryInsert = "insert into confapps (recnum,tipo,email,senha) values (?,?,?,?)";
					try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
						pstmt.setInt(1, recnum);
						pstmt.setString(2, tipo);
						pstmt.setString(3, email);
						pstmt.setString(4, senha);
						pstmt.execute();
						inclusos += 1;
						System.out.print("ConfApps(s) cadastrado(s):" + inclusos + "\r");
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
		// Outside the try, so the file is deleted whatever happened to the individual rows.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}

	public void deletarConfApps(String FILENAME) throws IOException {

		int atualizados = 0;
		String linha;
		String[] campos;

		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				PreparedStatement stm = con.prepareStatement("select tipo from confapps where tipo = ? AND email = ?");
				while ((linha = myBuffer.readLine()) != null) {
					// Unlike the save format there is no recnum: field 0 is tipo. Parse errors are
					// not caught here, so a line with fewer than three fields throws
					// ArrayIndexOutOfBoundsException and the file stays.
					campos = linha.split(Pattern.quote("},{"), -1);
					tipo = campos[0];
					email = campos[1];
					senha = campos[2];

					stm.setString(1, tipo);
					stm.setString(2, email);
					ResultSet res = stm.executeQuery();
					// Deleting only after a successful lookup makes atualizados count rows
					// actually found, not lines read.
					if (res.next()) {
						String queryDelete = "delete from confapps where tipo = ? AND email = ?";
						try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
							pstmt.setString(1, tipo);
							pstmt.setString(2, email);
							pstmt.execute();
							atualizados += 1;
							System.out.println("\r Tipo: " + tipo + " excluída");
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
