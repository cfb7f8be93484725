/*
 * Runs the QR code jobs of Gestor, QRCodeTxt and the image converters, then checks the written
 * files by decoding them with ZXing or reading their format through ImageIO. Before each test
 * monitmen is reset to one row of three folders under qr/, which the assertions look up as
 * QR/TRANSF and QR/FOTOS. Converter tests build their inputs under conv/ in the working folder.
 */
package qrcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alvevio.ConexaoMySQLProperties;
import alvevio.Gestor;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Os jobs de QR code, com as pastas de monitmen relativas à pasta de trabalho, e os conversores. */
class QRCodeTest {

    /**
     * Returns the text of the barcode ZXing finds in the image; if none is found, decode throws
     * NotFoundException and the test fails.
     */
    private static String le(File imagem) throws Exception {
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new BufferedImageLuminanceSource(ImageIO.read(imagem))))).getText();
    }

    /**
     * Returns the lower-cased format of the first ImageIO reader that accepts the bytes, so it
     * checks content, not the extension; next() throws if no reader matches.
     */
    private static String formato(File imagem) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(imagem)) {
            ImageReader leitor = ImageIO.getImageReaders(in).next();
            return leitor.getFormatName().toLowerCase();
        }
    }

    private static void executa(String... sql) throws Exception {
        try (Connection con = ConexaoMySQLProperties.getConnection(); Statement stm = con.createStatement()) {
            for (String comando : sql) {
                stm.execute(comando);
            }
        }
    }

    /**
     * Creates the folder if needed and writes a 300x300 JPEG QR code of texto as nome, used as
     * converter input.
     */
    private static File jpg(File pasta, String nome, String texto) throws Exception {
        pasta.mkdirs();
        File f = new File(pasta, nome);
        Files.write(f.toPath(), QRCode.from(texto).to(ImageType.JPG).withSize(300, 300).stream().toByteArray());
        return f;
    }

    @BeforeEach
    void monitmen() throws Exception {
        executa("delete from monitmen", "insert into monitmen values ('qr/transf/', 'qr/fotos/', 'qr/grava/')");
    }

    @Test
    void criaMasAcessQRcodeGravaSoAsMascarasValidas() throws Exception {
        // Of the three masks, VENCIDA has a past data_validade and the third is empty; only MASC1
        // may produce a PNG, named after the mask.
        executa("delete from masacess", "insert into masacess (matricula, mascara, data_validade) values (1, 'MASC1', '2099-01-01'), (2, 'VENCIDA', '2000-01-01'), (3, '', '2099-01-01')");
        Gestor.main(new String[]{"criaMasAcessQRcode"});
        assertEquals("MASC1", le(new File("QR/TRANSF/MASC1.png")));
        assertFalse(new File("QR/TRANSF/VENCIDA.png").exists());
        assertFalse(new File("QR/TRANSF/.png").exists());
    }

    @Test
    void criaQRcodeGabaritoEMatriculaGravamBmpDaMatricula() throws Exception {
        executa("delete from alunos", "insert into alunos values ('901', 1)");
        Gestor.main(new String[]{"criaQRcodeGabarito"});
        Gestor.main(new String[]{"criaQRcodeMatricula"});
        assertEquals("901", le(new File("QR/FOTOS/GAB901.bmp")));
        assertEquals("901", le(new File("QR/FOTOS/QR901.bmp")));
        // Both jobs write BMPs for aluno 901 in the fotos folder, prefixed GAB and QR and encoding
        // "901", and no JPEG may be left in transf.
        assertFalse(new File("QR/TRANSF/QR901.jpg").exists());
    }

    @Test
    void criaRegPagQRcodeGravaOPixDaCobranca() throws Exception {
        executa("delete from regpag where id_cobranca = 'QRP1'", "insert into regpag (id_cobranca, pix, imagem_pix) values ('QRP1', '00020126pix', 'QRP1.jpg')");
        Gestor.main(new String[]{"criaRegPagQRcode"});
        // The file name comes from imagem_pix and the encoded text from the pix column.
        assertEquals("00020126pix", le(new File("QR/FOTOS/QRP1.jpg")));
    }

    @Test
    void qrCodeTxtGravaUmPngPorLinhaEPulaALinhaVazia() throws Exception {
        File texto = File.createTempFile("linhas", ".txt");
        Files.writeString(texto.toPath(), "linha um\n\nlinha dois\n");
        QRCodeTxt.main(new String[]{texto.getPath()});
        // The blank middle line gives no file; every other line becomes "<line>.png" in the
        // working folder.
        assertEquals("linha um", le(new File("linha um.png")));
        assertEquals("linha dois", le(new File("linha dois.png")));
    }

    @Test
    void converterJPEGConverteAPastaPeloGestor() throws Exception {
        File origem = new File("conv/jpeg");
        File jpg = jpg(origem, "C1.jpg", "c1");
        File ruim = new File(origem, "RUIM.jpg");
        Files.writeString(ruim.toPath(), "não é imagem");
        new File("conv/bmp").mkdirs();
        // The good JPEG must become a BMP and be deleted, while the text file named RUIM.jpg
        // cannot be read and stays.
        Gestor.main(new String[]{"ConverterJPEG", "conv/jpeg/", "conv/bmp/", ""});
        assertEquals("bmp", formato(new File("conv/bmp/C1.bmp")));
        assertFalse(jpg.exists());
        assertTrue(ruim.exists());
    }

    @Test
    void converterFromTxtToBmpDestinoTiraGABDoTexto() throws Exception {
        File destino = new File("conv/txt");
        destino.mkdirs();
        File texto = File.createTempFile("gab", ".txt");
        Files.writeString(texto.toPath(), "GAB55\n");
        Gestor.main(new String[]{"ConverterFromTxtToBmpDestino", texto.getPath(), "conv/txt/", ""});
        File bmp = new File(destino, "GAB55.bmp");
        assertEquals("bmp", formato(bmp));
        // The text GAB55 names the file GAB55.bmp while the code reads 55, so GAB is dropped from
        // the encoded content.
        assertEquals("55", le(bmp));
        assertFalse(new File(destino, "GAB55.jpg").exists());
    }

    @Test
    void converterIndividualJpgToBmpConverteEIgnoraImagemQueFalta() throws Exception {
        jpg(new File("conv/um"), "U1.jpg", "u1");
        Gestor.main(new String[]{"ConverterIndividualJpgToBmp", "conv/um/U1.jpg", "conv/um/", ""});
        assertEquals("bmp", formato(new File("conv/um/U1.bmp")));
        // A missing source yields no BMP, a non-image .jpg stays, and U1.bmp from the first run
        // survives the two failing runs.
        Gestor.main(new String[]{"ConverterIndividualJpgToBmp", "conv/um/FALTA.jpg", "conv/um/", ""});
        assertFalse(new File("conv/um/FALTA.bmp").exists());
        Files.writeString(Path.of("conv/um/RUIM.jpg"), "não é imagem");
        Gestor.main(new String[]{"ConverterIndividualJpgToBmp", "conv/um/RUIM.jpg", "conv/um/", ""});
        assertTrue(new File("conv/um/RUIM.jpg").exists());
        assertTrue(new File("conv/um/U1.bmp").exists());
    }
}
