/*
 * Mirrors a "},{"-delimited text file into the nossoevt table, using seven columns (codigo_banco,
 * nosso_numero, codigo_escola, ano, codigo_evento, prestacao, matricula) as the lookup key.
 * salvarNossoEvt parses nine fields per line into the instance fields, checks whether a row with
 * that key exists, then updates it or inserts a new one. deletarNossoEvt reads lines holding only
 * the seven key fields and deletes matching rows. Both methods print progress, keep their counters
 * local and delete the input file afterwards, while the instance fields carry each line's values
 * from parsing to binding.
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

public class  NossoEvt {
    
	/**
	 * Values of the line being processed, bound into the lookup, update and insert statements;
	 * nosso_numero and entrada_confirm are kept as text, the rest as int.
	 */
	private int recnum; 
	private int codigo_banco;                
    	private String nosso_numero;          
    	private int codigo_escola;                    
    	private int ano;                    
    	private int codigo_evento;                    
    	private int prestacao;                    
    	private int matricula;
	private String entrada_confirm;
        
	/**
	 * Prints a running count ending in "\r" for each branch and the two totals at the end.
	 */
	public void salvarNossoEvt(String FILENAME) throws IOException{		

	int atualizados = 0;
	int inclusos = 0;
			
	// The reader and connection close automatically when the loop ends or throws; the file is
	// decoded as ISO-8859-1.
	try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1")); Connection con = ConexaoMySQLProperties.getConnection()) {
	    	
                // Prepared once and reused for every line with only the seven key parameters
                // rebound; finding a row selects the update path.
                String cmd = "select codigo_banco from nossoevt where codigo_banco = ? AND nosso_numero = ? AND codigo_escola = ? AND ano = ? AND codigo_evento = ? AND prestacao = ? AND matricula = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
		String linha;
			
		while ((linha = myBuffer.readLine()) != null) {	
		    
                    try{
                    	// The quoted separator matches "},{" literally and the limit -1 keeps
                    	// trailing empty fields, so a line ending in "},{" gives an empty
                    	// entrada_confirm. Nine parts are expected; fewer raise
                    	// ArrayIndexOutOfBoundsException after the earlier fields are assigned.
                    	String[] campos = linha.split(Pattern.quote("},{"), -1);
                            
                    	recnum = Integer.parseInt(campos[0]);
			codigo_banco = Integer.parseInt(campos[1]);                
			nosso_numero = campos[2];            
			codigo_escola = Integer.parseInt(campos[3]);                    
			ano = Integer.parseInt(campos[4]);                    
			codigo_evento = Integer.parseInt(campos[5]);                    
			prestacao = Integer.parseInt(campos[6]);                    
			matricula = Integer.parseInt(campos[7]);
			entrada_confirm = campos[8];

                    /*
                    campos[0] = recnum
                    campos[1] = codigo_banco
                    campos[2] = nosso_numero
                    campos[3] = codigo_escola
                    campos[4] = ano
                    campos[5] = codigo_evento
                    campos[6] = prestacao
                    campos[7] = matricula
                    campos[8] = entrada_confirm
                    */
                     	
                    }catch(ArrayIndexOutOfBoundsException | NumberFormatException exception){
                        // Logs the parse failure with the bank code and nosso_numero as they
                        // stand, and the line is skipped.
                        System.out.println(exception+" Banco:"+codigo_banco+" NossoNumero:"+nosso_numero);
                        continue;
                    }
			
		    // The key is bound in the same order as the WHERE clause of the lookup.
		    stm.setInt(1, codigo_banco);
		    stm.setString(2, nosso_numero);
		    stm.setInt(3, codigo_escola);
		    stm.setInt(4, ano);
		    stm.setInt(5, codigo_evento);
		    stm.setInt(6, prestacao);
		    stm.setInt(7, matricula);

                    ResultSet res = stm.executeQuery();

                    if (res.next()) {

			// Parameters 1 to 9 carry the new values of every column, including the key columns,
			// and 10 to 16 repeat the key for the WHERE clause.
			String queryUpdate = "update nossoevt set recnum=?, codigo_banco=?, nosso_numero=?, codigo_escola=?, ano=?, codigo_evento=?, prestacao=?, matricula=?, entrada_confirm=? where codigo_banco = ? AND nosso_numero = ? AND codigo_escola = ? AND ano = ? AND codigo_evento = ? AND prestacao = ? AND matricula = ?";
						
			try (PreparedStatement pstmt = con.prepareStatement(queryUpdate)){
		            		
		            pstmt.setInt(1, recnum);
			    pstmt.setInt(2, codigo_banco);                
			    pstmt.setString(3, nosso_numero);            
			    pstmt.setInt(4,codigo_escola);                    
			    pstmt.setInt(5, ano);                    
			    pstmt.setInt(6, codigo_evento);                    
			    pstmt.setInt(7, prestacao);                    
			    pstmt.setInt(8, matricula);
			    pstmt.setString(9, entrada_confirm);
			    pstmt.setInt(10, codigo_banco);
			    pstmt.setString(11, nosso_numero);
			    pstmt.setInt(12, codigo_escola);
			    pstmt.setInt(13, ano);
			    pstmt.setInt(14, codigo_evento);
			    pstmt.setInt(15, prestacao);
			    pstmt.setInt(16, matricula);

	                    // A SQLException here is caught just below, so the loop goes on and
	                    // atualizados counts only completed updates.
	                    pstmt.executeUpdate();
	                    
	                    atualizados++;
	                    
	                    System.out.print("NossoEvt(s) atualizado(s):" + atualizados + "\r");
	                        
	                    pstmt.close();
                            
	            } catch (SQLException e) {
	                e.printStackTrace();
	            }
	        }else{       
		    // Closes the lookup result before preparing the insert; on the update path it closes
		    // when stm runs again.
		    res.close();
		    // Placeholder i binds column i of the list, nine in all.
		    String queryInsert = "insert into nossoevt (recnum,codigo_banco,nosso_numero,codigo_escola,ano,codigo_evento,prestacao,matricula,entrada_confirm) values (?,?,?,?,?,?,?,?,?)";
	   
			try (PreparedStatement pstmt = con.prepareStatement(queryInsert)) {

		            pstmt.setInt(1, recnum);
			    pstmt.setInt(2, codigo_banco);                
			    pstmt.setString(3, nosso_numero);            
			    pstmt.setInt(4,codigo_escola);                    
			    pstmt.setInt(5, ano);                    
			    pstmt.setInt(6, codigo_evento);                    
			    pstmt.setInt(7, prestacao);                    
			    pstmt.setInt(8, matricula);
			    pstmt.setString(9, entrada_confirm);
	                    
			    pstmt.execute();

			    inclusos++;
			    System.out.print("NossoEvt(s) cadastrado(s):" + inclusos + "\r");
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

        // Executed after the try unless the connection or a lookup failed, which returns above;
        // delete returns false rather than throwing.
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        }

	System.out.println(inclusos + " Registro(s) cadastrado(s)");
	System.out.println(atualizados + " Registro(s) atualizado(s)");
    }
    
    /**
     * Each line holds only the seven key fields, starting with codigo_banco at index 0 and without
     * recnum. Parse errors are not caught, so a malformed line ends the method with an exception
     * before the file is deleted.
     */
    public void deletarNossoEvt(String FILENAME) throws IOException{

        int atualizados = 0;
        
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME),"ISO-8859-1"))) {

            try (Connection con = ConexaoMySQLProperties.getConnection()) {
            	
                // Same lookup as in salvarNossoEvt; a row is deleted only when this finds it.
                String cmd = "select codigo_banco from nossoevt where codigo_banco = ? AND nosso_numero = ? AND codigo_escola = ? AND ano = ? AND codigo_evento = ? AND prestacao = ? AND matricula = ?";
                PreparedStatement stm = con.prepareStatement(cmd);
            	String linha;
        
            	while ((linha = myBuffer.readLine()) != null) {	
                    // Needs at least seven parts; any extra parts after index 6 are ignored.
                    String[] campos = linha.split(Pattern.quote("},{"), -1);

			codigo_banco = Integer.parseInt(campos[0]);                
			nosso_numero = campos[1];            
			codigo_escola = Integer.parseInt(campos[2]);                    
			ano = Integer.parseInt(campos[3]);                    
			codigo_evento = Integer.parseInt(campos[4]);                    
			prestacao = Integer.parseInt(campos[5]);                    
			matricula = Integer.parseInt(campos[6]);
                        /*                    
                            campos[0] = codigo_banco
                            campos[1] = nosso_numero
                            campos[2] = codigo_escola
                            campos[3] = ano
                            campos[4] = codigo_evento
                            campos[5] = prestacao
                            campos[6] = matricula
                        */
                    stm.setInt(1, codigo_banco);
                    stm.setString(2, nosso_numero);
                    stm.setInt(3, codigo_escola);
                    stm.setInt(4, ano);
                    stm.setInt(5, codigo_evento);
                    stm.setInt(6, prestacao);
                    stm.setInt(7, matricula);

                    ResultSet res = stm.executeQuery();

                    // Lines with no matching row are skipped without a message or count.
                    if (res.next()) {
                        String queryDelete = "delete from nossoevt where codigo_banco = ? AND nosso_numero = ? AND codigo_escola = ? AND ano = ? AND codigo_evento = ? AND prestacao = ? AND matricula = ?";       
                        try (PreparedStatement pstmt = con.prepareStatement(queryDelete)) {
                            pstmt.setInt(1, codigo_banco);
                            pstmt.setString(2, nosso_numero);
                            pstmt.setInt(3, codigo_escola);
                            pstmt.setInt(4, ano);
                            pstmt.setInt(5, codigo_evento);
                            pstmt.setInt(6, prestacao);
                            pstmt.setInt(7, matricula);
                            pstmt.execute();
                            atualizados++;
                            // The count is kept in atualizados but never printed; each deleted key
                            // is reported on its own line.
                            System.out.println("\r Banco:"+codigo_banco+" NossoNumero:"+nosso_numero+" excluída");
                            pstmt.close();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }

                }//while
            con.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }

        }//try
        // Reached only when no exception left the try, so a failed run keeps the input file.
        File fileTxt = new File(FILENAME);
        if( fileTxt.delete() ){
            System.out.println( fileTxt.getName() + " foi deletado!" );
        }
    }
}
