package com.quadanix.eui.vision;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures a test shows the camera stand-ins: a residence card's front (its text), its back (the
 * serial and ARC number as CODE_39 barcodes), a QR or CODE_39 code, a face. Card pictures are
 * written as the sensor sees them, a quarter turn anticlockwise, since the app turns frames
 * clockwise.
 */
final class CardImages {

    /** The front: each line of text printed down the card, as the text-recognition stand-in lays them out. */
    static Bitmap front(String text) {
        Bitmap card = card(800, 480, Color.rgb(228, 236, 246));
        Canvas canvas = new Canvas(card);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 30, 60));
        String[] lines = text.trim().split("\n");
        int lineHeight = Math.min(480 / (lines.length + 1), 48);
        paint.setTextSize(lineHeight * 0.6f);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i].trim(), 40, lineHeight * (i + 1), paint);
        }
        // the holder's photo
        paint.setColor(Color.rgb(150, 120, 100));
        canvas.drawRect(600, 80, 760, 300, paint);
        return card;
    }

    /** The back: the serial's barcode above, the ARC number's below. */
    static Bitmap back(String serial, String arc) {
        Bitmap card = card(960, 600, Color.rgb(236, 240, 236));
        Canvas canvas = new Canvas(card);
        canvas.drawBitmap(code(serial, BarcodeFormat.CODE_39, 300, 60), 120, 160, null);
        canvas.drawBitmap(code(arc, BarcodeFormat.CODE_39, 400, 60), 120, 340, null);
        return card;
    }

    /** A plain face: skin-coloured oval, two dark eyes, a mouth, on a grey wall. */
    static Bitmap face(int skin) {
        Bitmap photo = card(480, 640, Color.rgb(200, 205, 210));
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(skin);
        canvas.drawOval(new RectF(140, 180, 340, 440), paint);
        paint.setColor(Color.rgb(30, 20, 20));
        canvas.drawCircle(200, 280, 14, paint);
        canvas.drawCircle(280, 280, 14, paint);
        canvas.drawRect(205, 370, 275, 382, paint);
        return photo;
    }

    /** A code drawn by zxing, black on white with a quiet zone. */
    static Bitmap code(String value, BarcodeFormat format, int width, int height) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(value, format, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The picture as the sensor sees it: a quarter turn anticlockwise. */
    static Bitmap sensor(Bitmap upright) {
        Bitmap turned = Bitmap.createBitmap(upright.getHeight(), upright.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(turned);
        canvas.translate(0, upright.getWidth());
        canvas.rotate(-90);
        canvas.drawBitmap(upright, 0, 0, null);
        return turned;
    }

    /** The picture as the front camera's sensor sees it: a quarter turn clockwise (the app turns it back by 270 degrees). */
    static Bitmap frontSensor(Bitmap upright) {
        Bitmap turned = Bitmap.createBitmap(upright.getHeight(), upright.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(turned);
        canvas.translate(upright.getHeight(), 0);
        canvas.rotate(90);
        canvas.drawBitmap(upright, 0, 0, null);
        return turned;
    }

    static File png(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static byte[] jpeg(Bitmap bitmap) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static Bitmap card(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        return bitmap;
    }
}
