package alvevio;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Conexão com o segundo banco, lido por Exportar.exportarKeduDados; suas chaves
 * (host, user, key, db) ficam em computex.properties, ao lado de alvevio.properties.
 */
public class ConexaoMySQLComputex {

    public static Connection getConnection() throws SQLException {
        return ConexaoMySQLProperties.getConnection("computex.properties");
    }
}
