/*
 * Drops the ALUNOSWS and COLALUNO tables over one connection. Both drops share one try block, so a
 * failure on the first, such as a missing table, skips the second. Any exception is printed, never
 * thrown.
 */
package alvevio;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class CriarTabelas_Criar {

    public void criar() throws IOException, SQLException {
        System.out.println("criarTabelas");    
        try (Connection con = ConexaoMySQLProperties.getConnection();) {            
            System.out.println("Aguarde...");
            con.createStatement().executeUpdate("DROP TABLE ALUNOSWS");
            con.createStatement().executeUpdate("DROP TABLE COLALUNO");
            con.close();

        } catch (Exception e) {
            System.out.println("alvevio.criarTabelas.criar()" + e);
        }
    }
}
