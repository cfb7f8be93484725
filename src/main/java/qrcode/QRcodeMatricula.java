/*
 * Makes a QR JPEG for each student matricula in the folder derived from monitmen, with a "QR"
 * prefix on the file name. It then passes that folder to Converter, which writes BMPs under the
 * caminho_bitmaps-derived prefix and deletes the JPEGs. The steps match the GAB variant except for
 * that prefix.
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

public class QRcodeMatricula {

    public void criaQRcodeMatricula() throws IOException {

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
                // Removing "FOTOS\" from the upper-cased path leaves its parent folder, for
                // example "C:\APP\FOTOS\" becomes "C:\APP\".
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
                // The matricula "123" gives sHtdoc + "QR123.jpg", while the encoded text is just
                // "123".
                String nomeArquivo = sHtdoc + "QR" + sTexto + ".jpg";
                System.out.println(nomeArquivo);

                try {
                    FileOutputStream f = new FileOutputStream(nomeArquivo);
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

        // ConverterJPEG picks up every file in sHtdoc ending in "jpg", including files from other
        // runs, and deletes each one after converting it.
        Converter converter = new Converter();
        converter.ConverterJPEG(sHtdoc, sDestino);

    }

}
