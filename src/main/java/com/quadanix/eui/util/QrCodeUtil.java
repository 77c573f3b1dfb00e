package com.quadanix.eui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtil {

    /**
     * Overwritten from the size on every call, so concurrent calls share this value.
     */
    private static int logoSize = 50;

    public static Bitmap generateQrCode(String content, int qrCodeSize, Bitmap logoBitmap) {
        int margin = 1;
        try {
            // For a 500 px code, logoSize is 50 and the logo fills the 99 × 99 pixels lying
            // strictly within 50 of the center.
            logoSize = qrCodeSize / 10;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the code readable even though the logo covers the center modules.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, hints);
            // logoBitmap must be non-null. It is first stretched to the code size, then scaled
            // below to a square of 2 × logoSize.
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, qrCodeSize, qrCodeSize, false);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int centerX = width / 2;
            int centerY = height / 2;
            Matrix scaleMatrix = new Matrix();
            float scaleX = (logoSize * 2) / (float) scaledLogo.getWidth();
            float scaleY = (logoSize * 2) / (float) scaledLogo.getHeight();
            scaleMatrix.setScale(scaleX, scaleY);
            Bitmap scaledLogoFinal = Bitmap.createBitmap(scaledLogo, 0, 0,
                    scaledLogo.getWidth(), scaledLogo.getHeight(), scaleMatrix, false);
            int[] pixels = new int[qrCodeSize * qrCodeSize];
            for (int y = 0; y < qrCodeSize; y++) {
                for (int x = 0; x < qrCodeSize; x++) {
                    if (x > centerX - logoSize && x < centerX + logoSize && y > centerY - logoSize && y < centerY + logoSize) {
                        pixels[y * width + x] = scaledLogoFinal.getPixel(x - centerX + logoSize, y - centerY + logoSize);
                    } else if (bitMatrix.get(x, y)) {
                        pixels[y * qrCodeSize + x] = 0xff000000;
                    } else {
                        pixels[y * qrCodeSize + x] = 0xffffffff;
                    }
                }
            }
            Bitmap resultBitmap = Bitmap.createBitmap(qrCodeSize, qrCodeSize, Bitmap.Config.ARGB_8888);
            resultBitmap.setPixels(pixels, 0, qrCodeSize, 0, 0, qrCodeSize, qrCodeSize);
            return resultBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Returns null when encoding fails, for example when the content is too long for level
            // H.
            return null;
        }
    }
}
