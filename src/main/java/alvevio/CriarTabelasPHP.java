/*
 * Asks a local web server to run a table-creation script. loadParams reads settings from
 * alvevio.properties in the working directory into static fields. criarPHP then posts an empty
 * request to criarTabelas.php, under the db path, on the loopback address at port porta.
 */
package alvevio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.HttpClientBuilder;

public class CriarTabelasPHP {
    private static String host;
    private static String user;
    private static String key;
    private static String db;
    private static String porta;

    public void criarPHP() {
        loadParams();
        HttpPost request = new HttpPost("http://127.0.0.1:" + porta + "/" + db + "/criarTabelas.php");
        HttpClient client = HttpClientBuilder.create().build();
        try {
            // The response is neither read nor checked; only I/O errors are reported.
            client.execute(request);
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    /**
     * A missing or unreadable properties file is ignored without any message. The static fields
     * keep their previous values, which are null on first use, and the URL then contains "null".
     */
    public static void loadParams() {
        Properties prop = new Properties();
        InputStream input = null;
        try {
            input = new FileInputStream("alvevio.properties");
            prop.load(input);
            host = prop.getProperty("host");
            user = prop.getProperty("user");
            key = prop.getProperty("key");
            db = prop.getProperty("db");
            porta = prop.getProperty("porta");

            System.out.println("CriarTabelasPHP");

        } catch (IOException ex) {

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {

                }
            }
        }
    }
}
