/*
 * Holds a batch runner that executes one prepared statement as a single batch inside a manual
 * transaction; main does nothing.
 */
package alvevio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Executar {
    public static void main(String[] args){   
        
    }

    public void executaBatch() throws SQLException {
         
        String sql = "";

          try (Connection con = ConexaoMySQLProperties.getConnection()) {
              // With auto-commit off, the batch takes effect only at the commit call below. If
              // executeBatch throws, commit is skipped and the SQL error code is printed.
              con.setAutoCommit(false);
              try (PreparedStatement pstmt = con.prepareStatement(sql)) {
                    pstmt.clearBatch();
                    pstmt.addBatch();
                    pstmt.executeBatch();
                    pstmt.close();
                    con.commit();
                    con.close();
                  System.out.println("SQL " + sql + " executado com sucesso.");
              } catch (SQLException e) {
                  e.printStackTrace();
              System.out.println(e.getErrorCode());
              } catch (Exception e) {
                  e.printStackTrace();
              }
          }
       }
}
