package com.lf.view.tools.barcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code images (the encoding is zxing's).
 */
public class Code {

    /**
     * @return a size x size QR code of the content, or null when it cannot be encoded
     */
    public static Bitmap create2DCode(String content, int size) {
        return encode(content, size, ErrorCorrectionLevel.M);
    }

    /**
     * A QR code with the logo, logoSize x logoSize, in its centre.
     */
    public static Bitmap create2DCode(String content, Bitmap logo, int size, int logoSize) {
        // The logo hides the centre modules: the highest error correction still reads them.
        Bitmap code = encode(content, size, ErrorCorrectionLevel.H);
        if (code == null || logo == null) {
            return code;
        }
        Canvas canvas = new Canvas(code);
        int left = (size - logoSize) / 2;
        int top = (size - logoSize) / 2;
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        return code;
    }

    private static Bitmap encode(String content, int size, ErrorCorrectionLevel level) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
