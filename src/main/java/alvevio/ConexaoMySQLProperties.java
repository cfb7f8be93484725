/*
 * Builds a MariaDB JDBC URL from the host and db keys of a properties file in the working
 * directory and logs in with its user and key. executaFile runs a SQL script over the default
 * connection, one semicolon-ended statement at a time.
 */
package alvevio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Abre a conexão com o banco descrito em alvevio.properties (pasta de trabalho):
 * host, user, key e db. A chave porta é a do servidor web local, não a do banco.
 */
public class ConexaoMySQLProperties {

    public static Connection getConnection() throws SQLException {
        return getConnection("alvevio.properties");
    }

    /**
     * Package-private so ConexaoMySQLComputex can name its own file. An unreadable file becomes
     * SQLException with the IOException as cause, and an absent key is concatenated as the text
     * null.
     */
    static Connection getConnection(String arquivo) throws SQLException {
        Properties prop = new Properties();
        try (InputStream input = new FileInputStream(arquivo)) {
            prop.load(input);
        } catch (IOException ex) {
            throw new SQLException("Sem configuração: " + arquivo, ex);
        }
        // allowMultiQueries lets a single execute carry several statements.
        String url = "jdbc:mariadb://" + prop.getProperty("host") + "/" + prop.getProperty("db") + "?allowMultiQueries=true&useBulkStmts=false";
        return DriverManager.getConnection(url, prop.getProperty("user"), prop.getProperty("key"));
    }

    /** Executa cada comando (terminado em ';') do script SQL do caminho dado. */
    public static void executaFile(String path) throws SQLException, IOException {
        // The script is decoded as ISO-8859-1 whatever the platform charset is.
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
                Connection con = getConnection()) {
            Statement stm = con.createStatement();
            StringBuilder comando = new StringBuilder();
            String linha;
            while ((linha = myBuffer.readLine()) != null) {
                // Blank lines and lines starting with -- are skipped only before a statement
                // starts; inside a statement they are kept in the text sent.
                if (comando.length() == 0 && (linha.trim().isEmpty() || linha.trim().startsWith("--"))) {
                    continue;
                }
                comando.append(linha).append('\n');
                // A ';' ends a statement only when it closes a trimmed line, so a line like "a; b"
                // keeps accumulating until some later line ends in ';'.
                if (linha.trim().endsWith(";")) {
                    stm.execute(comando.toString());
                    comando.setLength(0);
                }
            }
            // Text left over without a closing ';' still runs as a final statement.
            if (comando.toString().trim().length() > 0) {
                stm.execute(comando.toString());
            }
        }
    }
}
