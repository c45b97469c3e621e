/*
 * Renders text as a QR code image of w by h pixels, using ZXing's QRCodeWriter and converting the
 * bit matrix into a BufferedImage.
 */
package pw.cyvinia.project.framework.image;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成
 */
public class QrcodeGenerator {

    public BufferedImage generate(String text, int w, int h) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text such as Chinese be encoded. A margin of 1 keeps the quiet zone
        // around the code to one module.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        // If ZXing cannot encode the text, it throws WriterException to the caller.
        return MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints));
    }
}
