/*
 * Writes a QR JPEG for each regpag row with a non-empty imagem_pix, into a PIX folder derived from
 * caminho_bitmaps. The image encodes the pix column and is named after id_cobranca. No BMP
 * conversion follows, and the number of rows handled is printed at the end.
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

public class RegPAgQRcode {

    public void criaRegPagQRcode() throws IOException {

        int atualizados = 0;
        String sImagem = "";
        String sNome = "";
        String sHtdoc = "";

        int size = 300;

        // inicia a conexao ao banco de dados
        try (Connection con = ConexaoMySQLProperties.getConnection()) {

            // inicia o statement
            Statement stm = con.createStatement();

            String qMonitmen = "SELECT `pasta_leitura`, `pasta_gravacao`, `caminho_bitmaps` FROM `monitmen` WHERE 1";
            ResultSet res = stm.executeQuery(qMonitmen);
            if (res.next()) {
                // For example, "C:\APP\FOTOS\" becomes "C:\APP\PIX\"; only the first monitmen row
                // is used.
                sHtdoc = res.getString("caminho_bitmaps").toUpperCase().replace("FOTOS\\", "PIX\\");
                //Exclui as quebras de linha
                sHtdoc = sHtdoc.replaceAll("(\\r|\\n)", "");
                new java.io.File(sHtdoc).mkdirs();
            }

            // Rows are filtered on imagem_pix, but the text encoded comes from pix.
            String cmd = "SELECT `id_cobranca`, `pix`, `imagem_pix` FROM `regpag` WHERE `imagem_pix` <> ''";
            res = stm.executeQuery(cmd);
            // enquanto foi realizado algum exito a partir do comando
            while (res.next()) {
                // pega o nome da imagem
                sNome = res.getString("id_cobranca");
                sImagem = res.getString("pix");

                // id_cobranca "77" gives sHtdoc + "77.jpg"; if two rows share an id, the later row
                // overwrites the file.
                String nomeArquivo = sHtdoc + sNome + ".jpg";
                System.out.println(nomeArquivo);

                try {
                    FileOutputStream f = new FileOutputStream(nomeArquivo);
                    // The stored pix text is encoded unchanged as a 300x300 JPEG.
                    ByteArrayOutputStream out = QRCode.from(sImagem).to(ImageType.JPG).withSize(size, size).stream();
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

    }

}
