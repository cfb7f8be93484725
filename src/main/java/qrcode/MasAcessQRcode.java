/*
 * Makes a PNG QR code for each mask still valid today. The output folder comes from the first
 * monitmen row, and each file is named after the mask text it encodes. A running count of the rows
 * handled is printed at the end.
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
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

public class MasAcessQRcode {

    public void criaMasAcessQRcode() throws IOException {

        int atualizados = 0;
        String sTexto = "";
        String sHtdoc = "";

        int size = 300;

        LocalDate todaysDate = LocalDate.now();
        // inicia a conexao ao banco de dados
        try (Connection con = ConexaoMySQLProperties.getConnection()) {

            // inicia o statement
            Statement stm = con.createStatement();

            // Only the first row is used; if the table is empty, sHtdoc stays "" and the files
            // land in the working directory.
            String qMonitmen = "SELECT pasta_leitura, caminho_bitmaps FROM monitmen WHERE 1";
            ResultSet res = stm.executeQuery(qMonitmen);
            if (res.next()) {
                // For example, "c:\app\transf\" becomes "C:\APP\IMAGENS\QRCODE\", because the path
                // is upper-cased before the replace.
                sHtdoc = res.getString("pasta_leitura").toUpperCase().replace("TRANSF\\",
                        "IMAGENS\\QRCODE\\");
                new java.io.File(sHtdoc).mkdirs();
            }

            // LocalDate prints as yyyy-MM-dd, so masks expiring today are still included.
            String cmd = "SELECT `mascara` FROM `masacess` WHERE data_validade >= '" + todaysDate + "' AND mascara <> ''";
            res = stm.executeQuery(cmd);
            // enquanto foi realizado algum exito a partir do comando
            while (res.next()) {
                // pega o nome da imagem
                sTexto = res.getString("mascara");
                // The mask is both the encoded text and the file name, so "ABC" yields sHtdoc +
                // "ABC.png".
                String nomeArquivo = sHtdoc + sTexto + ".png";
                System.out.println(nomeArquivo);

                try {
                    FileOutputStream f = new FileOutputStream(nomeArquivo);
                    ByteArrayOutputStream out = QRCode.from(sTexto).to(ImageType.PNG).withSize(size, size).stream();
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

        // The count includes rows whose file write failed, and an SQLException stops the loop
        // early.
        System.out.println("QRCode(s) Processado(s):" + atualizados);

    }

}
