/*
 * Command-line tool that reads the text file named by the first argument, decoding it as
 * ISO-8859-1. For each line it writes a 300x300 PNG QR code of that line into the working
 * directory, named after the line.
 */
package qrcode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.exception.QRGenerationException;
import net.glxn.qrgen.image.ImageType;

public class QRCodeTxt {

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) throws IOException {

        // caminho do arquivo de texto
        String FILENAME = "";

        //Se vier algum parametro
        if (args.length > 0) {
            //Pega o caminho correto
            FILENAME = args[0];
            // With no argument, FILENAME stays "" and opening it throws, which ends main with that
            // exception.
            System.out.println("Caminho:" + args[0]);

        }

        // variavel que ira receber cada linha do texto (uma palavra)
        String linha = "";

        // abri o txt
        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            while ((linha = myBuffer.readLine()) != null) {

                int size = 300;
                // Lines are used as given, so the line "12 A" is saved as "12 A.png".
                String nomeArquivo = linha + ".png";
                System.out.println(nomeArquivo);

                try {
                    // A failed write, or an empty line that gives no QR code, is logged and the next
                    // line is still processed.
                    FileOutputStream f = new FileOutputStream(nomeArquivo);
                    ByteArrayOutputStream out = QRCode.from(linha).to(ImageType.PNG).withSize(size, size).stream();
                    f.write(out.toByteArray());
                    f.close();

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(QRCodeSwing.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException | QRGenerationException ex) {
                    Logger.getLogger(QRCodeSwing.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            System.err.println("Fim");
        }
    }

}
