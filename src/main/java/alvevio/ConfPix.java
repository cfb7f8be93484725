/*
 * Synchronizes Pix payment configurations from a text file into the confpix table, keyed by the
 * integer codigo. salvarConfPix splits each line on the literal "},{" into 26 positional values
 * held in instance fields. It checks whether codigo exists, then binds the same 26 values to
 * either an UPDATE or an INSERT. deletarConfPix takes codigo from the first field of each line and
 * removes the rows that exist. Both methods delete the input file at the end and report counts on
 * the console.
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

/**
 * Each field mirrors the confpix column of the same name. The fields persist across lines, so a
 * line that fails partway leaves earlier values in the fields it did not reach.
 */
public class ConfPix {
	private int recnum;
	private int codigo;
	private int codigo_escola;
	private int serie_inicial;
	private int serie_final;
	private int codigo_titular;
	private int regra;
	private String descricao;
	private String provedor;
	private String token_acesso;
	private String token_validade;
	private String razao_social;
	private String chave;
	private String cidade;
	private String url;
	private String client_id;
	private String client_secret;
	private String certificado;
	private String certific_chave;
	private String id_cripted;
	private String pct_taxa;
	private int codigo_banco;
	private int numero_agencia;
	private int numero_conta;
	private String convenio;
	private String lancar;

	public void salvarConfPix(String FILENAME) throws IOException {

		int atualizados = 0;
		int inclusos = 0;
		String linha;
		String[] campos;

		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"));
				Connection con = ConexaoMySQLProperties.getConnection();) {

			Statement stm = con.createStatement();
			while ((linha = myBuffer.readLine()) != null) {

				// Salva registro nas variaveis
				try {
					// A line must split into at least 26 pieces. Positions 0 to 6 and 21 to 23
					// must parse as int, and the rest are kept as text. A codigo piece of "12"
					// sets codigo to 12, while "12a" throws NumberFormatException and stops
					// assignment there.
					campos = linha.split(Pattern.quote("},{"), -1);
					recnum = Integer.parseInt(campos[0]);
					codigo = Integer.parseInt(campos[1]);
					codigo_escola = Integer.parseInt(campos[2]);
					serie_inicial = Integer.parseInt(campos[3]);
					serie_final = Integer.parseInt(campos[4]);
					codigo_titular = Integer.parseInt(campos[5]);
					regra = Integer.parseInt(campos[6]);
					descricao = campos[7];
					provedor = campos[8];
					token_acesso = campos[9];
					token_validade = campos[10];
					razao_social = campos[11];
					chave = campos[12];
					cidade = campos[13];
					url = campos[14];
					client_id = campos[15];
					client_secret = campos[16];
					certificado = campos[17];
					certific_chave = campos[18];
					id_cripted = campos[19];
					pct_taxa = campos[20];
					codigo_banco = Integer.parseInt(campos[21]);
					numero_agencia = Integer.parseInt(campos[22]);
					numero_conta = Integer.parseInt(campos[23]);
					convenio = campos[24];
					lancar = campos[25];
				} catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
					// tratar o erro, imprimir uma mensagem na tela, etc.
					System.out.println(exception + " Código:" + codigo);
					continue;
				}

				// Verifica se codigo existe
				String cmd = "select codigo from confpix where codigo = " + codigo;

				// codigo is an int, so it is concatenated without quotes; if the first line fails
				// before codigo is assigned, the lookup uses 0.
				ResultSet res = stm.executeQuery(cmd);
				if (res.next()) {
					// Parameters 1 to 26 follow the SET column order, which matches the file
					// positions. Adding a column means changing the file position, this SQL, the
					// insert SQL and both binding blocks together.
					String queryUpdate = "update confpix set recnum=?, codigo=?, codigo_escola=?, serie_inicial=?, serie_final=?, codigo_titular=?, regra=?, descricao=?, provedor=?, token_acesso=?, token_validade=?, razao_social=?, chave=?, cidade=?, url=?, client_id=?, client_secret=?, certificado=?, certific_chave=?, id_cripted=?, pct_taxa=?, codigo_banco=?, numero_agencia=?, numero_conta=?, convenio=?, lancar=?"
							+ " where codigo = " + codigo;
					try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
						pstmt.setInt(1, recnum);
						pstmt.setInt(2, codigo);
						pstmt.setInt(3, codigo_escola);
						pstmt.setInt(4, serie_inicial);
						pstmt.setInt(5, serie_final);
						pstmt.setInt(6, codigo_titular);
						pstmt.setInt(7, regra);
						pstmt.setString(8, descricao);
						pstmt.setString(9, provedor);
						pstmt.setString(10, token_acesso);
						// token_validade becomes SQL NULL typed as DATE when it is ten spaces of
						// padding, the text null or empty. Any other text is sent as a string for
						// the database to convert.
						if (token_validade.equals("          ") || token_validade.equals("null")
								|| token_validade.isEmpty()) {
							pstmt.setNull(11, java.sql.Types.DATE);
						} else {
							pstmt.setString(11, token_validade);
						}
						pstmt.setString(12, razao_social);
						pstmt.setString(13, chave);
						pstmt.setString(14, cidade);
						pstmt.setString(15, url);
						pstmt.setString(16, client_id);
						pstmt.setString(17, client_secret);
						pstmt.setString(18, certificado);
						pstmt.setString(19, certific_chave);
						pstmt.setString(20, id_cripted);
						pstmt.setString(21, pct_taxa);
						pstmt.setInt(22, codigo_banco);
						pstmt.setInt(23, numero_agencia);
						pstmt.setInt(24, numero_conta);
						pstmt.setString(25, convenio);
						pstmt.setString(26, lancar);
						pstmt.executeUpdate();
						atualizados += 1;
						System.out.print("ConfPix(s) atualizado(s):" + atualizados + "\r");
						pstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					res.close();
					// The column list and the 26 placeholders (grouped 10, 10, 6) must stay
					// aligned with the setter indexes below, which are the same as in the update.
					String queryInsert = "insert into confpix (recnum,"
							+ "codigo," + "codigo_escola," + "serie_inicial," + "serie_final," + "codigo_titular,"
							+ "regra," + "descricao," + "provedor," + "token_acesso," + "token_validade,"
							+ "razao_social," + "chave," + "cidade," + "url," + "client_id," + "client_secret,"
							+ "certificado," + "certific_chave," + "id_cripted," + "pct_taxa," + "codigo_banco,"
							+ "numero_agencia," + "numero_conta," + "convenio," + "lancar" + ")"
							+ "values (?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?)";
					try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
						pstmt.setInt(1, recnum);
						pstmt.setInt(2, codigo);
						pstmt.setInt(3, codigo_escola);
						pstmt.setInt(4, serie_inicial);
						pstmt.setInt(5, serie_final);
						pstmt.setInt(6, codigo_titular);
						pstmt.setInt(7, regra);
						pstmt.setString(8, descricao);
						pstmt.setString(9, provedor);
						pstmt.setString(10, token_acesso);
						// Same blank-date rule as in the update branch, so the two checks must
						// change together.
						if (token_validade.equals("          ") || token_validade.equals("null")
								|| token_validade.isEmpty()) {
							pstmt.setNull(11, java.sql.Types.DATE);
						} else {
							pstmt.setString(11, token_validade);
						}
						pstmt.setString(12, razao_social);
						pstmt.setString(13, chave);
						pstmt.setString(14, cidade);
						pstmt.setString(15, url);
						pstmt.setString(16, client_id);
						pstmt.setString(17, client_secret);
						pstmt.setString(18, certificado);
						pstmt.setString(19, certific_chave);
						pstmt.setString(20, id_cripted);
						pstmt.setString(21, pct_taxa);
						pstmt.setInt(22, codigo_banco);
						pstmt.setInt(23, numero_agencia);
						pstmt.setInt(24, numero_conta);
						pstmt.setString(25, convenio);
						pstmt.setString(26, lancar);
						pstmt.execute();
						inclusos += 1;
						// \r rewinds to the start of the console line, so the running count is
						// shown in place.
						System.out.print("ConfPix(s) cadastrado(s):" + inclusos + "\r");
						pstmt.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
			con.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			System.out.println(ex);
		}
		// Runs after the try, so the file is removed even if the database work failed partway.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}

	public void deletarConfPix(String FILENAME) throws IOException {

		int atualizados = 0;
		String linha;
		String[] campos;

		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {

			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				while ((linha = myBuffer.readLine()) != null) {
					// Delete lines need only codigo in field 0, and any further fields are
					// ignored. A non-numeric codigo throws NumberFormatException out of the
					// method, leaving the file in place.
					campos = linha.split(Pattern.quote("},{"), -1);
					codigo = Integer.parseInt(campos[0]);

					String cmd = "select codigo from confpix where codigo = " + codigo;
					ResultSet res = stm.executeQuery(cmd);
					// Looking the row up first means atualizados counts only rows that existed.
					if (res.next()) {
						String queryDelete = "delete from confpix where codigo = " + codigo;
						try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
							pstmt.execute();
							atualizados += 1;
							System.out.println("\r Código:" + codigo + " excluída");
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
