/*
 * Loads announcement records from a text file into the comunicados_definicao table, then deletes
 * the file. salvarComunicados splits each line into fields stored on the instance and checks
 * whether a row with that code exists. It then updates that row or inserts a new one, counting
 * each outcome separately. deletarComunicados reads only the first line, then deletes the row
 * whose cod equals the Codigo read from it. Both methods share the instance fields, so values
 * left by one line or one call are still there for the next.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

public class Comunicados {
	/**
	 * Each field holds one column of the line being processed; they are overwritten line by line,
	 * never reset.
	 */
	private int RecNum;
	private int Codigo;
	private String Titulo;
	private int link;
	private String Imagem;
	private String Texto;

	public void salvarComunicados(String FILENAME) throws IOException {
		int atualizados = 0;
		int inclusos = 0;
		String linha;
		String[] campos;

		try (
				BufferedReader myBuffer = new BufferedReader(
						new InputStreamReader(new FileInputStream(FILENAME),
								"ISO-8859-1"))) {

			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				while ((linha = myBuffer.readLine()) != null) {
					try {
						// Salva registro nas variaveis
						campos = linha.split(Pattern.quote("},{"),-1);
						RecNum = Integer.parseInt(campos[0]);
						Codigo = Integer.parseInt(campos[1]);
						Titulo = campos[2];
						link = Integer.parseInt(campos[3]);
						Imagem = campos[4];
						// The file carries line breaks as the literal characters /r/n; they are
						// turned back into CR LF, so "Oi/r/nTchau" becomes two lines of text.
						Texto = campos[5].replaceAll("/r/n", "\r\n");
	
					} catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
						// tratar o erro, imprimir uma mensagem na tela, etc.
						System.out.println(exception + " RecNum:" + RecNum);
						continue;
					}

					// A parse failure is printed and the line skipped.
					String cmd = "select cod from comunicados_definicao where cod = '" + Codigo + "'";

					ResultSet res = stm.executeQuery(cmd);
					// A row found for Codigo takes the update path, otherwise the insert path;
					// atualizados and inclusos count each path.
					if (res.next()) {
						
						
						// cod is rewritten with the same value it is matched on, so the key of the
						// row does not change.
						String queryUpdate = "update comunicados_definicao set cod=?, descricao=?, img=?, link=?, texto=? where cod = '" + Codigo + "'";
						try (PreparedStatement pstmt = con
								.prepareStatement(queryUpdate)) {

							pstmt.setInt(1, Codigo);
							pstmt.setString(2, Titulo);
							pstmt.setString(3, Imagem);
							pstmt.setInt(4, link);
							pstmt.setString(5, Texto);
							pstmt.executeUpdate();
							atualizados += 1;
							// The trailing \r returns the cursor, so the running count overwrites
							// itself on one console line.
							System.out.print("Comunicado(s) atualizado(s):"
									+ atualizados + "\r");
							pstmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}

					} else {
						res.close();
						String queryInsert = "insert into comunicados_definicao (cod, descricao, img, link, texto) values (?, ?, ?, ?, ?)";
						try (PreparedStatement pstmt = con
								.prepareStatement(queryInsert)) {
							
							pstmt.setInt(1, Codigo);
							pstmt.setString(2, Titulo);
							// Imagem is null only while no line has yet assigned field 4, for
							// example when the first line fails to parse earlier; split itself
							// never yields null entries.
							if (Imagem == null) {
								pstmt.setNull(3, java.sql.Types.INTEGER);
							} else {
								pstmt.setString(3, Imagem);
							}
							pstmt.setInt(4, link);
							pstmt.setString(5, Texto);
							pstmt.execute();
							inclusos += 1;
							System.out.print("Comunicado(s) do (a) Aluno(s) cadastrado(s):" + inclusos
									+ "\r");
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
		} catch (FileNotFoundException ex) {
			System.out.println(ex);
		}catch (IOException ex ) {
			System.out.println(ex);
		}

		// Runs after the try blocks, so the file is removed even when single rows failed (an SQL
		// error that ends the loop returns above); delete
		// returns false if the file is absent.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}
		/**
		 * Reads only the first line and sets RecNum and Codigo from it, as salvarComunicados reads
		 * them; Codigo is the lookup and delete key.
		 */
		public void deletarComunicados(String FILENAME) throws IOException {
			int atualizados = 0;
			String linha;
			String[] campos;

			try (
					BufferedReader myBuffer = new BufferedReader(
							new InputStreamReader(new FileInputStream(FILENAME),
									"ISO-8859-1"))) {

				try (Connection con = ConexaoMySQLProperties.getConnection()) {
					Statement stm = con.createStatement();
					// Apenas a primeira linha do arquivo e processada
					linha = myBuffer.readLine();
					// Salva registro nas variaveis
					campos = linha.split(Pattern.quote("},{"),-1);
					RecNum = Integer.parseInt(campos[0]);
					Codigo = Integer.parseInt(campos[1]);

					// Parse errors are not caught in this method, so a malformed first line throws
					// out of it before the file is deleted.
					String cmd = "select cod from comunicados_definicao where cod = '" + Codigo + "'";
					System.out.println(cmd);
					ResultSet res = stm.executeQuery(cmd);
					System.out.println("Entrou:" + res);
					if (res.next()) {

						String queryDelete = "delete from comunicados_definicao where cod = '" + Codigo + "'";
						System.out.println(queryDelete);
						try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
							System.out.println(pstmt);
							pstmt.executeUpdate();
							atualizados += 1;
							System.out.println("Comunicado(a) excluído(a):"
									+ atualizados + "\r");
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

			File fileTxt = new File(FILENAME);
			if (fileTxt.delete()) {
				System.out.println(fileTxt.getName() + " foi deletado!");
			}
			System.out.println(atualizados + " Registro excluído");
		}
	}
