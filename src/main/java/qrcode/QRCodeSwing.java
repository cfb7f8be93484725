package qrcode;

/** Nome de classe usado pelos geradores de QR code para o seu Logger. */
public class QRCodeSwing {
}
