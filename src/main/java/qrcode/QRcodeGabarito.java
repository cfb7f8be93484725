/*
 * Makes a QR JPEG for each student matricula in the QR folder derived from monitmen, then converts
 * the JPEGs in that folder to BMP. The BMPs are written to a folder derived from caminho_bitmaps,
 * and each JPEG is deleted after its conversion. The matricula is encoded as is, while the file
 * name gets a "GAB" prefix.
 */
package qrcode;

import alvevio.ConexaoMySQLProperties;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

public class QRcodeGabarito {

    public void criaQRcodeGabarito() throws IOException {

        int atualizados = 0;
        String sTexto = "";
        String sHtdoc = "";
        String sDestino = "";
        int size = 300;

        // inicia a conexao ao banco de dados
        try (Connection con = ConexaoMySQLProperties.getConnection()) {

            // inicia o statement
            Statement stm = con.createStatement();

            String qMonitmen = "SELECT pasta_leitura, caminho_bitmaps FROM monitmen WHERE 1";
            ResultSet res = stm.executeQuery(qMonitmen);
            if (res.next()) {
                sHtdoc = res.getString("pasta_leitura").toUpperCase().replace("TRANSF\\",
                        "IMAGENS\\QRCODE\\");
                // For example, "C:\app\fotos\" becomes "C:\APP\"; the replace runs on the
                // upper-cased path, so it matches any casing.
                sDestino = res.getString("caminho_bitmaps").toUpperCase().replace("FOTOS\\", "");
                new java.io.File(sHtdoc).mkdirs();
                new java.io.File(sDestino).mkdirs();
            }

            String cmd = "SELECT `matricula` FROM `alunos`";
            res = stm.executeQuery(cmd);
            // enquanto foi realizado algum exito a partir do comando
            while (res.next()) {
                // pega o nome da imagem
                sTexto = res.getString("matricula");
                // The matricula "123" gives sHtdoc + "GAB123.jpg", and after conversion sDestino +
                // "GAB123.bmp".
                String nomeArquivo = sHtdoc + "GAB" + sTexto + ".jpg";
                System.out.println(nomeArquivo);

                try {
                    FileOutputStream f = new FileOutputStream(nomeArquivo);
                    // Only the matricula is encoded; "GAB" appears in the file name alone.
                    ByteArrayOutputStream out = QRCode.from(sTexto).to(ImageType.JPG).withSize(size, size).stream();
                    f.write(out.toByteArray());
                    f.close();

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(QRCodeSwing.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(QRCodeSwing.class.getName()).log(Level.SEVERE, null, ex);
                }
                // adiciona 1 ao acumulador de atualizados
                atualizados++;

            }
            // fecha a conexao com o banco de dados
            con.close();
        } catch (SQLException ex) {
            // mostra as falhas que tiveram na conexao
            ex.printStackTrace();
        }

        System.out.print("QRCode(s) Processado(s):" + atualizados);

        // This step runs even after an SQLException, and it handles every *jpg file in sHtdoc, not
        // just the ones written above.
        Converter converter = new Converter();
        converter.ConverterJPEG(sHtdoc, sDestino);

    }

}
