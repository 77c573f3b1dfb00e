// Stand-in for ZBar's ImageScanner (native barcode library, Android-only): scanImage decodes with ZXing instead.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads every code inside the image's crop from its luminance (the first width*height bytes),
 * as it lies and a quarter turn further (ZXing reads 1D codes along rows only; ZBar scans
 * both ways). Config settings are accepted and ignored.
 */
public class ImageScanner {
    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    public void setConfig(int symbology, int config, int value) {
    }

    /** Returns how many codes were found; they are then in {@link #getResults()}. */
    public int scanImage(Image image) {
        int left = Math.max(0, image.cropX);
        int top = Math.max(0, image.cropY);
        int width = Math.min(image.width, image.cropX + image.cropWidth) - left;
        int height = Math.min(image.height, image.cropY + image.cropHeight) - top;
        List<Symbol> symbols = new ArrayList<>();
        if (image.data != null && width > 0 && height > 0) {
            byte[] area = new byte[width * height];
            for (int y = 0; y < height; y++) {
                System.arraycopy(image.data, (top + y) * image.width + left, area, y * width, width);
            }
            List<String> seen = new ArrayList<>();
            collect(decode(area, width, height), seen, symbols);
            byte[] turned = new byte[area.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    turned[x * height + (height - 1 - y)] = area[y * width + x];
                }
            }
            collect(decode(turned, height, width), seen, symbols);
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }

    private static Result[] decode(byte[] luminance, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            return new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return new Result[0];
        }
    }

    private static void collect(Result[] decoded, List<String> seen, List<Symbol> symbols) {
        for (Result result : decoded) {
            String key = result.getBarcodeFormat() + ":" + result.getText();
            if (!seen.contains(key)) {
                seen.add(key);
                symbols.add(new Symbol(result.getText()));
            }
        }
    }
}
