/*
 * Asks a local HTTP service to produce a file for each input line and opens the returned path on
 * the desktop. boletimFicha loads the port and database name through loadParams and reads
 * "usuario;etapa" lines. For each line it builds a request URL, takes the response body from
 * getStringContent as a file path, and opens that file with the default desktop application.
 * Afterwards it tries to delete the input file.
 */
package alvevio;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BoletimFicha {
    
    /**
     * Set by loadParams and read when the URL is built; being static, they are shared by all
     * instances.
     */
    private static String porta;
    private static String db;
    int usuario;
    String etapa;
    String post;
    String filepath;
    
    /**
     * Each line must hold an integer user and a stage separated by ";". A non-integer first field
     * or a missing ";" throws out of the method before the file is deleted. Request and open
     * failures are only logged, and the loop moves on to the next line.
     */
    public void boletimFicha(String FILENAME) throws IOException {
        loadParams();
        try ( BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {                  
            String linha;
            while ((linha = myBuffer.readLine()) != null) {                    
                String campos[] = linha.split(";", -1);
                usuario = Integer.parseInt(campos[0]);
                etapa = campos[1];
      
                post = "http://127.0.0.1:"+porta+"/"+db+"/create_boletimpdfclasseController.php?action=newPdf&usuario="+usuario+"&etapa="+etapa;
                System.out.println("Acessando:" + post);
                try {
                    filepath = getStringContent(post);
                    
                    if (Desktop.isDesktopSupported()) {
                        try {
                            System.out.println("Abrindo o Arquivo:" + filepath);
                            // Waits two seconds before checking that the returned path exists.
                            Thread.sleep(2000);
                            File file = new File(filepath);
                            if (file.exists()) {
                                Desktop.getDesktop().open(file);
                            } else {
                                System.err.println("Arquivo não encontrato.");
                            }
                        } catch (IOException e) {
                            
                        }
                    }
                } catch (Exception ex) {
                    Logger.getLogger(BoletimFicha.class.getName()).log(Level.SEVERE, null, ex);
                }                
            }
        }
        File fileTxt = new File(FILENAME);
        if (fileTxt.delete()) {
            System.out.println(fileTxt.getName() + " foi deletado!");
        } 
    }
    /**
     * Returns the response body, decoded as UTF-8, up to the first empty line or the end of the
     * stream, with line breaks removed. For body lines "a", "b", "" and "c", the result is "ab".
     */
    public static String getStringContent(String uri) throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(uri);
        HttpResponse response = client.execute(request);
        InputStream ips = response.getEntity().getContent();
        BufferedReader buf = new BufferedReader(new InputStreamReader( ips,"UTF-8"));
        StringBuilder sb = new StringBuilder();
        while (true) {
            String s = buf.readLine();
            if (s == null || s.length() == 0) {
                break;
            }
            sb.append(s);
        }
        buf.close();
        ips.close();
        return sb.toString();
    }
    
    /**
     * Reads "db" and "porta" from alvevio.properties in the working directory. A missing file or
     * read error is ignored and leaves the previous values; a missing key sets that value to null.
     */
    public static void loadParams() {
        Properties prop = new Properties();
        InputStream input = null;
        try {
            String filename = "alvevio.properties";
            input = new FileInputStream(filename);    
            prop.load(input);
            db = prop.getProperty("db");
            porta = prop.getProperty("porta");
            System.out.println("Acessando na porta:"+porta);
        } catch (IOException e) {
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
