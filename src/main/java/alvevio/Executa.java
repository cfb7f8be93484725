/*
 * Runs SQL commands read from a text file, one per line, against the MySQL connection from
 * ConexaoMySQLProperties. Only the text before the first "},{" separator is used as the statement.
 * The command file is deleted afterwards unless opening the connection failed.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class Executa {
    
    private String query;

    /**
     * Each statement runs on its own. A failing statement is printed to standard error, and the
     * next line still runs.
     */
    public void executarComando(String FILENAME) throws IOException {
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))
 ){
                          try (Connection con = ConexaoMySQLProperties.getConnection()) {
                    String linha;
                    while ((linha = myBuffer.readLine()) !=null){   
                        try {
                         String campos[] = linha.split(Pattern.quote("},{"), -1);
                        query = campos[0];                  
                        } catch (ArrayIndexOutOfBoundsException exception) {
                           System.out.println(exception);
                        }                        
                
                                  // The statement text goes straight to prepareStatement with no
                                  // parameters bound, so each line must hold a complete SQL
                                  // command.
                                  try (PreparedStatement pstmt = con.prepareStatement(query)) {
                                      pstmt.execute();
                                      pstmt.close(); 
                                  }catch (SQLException e) {
                                      System.err.println(e);
                   }
                  }
                  con.close();   
                 }
                          catch (SQLException e) {
                              System.err.println(e);
                              return;
                          }
                } catch (IOException ex) {
                System.out.println(ex);
        }

                File fileTxt = new File(FILENAME);

		if (fileTxt.delete()) {
			System.out.println(fileTxt.getName() + " foi deletado!");
		}
                
                System.out.println("Registro(s) Executado(s)");
    }
}
