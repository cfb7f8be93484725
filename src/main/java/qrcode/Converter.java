/*
 * Turns JPEG images into BMP files and makes QR code images from the lines of a text file. Each
 * JPEG is drawn onto a new opaque RGB image, written as BMP under a destination prefix, and the
 * source file is deleted once the write returns. ConverterJPEG does this for every matching entry
 * of a folder, and ConverterIndividualJpgToBmp does it for one file. ConverterFromTxtToBmpDestino
 * writes a QR JPEG for each line and then hands each file to ConverterIndividualJpgToBmp, so the
 * JPEGs it creates are removed again.
 */
package qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

public class Converter {

    /**
     * Converts each entry of diretorio whose name ends in "jpg" (case-sensitive, with no dot
     * required); diretorio must name an existing directory, because listFiles returns null
     * otherwise. destino is joined to the file name as plain text, so it must end with a path
     * separator.
     */
    public void ConverterJPEG(String diretorio, String destino) throws IOException {

        System.out.println(diretorio);
        System.out.println(destino);

        //Referencia o diretorio
        File file = new File(diretorio);
        //Lista todos os caminhos(diretorios e arquivos)
        File[] listaArquivos = file.listFiles();
        //Pega o tamanho total de listaArquivos

        int total = listaArquivos.length;
        //Faz um loop por todos os diretorios e arquivos

        for (int indice = 0; indice < total; indice++) {
            //Atribui a "arquivos" o endereço atual
            File arquivos = listaArquivos[indice];
            //Le o nome atual
            String sName = arquivos.getName();
            //Verifica se o nome termina com jpg
            boolean ehJpg = arquivos.getName().endsWith("jpg");
            //Se tiver faz a conversao
            if (ehJpg) {
                //Altera o .jpg por .bmp
                sName = sName.replaceAll("jpg", "bmp");
                // replaceAll changed every "jpg" in the name, not only the ending, so "jpg_01.jpg"
                // becomes "bmp_01.bmp".
                System.out.println(sName);
                //Inicia a conversao
                try {
                    //O primeiro parametro e o arquivo.jpg
                    BufferedImage bufferedImage = ImageIO.read(arquivos);
                    // ImageIO.read gives null for a file no reader decodes; it is reported as
                    // an I/O error, like an unreadable file.
                    if (bufferedImage == null) throw new IOException("imagem não reconhecida");
                    //Cria o novo arquivo.bmp

                    BufferedImage newBufferedImage = new BufferedImage(bufferedImage.getWidth(),
                            bufferedImage.getHeight(),
                            BufferedImage.TYPE_INT_RGB);
                    // Drawing the source onto a TYPE_INT_RGB canvas with a white background fills
                    // any transparent pixels with white, and the copy has no alpha channel.
                    Graphics2D graphics2d = newBufferedImage.createGraphics(); // create a
                    // graphics context
                    graphics2d.drawImage(bufferedImage, 0, 0, Color.WHITE, null);
                    // For example, destino "D:\BMP\" and source "A1.jpg" give "D:\BMP\A1.bmp".
                    ImageIO.write(newBufferedImage, "bmp", new File(destino + sName));
                    // The source is deleted only after the BMP write returns; an IOException jumps
                    // past this, so the JPEG stays in place.
                    if (arquivos.delete()) { // delete the file
                        System.out.println(arquivos.getName() + " foi deletado!");
                    }

                } catch (IOException erro) {
                    // Errors are reported for each file and the loop goes on with the next entry.
                    System.out.println("Verifique a Imagem:" + sName + " erro:" + erro);
                }

            }

        }

    }

    /**
     * Reads FILENAME as ISO-8859-1 and, for each line, writes a 300x300 QR JPEG named after the
     * whole line into destino, then converts that file to BMP in the same folder. The JPEG is
     * deleted by that conversion.
     */
    public void ConverterFromTxtToBmpDestino(String FILENAME, String destino) throws IOException {

        System.out.println("Arquivo:" + FILENAME);
        System.out.println("Destino:" + destino);

        String linha = "";

        try (BufferedReader myBuffer = new BufferedReader(new InputStreamReader(new FileInputStream(FILENAME), "ISO-8859-1"))) {
            while ((linha = myBuffer.readLine()) != null) {

                int size = 300;
                String nomeArquivo = linha + ".jpg";
                System.out.println(nomeArquivo);

                try {
                    FileOutputStream f = new FileOutputStream(destino + nomeArquivo);
                    // "GAB" is removed only from the encoded text, not from the file name: the
                    // line "GAB123" encodes "123" and is saved as "GAB123.jpg", which later
                    // becomes "GAB123.bmp".
                    ByteArrayOutputStream out = QRCode.from(linha.replace("GAB", "")).to(ImageType.JPG).withSize(size, size).stream();
                    f.write(out.toByteArray());
                    f.close();

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(QRCodeSwing.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(QRCodeSwing.class.getName()).log(Level.SEVERE, null, ex);
                }

                //Inicia a conversao
                ConverterIndividualJpgToBmp(destino + nomeArquivo, destino);

            }
            // Printed once, after the last line has been read.
            System.err.println("Fim");
        }
    }

    /**
     * Performs the same steps as one pass of the ConverterJPEG loop, but for a single named file
     * and without checking its extension.
     */
    public void ConverterIndividualJpgToBmp(String FILENAME, String destino) throws IOException {

        System.out.println("Arquivo:" + FILENAME);
        System.out.println("Destino:" + destino);

        //Referencia o arquivo
        File file = new File(FILENAME);
        //Le o nome atual
        String sName = file.getName();

        //Altera o .jpg por .bmp
        sName = sName.replaceAll("jpg", "bmp");
        System.out.println(sName);
        //Inicia a conversao
        try {
            //O primeiro parametro e o arquivo.jpg
            BufferedImage bufferedImage = ImageIO.read(file);
            if (bufferedImage == null) throw new IOException("imagem não reconhecida");
            //Cria o novo arquivo.bmp

            BufferedImage newBufferedImage = new BufferedImage(bufferedImage.getWidth(),
                    bufferedImage.getHeight(),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics2d = newBufferedImage.createGraphics(); // create a
            // graphics context
            graphics2d.drawImage(bufferedImage, 0, 0, Color.WHITE, null);
            // The BMP goes to destino plus the renamed file name, whatever folder FILENAME is in.
            ImageIO.write(newBufferedImage, "bmp", new File(destino + sName));
            // Deleting only after the write means a failed conversion leaves the JPEG on disk.
            if (file.delete()) { // delete the file
                System.out.println(file.getName() + " foi deletado!");
            }

        } catch (IOException erro) {
            System.out.println("Verifique a Imagem:" + sName + " erro:" + erro);
        }

    }
}
