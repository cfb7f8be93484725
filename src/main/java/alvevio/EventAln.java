/*
 * Imports event records into eventaln from a text export split on "},{", where matricula,
 * codigo_escola, ano and codigo_evento together identify a row. salvarEventAln updates or inserts
 * one row per line and turns blank date fields into SQL NULL. deletarEventAln removes the rows
 * named by each line. Both methods read ISO-8859-1 and use one connection from
 * ConexaoMySQLProperties per run. The parsed line stays in the instance fields until it is bound,
 * and both methods try to delete the input file at the end.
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
import java.sql.Types;
import java.util.regex.Pattern;

public class EventAln {
	
	private int recnum;
	/**
	 * With codigo_escola, ano and codigo_evento this forms the key used by the lookup and by the
	 * update and delete filters; no single one of them identifies a row.
	 */
	private int matricula;
	private int codigo_escola;
	private int ano;
	private int codigo_evento;
	private int numero_do_plano;
	/**
	 * Dates are kept as raw text so that blank or literal null values can be detected before
	 * binding.
	 */
	private String data_inscricao;
	private String situacao;
	private String data_saida;
	private int codigo_reducao;
	private int dia_vencimento;
	/**
	 * Money and percentage fields stay as text and are bound with setString, so the file's number
	 * format reaches the database unchanged.
	 */
	private String total_do_debito;
	private String total_pago;
	private String prs_em_aberto;
	private int qtd_em_aberto;
	private String dat_atualizacao;
	private String valor_anuidade;
	private String valor_tabela;
	private String valor_reducao;
	private String pct_reducao;
	private int usr_criador;
	private String data_criacao;
	private int api_parceiro;

	
	/**
	 * Reads 23 fields per line in fixed order, looks up the four-part key, then updates or inserts
	 * with all 23 values. Example: a line whose fields 1 to 4 are 900, 3, 2020 and 7 is matched
	 * against matricula 900, codigo_escola 3, ano 2020 and codigo_evento 7; a match updates that
	 * row, otherwise a new one is inserted.
	 */
	public void salvarEventAln(String FILENAME) throws IOException {
		int atualizados = 0, inclusos = 0;
		String linha = null;
		String[] campos = null;
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				while ((linha = myBuffer.readLine()) != null) {
					try {
						// The -1 limit keeps empty fields at the end of the line, so indexes still
						// line up with the column order when trailing text fields are blank.
						campos = linha.split(Pattern.quote("},{"), -1);

						this.recnum = Integer.parseInt(campos[0]);
						this.matricula = Integer.parseInt(campos[1]);						
						this.codigo_escola = Integer.parseInt(campos[2]);
						this.ano = Integer.parseInt(campos[3]);
						this.codigo_evento = Integer.parseInt(campos[4]);
						this.numero_do_plano = Integer.parseInt(campos[5]);
						this.data_inscricao = campos[6];
						this.situacao = campos[7];	
						this.data_saida = campos[8];
						this.codigo_reducao = Integer.parseInt(campos[9]);
						this.dia_vencimento = Integer.parseInt(campos[10]);
						this.total_do_debito = campos[11];
						this.total_pago = campos[12];
						this.prs_em_aberto = campos[13];
						this.qtd_em_aberto = Integer.parseInt(campos[14]);
						this.dat_atualizacao = campos[15];
						this.valor_anuidade = campos[16];
						this.valor_tabela = campos[17];
						this.valor_reducao = campos[18];
						this.pct_reducao = campos[19];
						this.usr_criador = Integer.parseInt(campos[20]);
						this.data_criacao = campos[21];
						this.api_parceiro = Integer.parseInt(campos[22]);

					} catch (ArrayIndexOutOfBoundsException | NumberFormatException exception) {
						// The key fields are printed to help find the line; the error is not
						// rethrown, so the import goes on.
						System.out.println(exception + " Matricula:" + this.matricula+" Escola:"+this.codigo_escola+" Ano:"+this.ano+" Evento:"+this.codigo_evento);
						continue;
					}
					// Only existence matters here; if any row is found, the line takes the update
					// path.
					String cmd = "select matricula from eventaln where matricula =" + this.matricula+" AND codigo_escola="+this.codigo_escola+" AND ano="+this.ano+" AND codigo_evento="+this.codigo_evento;
					ResultSet res = stm.executeQuery(cmd);
					if (res.next()) {
						// The key is both rewritten through parameters 2 to 5 and used in the
						// filter with the same values, so the row keeps its key.
						final String queryUpdate = "update eventaln set recnum=?, matricula=?, codigo_escola=?, ano=?, codigo_evento=?, numero_do_plano=?, data_inscricao=?, situacao=?, data_saida=?,codigo_reducao=?,dia_vencimento=?,total_do_debito=?,total_pago=?,prs_em_aberto=?,qtd_em_aberto=?,dat_atualizacao=?,valor_anuidade=?,valor_tabela=?,valor_reducao=?,pct_reducao=?,usr_criador=?,data_criacao=?,api_parceiro=? where matricula =" + this.matricula+" AND codigo_escola="+this.codigo_escola+" AND ano="+this.ano+" AND codigo_evento="+this.codigo_evento;
						try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {								
							pstmt.setInt(1, this.recnum);
							pstmt.setInt(2, this.matricula);
							pstmt.setInt(3, this.codigo_escola);
							pstmt.setInt(4, this.ano);
							pstmt.setInt(5, this.codigo_evento);
							pstmt.setInt(6, this.numero_do_plano);
							// A date counts as missing when it is the all-space value, the literal
							// text null, or empty, and is then bound as SQL NULL of type DATE; any
							// other text is passed on unchanged. The same test applies to
							// data_saida, dat_atualizacao and data_criacao, and again in the
							// insert below.
							if (this.data_inscricao.equals("          ") || this.data_inscricao.equals("null") || this.data_inscricao.isEmpty()) {
								pstmt.setNull(7,Types.DATE);
							} else {
								pstmt.setString(7, this.data_inscricao);
							}
							pstmt.setString(8, this.situacao);
							if (this.data_saida.equals("          ") || this.data_saida.equals("null") || this.data_saida.isEmpty()) {
								pstmt.setNull(9,Types.DATE);
							} else {
								pstmt.setString(9, this.data_saida);
							}
							pstmt.setInt(10, this.codigo_reducao);
							pstmt.setInt(11, this.dia_vencimento);
							pstmt.setString(12, this.total_do_debito);
							pstmt.setString(13, this.total_pago);
							pstmt.setString(14, this.prs_em_aberto);
							pstmt.setInt(15, this.qtd_em_aberto);
							if (this.dat_atualizacao.equals("          ") || this.dat_atualizacao.equals("null") || this.dat_atualizacao.isEmpty()) {
								pstmt.setNull(16,Types.DATE);
							} else {
								pstmt.setString(16, this.dat_atualizacao);
							}
							pstmt.setString(17, this.valor_anuidade);
							pstmt.setString(18, this.valor_tabela);
							pstmt.setString(19, this.valor_reducao);
							pstmt.setString(20, this.pct_reducao);
							pstmt.setInt(21, this.usr_criador);
							if (this.data_criacao.equals("          ") || this.data_criacao.equals("null") || this.data_criacao.isEmpty()) {
								pstmt.setNull(22,Types.DATE);
							} else {
								pstmt.setString(22, this.data_criacao);
							}
							pstmt.setInt(23, this.api_parceiro);
							pstmt.executeUpdate();
							atualizados++;
							// The carriage return keeps the running count on one console line.
							System.out.print("EventAln(s) atualizado(s):" + atualizados + "\r");
							pstmt.close();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						res.close();
						// The column order matches parameter indexes 1 to 23 below, which are
						// bound the same way as in the update, so both paths store the same
						// values.
						final String queryInsert = "insert into eventaln (recnum,matricula,codigo_escola,ano,codigo_evento,numero_do_plano,data_inscricao,situacao,data_saida,codigo_reducao,dia_vencimento,total_do_debito,total_pago,prs_em_aberto,qtd_em_aberto,dat_atualizacao,valor_anuidade,valor_tabela,valor_reducao,pct_reducao,usr_criador,data_criacao,api_parceiro) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {							
							pstmt.setInt(1, this.recnum);	
							pstmt.setInt(2, this.matricula);
							pstmt.setInt(3, this.codigo_escola);
							pstmt.setInt(4, this.ano);
							pstmt.setInt(5, this.codigo_evento);
							pstmt.setInt(6, this.numero_do_plano);
							if (this.data_inscricao.equals("          ") || this.data_inscricao.equals("null") || this.data_inscricao.isEmpty()) {
								pstmt.setNull(7,Types.DATE);
							} else {
								pstmt.setString(7, this.data_inscricao);
							}
							pstmt.setString(8, this.situacao);
							if (this.data_saida.equals("          ") || this.data_saida.equals("null") || this.data_saida.isEmpty()) {
								pstmt.setNull(9,Types.DATE);
							} else {
								pstmt.setString(9, this.data_saida);
							}
							pstmt.setInt(10, this.codigo_reducao);
							pstmt.setInt(11, this.dia_vencimento);
							pstmt.setString(12, this.total_do_debito);
							pstmt.setString(13, this.total_pago);
							pstmt.setString(14, this.prs_em_aberto);
							pstmt.setInt(15, this.qtd_em_aberto);
							if (this.dat_atualizacao.equals("          ") || this.dat_atualizacao.equals("null") || this.dat_atualizacao.isEmpty()) {
								pstmt.setNull(16,Types.DATE);
							} else {
								pstmt.setString(16, this.dat_atualizacao);
							}
							pstmt.setString(17, this.valor_anuidade);
							pstmt.setString(18, this.valor_tabela);
							pstmt.setString(19, this.valor_reducao);
							pstmt.setString(20, this.pct_reducao);
							pstmt.setInt(21, this.usr_criador);
							if (this.data_criacao.equals("          ") || this.data_criacao.equals("null") || this.data_criacao.isEmpty()) {
								pstmt.setNull(22,Types.DATE);
							} else {
								pstmt.setString(22, this.data_criacao);
							}
							pstmt.setInt(23, this.api_parceiro);
							pstmt.execute();
							inclusos++;
							System.out.print("EventAln(s) cadastrado(s):" + inclusos + "\r");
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
			// A missing or unreadable file is printed, not thrown, so the deletion attempt and the
			// summary still follow.
			System.out.println(ex);
		}
		// Deletion is not reached when the database step failed, so the export can be rerun.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
		System.out.println(inclusos + " Registro(s) cadastrado(s)");
		System.out.println(atualizados + " Registro(s) atualizado(s)");
	}

	/**
	 * Deletes by the four-part key in fields 1 to 4; fields 0 and 5 are parsed too, so they must
	 * also be valid integers. Parse, index and I/O errors are not caught here, so they end the run
	 * before the file deletion. Each deleted key is printed, but no total is printed.
	 */
	public void deletarEventAln(String FILENAME) throws IOException {
		int atualizados = 0;
		try (BufferedReader myBuffer = new BufferedReader(
				new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))){
			String linha = null;
			String[] campos = null;
			try (Connection con = ConexaoMySQLProperties.getConnection()) {
				Statement stm = con.createStatement();
				while ((linha = myBuffer.readLine()) != null) {
						campos = linha.split(Pattern.quote("},{"),-1);						
						
						this.recnum = Integer.parseInt(campos[0]);
						this.matricula = Integer.parseInt(campos[1]);						
						this.codigo_escola = Integer.parseInt(campos[2]);
						this.ano = Integer.parseInt(campos[3]);
						this.codigo_evento = Integer.parseInt(campos[4]);
						this.numero_do_plano = Integer.parseInt(campos[5]);

						// The lookup runs first, so only keys that exist are reported as deleted;
						// a missing key is skipped silently.
						String cmd = "select matricula from eventaln where matricula =" + this.matricula+" AND codigo_escola="+this.codigo_escola+" AND ano="+this.ano+" AND codigo_evento="+this.codigo_evento;
						ResultSet res = stm.executeQuery(cmd);
						if(res.next()) {
							// The delete uses the same key expression as the lookup, so it removes
							// every row that matched; if the key occurs on several rows, all of
							// them go while the counter rises by one.
							final String queryDelete = "delete from eventaln where matricula =" + this.matricula+" AND codigo_escola="+this.codigo_escola+" AND ano="+this.ano+" AND codigo_evento="+this.codigo_evento;
							try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
								pstmt.execute();
								atualizados++;
								System.out.println("\r Matricula:"+this.matricula+" Escola:"+this.codigo_escola+" Ano:"+this.ano+" Evento:"+this.codigo_evento+" excluída");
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
		// Reached only if the loop ended without an escaping exception; only a successful delete
		// is reported.
		File fileTxt = new File(FILENAME);
		if (fileTxt.delete()){										
			System.out.println(fileTxt.getName() + " foi deletado!");											
		}
	}
}
