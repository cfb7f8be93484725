/*
 * Command-line entry point that runs a fixed SQL script file through
 * ConexaoMySQLProperties.executaFile and prints "Fim" once that call returns.
 */
package alvevio;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class ExecutaMysql {

    public static void main(String[] args) throws SQLException, IOException {
        
           try (Connection con = ConexaoMySQLProperties.getConnection()) {
      
      ConexaoMySQLProperties.executaFile("C:\\VisualSGE\\V2\\Data\\vtbnotas.sql");
      con.close();
      System.out.println("Fim");
       }
    }
}
