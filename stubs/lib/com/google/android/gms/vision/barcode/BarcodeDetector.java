// Stand-in for Mobile Vision's BarcodeDetector (runs inside Google Play services, not here): decodes with ZXing instead.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Looks for every barcode in the frame's luminance, turned upright by the frame's rotation, and
 * also a quarter turn further (ZXing reads 1D codes along rows only; the real detector finds them
 * at any angle). Corner points are in the upright frame. ZXing gives only the scan line of a 1D
 * code, so its box is that line widened to a fifth of the code's length.
 */
public class BarcodeDetector {
    private static final int[] FORMAT_BITS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096};
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> wanted = new ArrayList<>();
        for (int i = 0; i < FORMAT_BITS.length; i++) {
            if (formats == 0 || (formats & FORMAT_BITS[i]) != 0) {
                wanted.add(ZXING_FORMATS[i]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, wanted);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public SparseArray<Barcode> detect(Frame frame) {
        Frame.Metadata metadata = frame.getMetadata();
        ByteBuffer buffer = frame.getGrayscaleImageData();
        byte[] luminance = new byte[metadata.getWidth() * metadata.getHeight()];
        ByteBuffer view = buffer.duplicate();
        view.rewind();
        view.get(luminance);
        int width = metadata.getWidth();
        int height = metadata.getHeight();
        for (int turn = 0; turn < (metadata.getRotation() & 3); turn++) {
            luminance = rotateClockwise(luminance, width, height);
            int swap = width;
            width = height;
            height = swap;
        }

        SparseArray<Barcode> found = new SparseArray<>();
        List<String> seen = new ArrayList<>();
        for (Result result : decode(luminance, width, height)) {
            add(found, seen, result, corners(result.getResultPoints()));
        }
        byte[] turned = rotateClockwise(luminance, width, height);
        for (Result result : decode(turned, height, width)) {
            // A point (x', y') of the turned image is (y', height - 1 - x') upright.
            ResultPoint[] points = result.getResultPoints();
            ResultPoint[] upright = new ResultPoint[points.length];
            for (int i = 0; i < points.length; i++) {
                upright[i] = new ResultPoint(points[i].getY(), height - 1 - points[i].getX());
            }
            add(found, seen, result, corners(upright));
        }
        return found;
    }

    private Result[] decode(byte[] luminance, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return new GenericMultipleBarcodeReader(reader).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return new Result[0];
        }
    }

    private static void add(SparseArray<Barcode> found, List<String> seen, Result result, Point[] corners) {
        String key = result.getBarcodeFormat() + ":" + result.getText();
        if (seen.contains(key)) {
            return;
        }
        seen.add(key);
        Barcode barcode = new Barcode();
        barcode.rawValue = result.getText();
        barcode.cornerPoints = corners;
        found.append(found.size(), barcode);
    }

    /** Box around the points: the axis-aligned bounds, or for a 1D scan line a band a fifth as tall as long. */
    private static Point[] corners(ResultPoint[] points) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        for (ResultPoint p : points) {
            if (p == null) {
                continue;
            }
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        if (minX > maxX) {
            return new Point[]{new Point(), new Point(), new Point(), new Point()};
        }
        if (points.length <= 2) {
            float half = Math.max(maxX - minX, maxY - minY) / 10f;
            if (maxX - minX >= maxY - minY) {
                minY -= half;
                maxY += half;
            } else {
                minX -= half;
                maxX += half;
            }
        }
        int l = Math.round(minX);
        int t = Math.round(minY);
        int r = Math.round(maxX);
        int b = Math.round(maxY);
        return new Point[]{new Point(l, t), new Point(r, t), new Point(r, b), new Point(l, b)};
    }

    private static byte[] rotateClockwise(byte[] src, int width, int height) {
        byte[] dst = new byte[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                dst[x * height + (height - 1 - y)] = src[y * width + x];
            }
        }
        return dst;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
