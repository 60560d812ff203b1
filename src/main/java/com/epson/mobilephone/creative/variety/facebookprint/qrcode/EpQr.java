package com.epson.mobilephone.creative.variety.facebookprint.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code image for the Facebook print frames (photo or album link), made with ZXing.
 */
public class EpQr {

    /** Quiet zone around the code, in modules. */
    private static final int QR_MARGIN = 1;

    public EpQr() {
    }

    /**
     * Encodes contents as a QR code and draws it with every module cellSize pixels square, in
     * color on white. For example a 25-module code with a margin of 1 and cellSize 20 gives a
     * 540 x 540 bitmap.
     */
    public Bitmap makeQRImageByZXing(String contents, double cellSize, int color) throws WriterException {
        // Null or empty contents are rejected rather than encoded.
        if (contents == null || contents.length() == 0) {
            throw new WriterException("no contents");
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Links are encoded as UTF-8 bytes, with error correction level M.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, QR_MARGIN);
        // Width and height 0 give one pixel per module.
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, 0, 0, hints);

        // Each module's pixel size is rounded and never below 1. For example 0.4 gives 1 and 2.5
        // gives 3.
        int cell = Math.max(1, (int) Math.round(cellSize));
        int modules = matrix.getWidth();
        int side = modules * cell;
        int[] pixels = new int[side * side];
        for (int y = 0; y < side; y++) {
            // Integer division maps each pixel back to its module. For example with cell 20, pixel
            // 45 lies in module 2.
            int my = y / cell;
            int row = y * side;
            for (int x = 0; x < side; x++) {
                // Unset modules, including the one-module margin, are white.
                pixels[row + x] = matrix.get(x / cell, my) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        return bitmap;
    }
}
