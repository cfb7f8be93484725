/*
 * Executes one SQL string passed by the caller on a fresh connection from ConexaoMySQLProperties.
 * An error while preparing or running the statement is printed to standard error. A failure to
 * open the connection is not caught here and reaches the caller.
 */
package alvevio;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ExecutaQuery {
        public void executarComando(String query) throws IOException, SQLException {
         
            try (Connection con = ConexaoMySQLProperties.getConnection()) {
                
                                  try (PreparedStatement pstmt = con.prepareStatement(query)) {
                                      pstmt.execute();
                                      pstmt.close(); 
                                  }catch (SQLException e) {
                                      System.err.println(e);
                   }
                 
                  con.close();   
                 }
      
    }
}
