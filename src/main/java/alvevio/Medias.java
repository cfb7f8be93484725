/*
 * Reads a text file whose lines hold eleven fields separated by the literal "},{" and mirrors each
 * line into the medias table through a connection from ConexaoMySQLProperties. salvarMedias parses
 * a line into the instance fields and looks the row up by seven columns (codigo_escola, ano,
 * etapa, turno, grau_serie, turma, cod_disciplina). It then updates the matching row or inserts a
 * new one. deletarMedias reads the seven key columns from each line and deletes rows found by
 * the same seven-column lookup. The instance fields carry values from the parse step to the
 * statement bindings, so one instance should not run two of these calls at once, and each method
 * deletes the input file at its end.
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

public class  Medias {
    
    /**
     * Each field holds the value taken from the line being processed and is bound into the SQL
     * statements below; the values persist on the instance from one line to the next.
     */
    private int recnum;
    private int codigo_escola;
    private int ano;
    private String etapa;
    private String turno;          
    private int grau_serie;
    private int turma;
    private int cod_disciplina;
    private int qtd_alunos;
    private int soma;
    private int media;
    
    /**
     * Counts inserts and updates separately and prints running totals ending in "\r", so the
     * progress stays on one console line until the final summary.
     */
    public void salvarMedias(String FILENAME) throws IOException{

            int atualizados = 0;
            int inclusos = 0;
            
            // Both resources share one try-with-resources, so the connection and then the reader
            // are closed even if the loop throws; the file is decoded as ISO-8859-1 rather than
            // the platform default.
            try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {
                
                // The lookup is prepared once and reused for every line with only its seven
                // parameters rebound; whether it finds a row decides between update and insert.
                String cmd = "select codigo_escola from medias where codigo_escola = ? AND ano = ? AND etapa = ? AND turno = ? AND grau_serie = ? AND turma = ? AND cod_disciplina = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
                String linha;
                
                while ((linha = myBuffer.readLine()) != null) {
                       try{
                    // Pattern.quote makes "},{" match literally, since braces are regex
                    // metacharacters, and the limit -1 keeps trailing empty fields. Example:
                    // "4},{12},{5},{A},{B},{3},{2},{8},{30},{210},{7" splits into eleven parts
                    // with campos[10] = "7". A line with fewer parts throws
                    // ArrayIndexOutOfBoundsException at the first missing index, after the earlier
                    // fields have been assigned.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    
                    recnum = Integer.parseInt(campos[0]);
                    codigo_escola = Integer.parseInt(campos[1]);        
                    ano = Integer.parseInt(campos[2]);
                    etapa = campos[3];                  
                    turno = campos[4];         
                    grau_serie = Integer.parseInt(campos[5]);
                    turma = Integer.parseInt(campos[6]);
                    cod_disciplina = Integer.parseInt(campos[7]);
                    qtd_alunos = Integer.parseInt(campos[8]);
                    soma = Integer.parseInt(campos[9]);
                    media = Integer.parseInt(campos[10]); 
                    /*
                       campos[0] = recnum
                       campos[1] = codigo_escola
                       campos[2] = ano
                       campos[3] = etapa
                       campos[4] = turno
                       campos[5] = grau_serie
                       campos[6] = turma
                       campos[7] = cod_disciplina
                       campos[8] = qtd_alunos
                       campos[9] = soma      
                       campos[10] = media   
                    */
                		    		
                       }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){
                        // Prints the exception with the key fields as they stand after the failed
                        // parse, and the line is skipped.
                        System.out.println(exception+" Escola:"+codigo_escola+" Ano:"+ano+" Etapa:"+etapa+" Turno:"+turno+" GS:"+grau_serie+" Turma:"+turma+" Disc:"+cod_disciplina);
                        continue;
                    }
                        stm.setInt(1, codigo_escola);
                        stm.setInt(2, ano);
                        stm.setString(3, etapa);
                        stm.setString(4, turno);
                        stm.setInt(5, grau_serie);
                        stm.setInt(6, turma);
                        stm.setInt(7, cod_disciplina);
                        
                        // Only the existence of a matching row is used; the selected column is
                        // never read.
                        ResultSet res = stm.executeQuery();

                        if (res.next()) {
                            // Parameters 1 to 11 carry the new values of all eleven columns,
                            // including the key columns, and 12 to 18 repeat the seven key values
                            // for the WHERE clause, so every row sharing that key is overwritten.
                            String queryUpdate = "update medias set recnum=?, codigo_escola=?, ano=?, etapa=?, turno=?, grau_serie=?, turma=?, cod_disciplina=?, qtd_alunos=?, soma=?, media=? where codigo_escola = ? AND ano = ? AND etapa = ? AND turno = ? AND grau_serie = ? AND turma = ? AND cod_disciplina = ?";

                            try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)) {

                               	pstmt.setInt(1, recnum);
                                pstmt.setInt(2, codigo_escola);
                                pstmt.setInt(3, ano);                                
                                pstmt.setString(4, etapa);                                
                                pstmt.setString(5, turno);                                
                                pstmt.setInt(6, grau_serie);
                                pstmt.setInt(7, turma);
                                pstmt.setInt(8, cod_disciplina);
                                pstmt.setInt(9, qtd_alunos);
                                pstmt.setInt(10, soma);
                                pstmt.setInt(11, media);
                                pstmt.setInt(12, codigo_escola);
                                pstmt.setInt(13, ano);
                                pstmt.setString(14, etapa);
                                pstmt.setString(15, turno);
                                pstmt.setInt(16, grau_serie);
                                pstmt.setInt(17, turma);
                                pstmt.setInt(18, cod_disciplina);
                                
                                // A failure here is caught by the handler just below, so the loop
                                // moves on to the next line and atualizados only advances after
                                // executeUpdate returns normally.
                                pstmt.executeUpdate();
                                
                                atualizados++;

                                System.out.print("Média(s) atualizado(s):" + atualizados + "\r");
                               
                                pstmt.close();
						
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }else{       
                            // Closes the lookup result before the insert; in the update branch the
                            // result stays open until stm is executed again, which closes it under
                            // JDBC rules.
                            res.close();
                            // The eleven placeholders follow the column list in order, so
                            // placeholder i is bound from column i.
                            String queryInsert = "insert into medias (recnum,codigo_escola,ano,etapa,turno,grau_serie,turma,cod_disciplina,qtd_alunos,soma,media) values (?,?,?,?,?,?,?,?,?,?,?)";

                            try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {
                                pstmt.setInt(1, recnum);
                                pstmt.setInt(2, codigo_escola);
                                pstmt.setInt(3, ano);                                
                                pstmt.setString(4, etapa);                                
                                pstmt.setString(5, turno);                                
                                pstmt.setInt(6, grau_serie);
                                pstmt.setInt(7, turma);
                                pstmt.setInt(8, cod_disciplina);
                                pstmt.setInt(9, qtd_alunos);
                                pstmt.setInt(10, soma);
                                pstmt.setInt(11, media);
                                pstmt.execute();

                                inclusos++;

                                System.out.print("Média(s) cadastrado(s):" + inclusos + "\r");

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

        // Runs after the try unless the connection or a lookup failed, which returns above;
        // File.delete returns false instead of throwing, so only the message depends on
        // it.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

        System.out.println(inclusos + " Registro(s) cadastrado(s)");
        System.out.println(atualizados + " Registro(s) atualizado(s)");

    }
    
    /**
     * Takes the seven key columns from the first seven fields of each line, in the lookup's order,
     * and deletes rows found by the seven-column lookup, counting deletions in atualizados. Parse
     * errors are not caught here, so a malformed line ends the method with an exception and the
     * input file is not deleted.
     */
    public void deletarMedias(String FILENAME) throws IOException{

	int atualizados = 0;
	
	// The reader is opened in the outer try and the connection in the nested one; SQLException is
	// handled inside, while IOException reaches the caller through the throws clause.
	try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {
		
		try (Connection con = ConexaoMySQLProperties.getConnection()) {
            String cmd = "select codigo_escola from medias where codigo_escola = ? AND ano = ? AND etapa = ? AND turno = ? AND grau_serie = ? AND turma = ? AND cod_disciplina = ?";
            PreparedStatement stm = con.prepareStatement(cmd);
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                    String[] campos = linha.split(Pattern.quote("},{"), -1);
                    
                    codigo_escola = Integer.parseInt(campos[0]);      
                    ano = Integer.parseInt(campos[1]);
                    etapa = campos[2];
                    turno = campos[3];
                    grau_serie = Integer.parseInt(campos[4]);
                    turma = Integer.parseInt(campos[5]);
                    cod_disciplina = Integer.parseInt(campos[6]);
                    /*
                       campos[0] = codigo_escola
                       campos[1] = ano
                       campos[2] = etapa
                       campos[3] = turno
                       campos[4] = grau_serie
                       campos[5] = turma
                       campos[6] = cod_disciplina
                    */
                    stm.setInt(1, codigo_escola);
                    stm.setInt(2, ano);
                    stm.setString(3, etapa);
                    stm.setString(4, turno);
                    stm.setInt(5, grau_serie);
                    stm.setInt(6, turma);
                    stm.setInt(7, cod_disciplina);
                	
			ResultSet res = stm.executeQuery();
					
			// Lines whose lookup finds no row are skipped without being counted or reported.
			if (res.next()) {
                                    String queryDelete = "delete from medias where codigo_escola = ? AND ano = ? AND etapa = ? AND turno = ? AND grau_serie = ? AND turma = ? AND cod_disciplina = ?";
                                    try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                                        pstmt.setInt(1, codigo_escola);
                                        pstmt.setInt(2, ano);
                                        pstmt.setString(3, etapa);
                                        pstmt.setString(4, turno);
                                        pstmt.setInt(5, grau_serie);
                                        pstmt.setInt(6, turma);
                                        pstmt.setInt(7, cod_disciplina);
                                        pstmt.execute();
                                        atualizados++;
                                        // Uses println, so each deleted key gets its own console
                                        // line instead of overwriting a progress counter.
                                        System.out.println("\r Escola:"+codigo_escola+" Ano:"+ano+" Etapa:"+etapa+" Turno:"+turno+" GS:"+grau_serie+" Turma:"+turma+" Disc:"+cod_disciplina+" excluída");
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
		
	// Reached only when no exception left the try, so a failed run keeps the input file in place.
	File fileTxt = new File(FILENAME);
        if( fileTxt.delete() ){
            System.out.println( fileTxt.getName() + " foi deletado!" );
        }
                
        } 

}
