/*
 * Imports employee records from a text file into the funcionarios table, one upsert per line.
 * salvarFuncionario reads the file as ISO-8859-1 and splits each line on the literal separator
 * "},{" into 43 positional fields, which it copies into the instance fields. It then updates the
 * existing row with the same matricula, or inserts a new one, binding the same 43 values in the
 * same column order either way. The instance fields are scratch state overwritten on every line,
 * so one instance should not run two imports at once. After the loop the source file is deleted
 * and the insert and update totals are printed.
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

public class Funcionarios {

	/**
	 * Each field holds one column of the line being imported; the field order matches campos
	 * indices 0 to 42 and the ? positions of both SQL statements below.
	 */
	private int matricula;
	private String tipo;
	private String nome;
	private String senha;
	private String CPF;
	private String Telefone;
	private String Celular;
	private String E_Mail;
	private String Rsp_Nome;
	private String Rsp_Endereco;
	private String Rsp_Bairro;
	private String Rsp_CEP;
	private String Rsp_Cidade;
	private String Rsp_Uf;
	private String Rsp_Telefone;
	private String Rsp_Celular;
	private String Rsp_CPF;
	private String Rsp_E_Mail;
	private String Rsp_Cargo;
	private String Pai_Nome;
	private String Pai_Endereco;
	private String Pai_Bairro;
	private String Pai_CEP;
	private String Pai_Cidade;
	private String Pai_Uf;
	private String Pai_Telefone;
	private String Pai_Celular;
	private String Pai_CPF;
	private String Pai_E_Mail;
	private String Mae_Nome;
	private String Mae_Endereco;
	private String Mae_Bairro;
	private String Mae_CEP;
	private String Mae_Cidade;
	private String Mae_Uf;
	private String Mae_Telefone;
	private String Mae_Celular;
	private String Mae_CPF;
	private String Mae_E_Mail;
	private String Data_Atualizacao;
	private String Nascimento;
	private String Nome_de_Guerra;
	private String Sexo;

	/**
	 * Every line must carry at least 43 fields. A line with a non-numeric first field, or with
	 * fewer fields, throws an unchecked exception that leaves the method before the file is
	 * deleted. Errors on a single row are printed, and the loop moves on to the next line.
	 */
	public void salvarFuncionario(String FILENAME) throws IOException {
		int atualizados = 0;
		int inclusos = 0;
		// The file is decoded as ISO-8859-1, one byte per character, whatever the platform default
		// encoding is.
		try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
			// One connection serves the whole file: stm is reused for every existence check, and
			// each update or insert gets its own PreparedStatement.
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				String linha;
				while ((linha = myBuffer.readLine()) != null) {
					// Pattern.quote makes "},{" a literal separator instead of regex syntax. The
					// -1 limit keeps trailing empty fields, so a line ending in empty columns
					// still yields every entry; e.g. "7},{A},{" splits to ["7", "A", ""].
					String[] campos = linha.split(Pattern.quote("},{"), -1);
					// Integer.parseInt throws NumberFormatException unless the first field is a
					// plain integer.
					matricula = Integer.parseInt(campos[0]);
					tipo = campos[1];
					nome = campos[2];
					senha = campos[3];
					CPF = campos[4];
					Telefone = campos[5];
					Celular = campos[6];
					E_Mail = campos[7];
					Rsp_Nome = campos[8];
					Rsp_Endereco = campos[9];
					Rsp_Bairro = campos[10];
					Rsp_CEP = campos[11];
					Rsp_Cidade = campos[12];
					Rsp_Uf = campos[13];
					Rsp_Telefone = campos[14];
					Rsp_Celular = campos[15];
					Rsp_CPF = campos[16];
					Rsp_E_Mail = campos[17];
					Rsp_Cargo = campos[18];
					Pai_Nome = campos[19];
					Pai_Endereco = campos[20];
					Pai_Bairro = campos[21];
					Pai_CEP = campos[22];
					Pai_Cidade = campos[23];
					Pai_Uf = campos[24];
					Pai_Telefone = campos[25];
					Pai_Celular = campos[26];
					Pai_CPF = campos[27];
					Pai_E_Mail = campos[28];
					Mae_Nome = campos[29];
					Mae_Endereco = campos[30];
					Mae_Bairro = campos[31];
					Mae_CEP = campos[32];
					Mae_Cidade = campos[33];
					Mae_Uf = campos[34];
					Mae_Telefone = campos[35];
					Mae_Celular = campos[36];
					Mae_CPF = campos[37];
					Mae_E_Mail = campos[38];
					Data_Atualizacao = campos[39];
					Nascimento = campos[40];
					Nome_de_Guerra = campos[41];
					Sexo = campos[42];
					// Only nome has its straight apostrophes swapped for the typographic one
					// (U+2019), e.g. "a'b" becomes "a’b"; every other text field is stored as
					// read.
					nome = nome.replaceAll("\'", "\u2019");
					// Whether this query finds a row decides between the update and insert
					// branches.
					String cmd = "select matricula from funcionarios where matricula = \'" + matricula + "\'";
					ResultSet res = stm.executeQuery(cmd);
					// When a row is found, it is updated in place; the key column matricula is
					// rewritten with the same value.
					if (res.next()) {
						String queryUpdate = "update funcionarios set matricula=?, tipo=?, nome=?, senha=?, CPF=?, Telefone=?, Celular=?, E_Mail=?, Rsp_Nome=?, Rsp_Endereco=?, Rsp_Bairro=?, Rsp_CEP=?, Rsp_Cidade=?, Rsp_Uf=?, Rsp_Telefone=?, Rsp_Celular=?, Rsp_CPF=?, Rsp_E_Mail=?, Rsp_Cargo=?, Pai_Nome=?, Pai_Endereco=?, Pai_Bairro=?, Pai_CEP=?, Pai_Cidade=?, Pai_Uf=?, Pai_Telefone=?, Pai_Celular=?, Pai_CPF=?, Pai_E_Mail=?, Mae_Nome=?, Mae_Endereco=?, Mae_Bairro=?, Mae_CEP=?, Mae_Cidade=?, Mae_Uf=?, Mae_Telefone=?, Mae_Celular=?, Mae_CPF=?, Mae_E_Mail=?, Data_Atualizacao=?, Nascimento=?, Nome_de_Guerra=?, Sexo=? "
								+ " where matricula = \'" + matricula + "\'";
						try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {
							pstmt.setInt(1, matricula);
							pstmt.setString(2, tipo);
							pstmt.setString(3, nome);
							pstmt.setString(4, senha);
							pstmt.setString(5, CPF);
							pstmt.setString(6, Telefone);
							pstmt.setString(7, Celular);
							pstmt.setString(8, E_Mail);
							pstmt.setString(9, Rsp_Nome);
							pstmt.setString(10, Rsp_Endereco);
							pstmt.setString(11, Rsp_Bairro);
							pstmt.setString(12, Rsp_CEP);
							pstmt.setString(13, Rsp_Cidade);
							pstmt.setString(14, Rsp_Uf);
							pstmt.setString(15, Rsp_Telefone);
							pstmt.setString(16, Rsp_Celular);
							pstmt.setString(17, Rsp_CPF);
							pstmt.setString(18, Rsp_E_Mail);
							pstmt.setString(19, Rsp_Cargo);
							pstmt.setString(20, Pai_Nome);
							pstmt.setString(21, Pai_Endereco);
							pstmt.setString(22, Pai_Bairro);
							pstmt.setString(23, Pai_CEP);
							pstmt.setString(24, Pai_Cidade);
							pstmt.setString(25, Pai_Uf);
							pstmt.setString(26, Pai_Telefone);
							pstmt.setString(27, Pai_Celular);
							pstmt.setString(28, Pai_CPF);
							pstmt.setString(29, Pai_E_Mail);
							pstmt.setString(30, Mae_Nome);
							pstmt.setString(31, Mae_Endereco);
							pstmt.setString(32, Mae_Bairro);
							pstmt.setString(33, Mae_CEP);
							pstmt.setString(34, Mae_Cidade);
							pstmt.setString(35, Mae_Uf);
							pstmt.setString(36, Mae_Telefone);
							pstmt.setString(37, Mae_Celular);
							pstmt.setString(38, Mae_CPF);
							pstmt.setString(39, Mae_E_Mail);
							// Ten spaces, the literal text "null" or an empty field all mean no
							// date and bind a DATE-typed NULL. Any other text is passed as a
							// string for the database to convert.
							if (Data_Atualizacao.equals("          ")
								|| Data_Atualizacao.equals("null") || Data_Atualizacao.isEmpty()) {
								pstmt.setNull(40, java.sql.Types.DATE);
							} else {
								pstmt.setString(40, Data_Atualizacao);
							}
							if (Nascimento.equals("          ")
								|| Nascimento.equals("null") || Nascimento.isEmpty()) {
								pstmt.setNull(41, java.sql.Types.DATE);
							} else {
								pstmt.setString(41, Nascimento);
							}
							pstmt.setString(42, Nome_de_Guerra);
							pstmt.setString(43, Sexo);
							pstmt.executeUpdate();
							atualizados++;
							// The trailing carriage return rewrites the same console line, giving
							// a running counter instead of one line per record.
							System.out.print("Funcionário(s) atualizado(s):" + atualizados + "\r");
							pstmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						// The existence check found nothing, so its result set is closed before
						// the insert runs.
						res.close();
						// The column list and its 43 placeholders follow the same order as the
						// update, so both branches bind identical indices.
						String queryInsert = "insert into funcionarios (matricula, tipo , nome, senha, CPF, Telefone, Celular, E_Mail, Rsp_Nome, Rsp_Endereco, Rsp_Bairro, Rsp_CEP, Rsp_Cidade, Rsp_Uf, Rsp_Telefone, Rsp_Celular, Rsp_CPF, Rsp_E_Mail,Rsp_Cargo, Pai_Nome, Pai_Endereco, Pai_Bairro, Pai_CEP, Pai_Cidade, Pai_Uf, Pai_Telefone, Pai_Celular, Pai_CPF, Pai_E_Mail, Mae_Nome, Mae_Endereco, Mae_Bairro, Mae_CEP, Mae_Cidade, Mae_Uf, Mae_Telefone, Mae_Celular, Mae_CPF, Mae_E_Mail, Data_Atualizacao, Nascimento, Nome_de_Guerra, Sexo) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
						try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
							pstmt.setInt(1, matricula);
							pstmt.setString(2, tipo);
							pstmt.setString(3, nome);
							pstmt.setString(4, senha);
							pstmt.setString(5, CPF);
							pstmt.setString(6, Telefone);
							pstmt.setString(7, Celular);
							pstmt.setString(8, E_Mail);
							pstmt.setString(9, Rsp_Nome);
							pstmt.setString(10, Rsp_Endereco);
							pstmt.setString(11, Rsp_Bairro);
							pstmt.setString(12, Rsp_CEP);
							pstmt.setString(13, Rsp_Cidade);
							pstmt.setString(14, Rsp_Uf);
							pstmt.setString(15, Rsp_Telefone);
							pstmt.setString(16, Rsp_Celular);
							pstmt.setString(17, Rsp_CPF);
							pstmt.setString(18, Rsp_E_Mail);
							pstmt.setString(19, Rsp_Cargo);
							pstmt.setString(20, Pai_Nome);
							pstmt.setString(21, Pai_Endereco);
							pstmt.setString(22, Pai_Bairro);
							pstmt.setString(23, Pai_CEP);
							pstmt.setString(24, Pai_Cidade);
							pstmt.setString(25, Pai_Uf);
							pstmt.setString(26, Pai_Telefone);
							pstmt.setString(27, Pai_Celular);
							pstmt.setString(28, Pai_CPF);
							pstmt.setString(29, Pai_E_Mail);
							pstmt.setString(30, Mae_Nome);
							pstmt.setString(31, Mae_Endereco);
							pstmt.setString(32, Mae_Bairro);
							pstmt.setString(33, Mae_CEP);
							pstmt.setString(34, Mae_Cidade);
							pstmt.setString(35, Mae_Uf);
							pstmt.setString(36, Mae_Telefone);
							pstmt.setString(37, Mae_Celular);
							pstmt.setString(38, Mae_CPF);
							pstmt.setString(39, Mae_E_Mail);
							if (Data_Atualizacao.equals("          ")
								|| Data_Atualizacao.equals("null") || Data_Atualizacao.isEmpty()) {
								pstmt.setNull(40, java.sql.Types.DATE);
							} else {
								pstmt.setString(40, Data_Atualizacao);
							}
							if (Nascimento.equals("          ")
								|| Nascimento.equals("null") || Nascimento.isEmpty()) {
								pstmt.setNull(41, java.sql.Types.DATE);
							} else {
								pstmt.setString(41, Nascimento);
							}
							pstmt.setString(42, Nome_de_Guerra);
							pstmt.setString(43, Sexo);
							pstmt.execute();
							inclusos++;
							System.out.print("Funcionário(s) cadastrado(s):" + inclusos + "\r");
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
		} catch (IOException ex) {
			System.out.println(ex);
		}
		// Deletion runs after the I/O catch blocks, so a caught I/O error still removes the file
		// (an SQL error returns above and keeps it); if delete returns false, the message is
		// simply skipped.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		// Both totals count only statements that ran without an SQLException.
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}
}
