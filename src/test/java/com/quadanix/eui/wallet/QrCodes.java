package com.quadanix.eui.wallet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/** QR codes for the wallet tests: the one a screen shows, and one held up to the camera. */
final class QrCodes {

    private QrCodes() {
    }

    /** The text of the QR code on the screen: the part of the window's picture where the view stands. */
    static String readScreen(ImageView view) throws Exception {
        View window = view.getRootView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return decode(Bitmap.createBitmap(picture, at[0], at[1], view.getWidth(), view.getHeight()));
    }

    /** A code alone on a plain ground, as a scanner sees it held up to the screen. */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * A camera preview frame (NV21, width × height as the camera gives it, landscape) in which the
     * QR code of the text lies inside the given area of the upright picture that the screen shows.
     */
    static byte[] frame(String text, int width, int height, int left, int top, int side) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        // The upright picture is height wide and width high; its pixel (u, v) is the camera's
        // (v, height - 1 - u), the quarter turn that CameraScanAty undoes.
        for (int v = 0; v < width; v++) {
            for (int u = 0; u < height; u++) {
                boolean dark = u >= left && u < left + side && v >= top && v < top + side && code.get(u - left, v - top);
                frame[v + (height - 1 - u) * width] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }
}
