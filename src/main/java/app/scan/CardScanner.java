/*
 * Crops the front or back of a card out of a camera frame and holds the scanning state around it.
 * The constructor builds a YUV converter, a barcode detector and a text recognizer that callers
 * reach through getters; callers then pass a detected title block or two barcodes to
 * cropFrontSideIfInRoi or cropBackSideByBarcodes. Each crop method rotates the frame stored in its
 * data object by 90 degrees, derives a box from the detection's corner points, checks it against
 * roi and replaces the frame with the crop. Regexes and pattern strings are shared statically
 * through Companion.
 */
package app.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import app.face.frame.ArcBackSide;
import app.face.frame.ArcFrontSide;
import app.face.frame.ArcSideTemp;
import app.face.frame.CropParam;
import app.image.util.BitmapUtilsKt;
import app.image.util.PointUtilsKt;
import app.ocr.YuvToRgbConverter;

import com.quadanix.euicv.widget.Logger;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.Regex;

public final class CardScanner {

    /**
     * These strings are only handed out through Companion, and the compiled Regex fields are built
     * from their own literals, so editing a string here does not change arcRegex, passportRegex or
     * serialRegex. arcRegexPattern accepts one capital letter, then one of A, B, C, D, 7, 8 or 9,
     * then eight digits, as in XA12345678.
     */
    private static String arcRegexPattern = "[A-Z]{1}[ABCD789]{1}[0-9]{8}";
    /**
     * alienPattern differs in its third character, which may be a digit or the letter O.
     */
    private static String alienPattern = "[A-Z]{1}[ABCD]{1}[0-9O]{1}[0-9]{7}";
    private static String passportPattern = "[A-Z][0-9]{9}";
    private static String serialPattern = "[A-Z][A-Z0-9][0-9]{6}";
    /**
     * namePattern matches a run of 4 to 30 capital letters or spaces.
     */
    private static String namePattern = "[A-Z ]{4,30}";
    private static final Regex arcRegex;
    private static final Regex passportRegex;
    private static final Regex dateRegex;
    private static final Regex fillerRegex;
    private static final Regex serialRegex;

    private final YuvToRgbConverter converter;
    private final TextRecognizer textRecognizer;
    private final BarcodeDetector barcodeDetector;
    /**
     * These flags and the counters, sizes and index below are plain state for callers; apart from
     * reset clearing scanResult, only their getters and setters touch them.
     */
    private boolean torchEnabled;
    private boolean backCaptured;
    private int retryCount;
    private boolean frontCaptured;
    private int frameWidth;
    private int selectedIndex = -1;
    private List<String> textLines = new ArrayList<>();
    /**
     * roi starts as an empty 0,0,0,0 Rect until setRoi is called, and both crop methods test their
     * box against it.
     */
    private Rect roi = new Rect(0, 0, 0, 0);
    private int scanWidth;
    private int scanHeight;
    private ArcSideTemp scanResult;
    public static final Companion companion;

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Returns the internal list itself, so a caller that adds or clears lines changes this
     * scanner's list.
     */
    public final List<String> getTextLines() {
        return this.textLines;
    }

    public final TextRecognizer getTextRecognizer() {
        return this.textRecognizer;
    }

    public final BarcodeDetector getBarcodeDetector() {
        return this.barcodeDetector;
    }

    public final YuvToRgbConverter getConverter() {
        return this.converter;
    }

    public final boolean isTorchEnabled() {
        return this.torchEnabled;
    }

    public final void setTorchEnabled(boolean torchEnabled) {
        this.torchEnabled = torchEnabled;
    }

    public final boolean isBackCaptured() {
        return this.backCaptured;
    }

    public final void setBackCaptured(boolean backCaptured) {
        this.backCaptured = backCaptured;
    }

    public final int getScanWidth() {
        return this.scanWidth;
    }

    public final void setScanWidth(int scanWidth) {
        this.scanWidth = scanWidth;
    }

    public final int getScanHeight() {
        return this.scanHeight;
    }

    public final void setScanHeight(int scanHeight) {
        this.scanHeight = scanHeight;
    }

    public final int getFrameWidth() {
        return this.frameWidth;
    }

    public final void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public final boolean isFrontCaptured() {
        return this.frontCaptured;
    }

    public final void setFrontCaptured(boolean frontCaptured) {
        this.frontCaptured = frontCaptured;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final ArcSideTemp getScanResult() {
        return this.scanResult;
    }

    public final void setScanResult(ArcSideTemp scanResult) {
        this.scanResult = scanResult;
    }

    /**
     * Only scanResult is cleared; the capture flags, retry count and roi keep their values.
     */
    public final void reset() {
        timber.log.Timber.d("arcFrontSide clean");
        this.scanResult = null;
    }

    /**
     * Corners 0, 1 and 3 of the title are read as top-left, top-right and bottom-left. tmpW runs
     * from top-right to top-left and tmpH from bottom-left to top-left, so a level title with TL
     * (100,200), TR (300,200) and BL (100,220) gives tmpW (-200,0) and tmpH (0,-20).
     */
    public final boolean cropFrontSideIfInRoi(ArcFrontSide data, TextBlock title) {
        timber.log.Timber.d("cropFrontSideIfInRoi - Begin");
        // A title containing "ARC" uses factor 1.92 along tmpH for the top edge and 7.92 against
        // it for the bottom; any other title uses 7.2 and 20.12.
        double horizontalMargin = title.getValue().contains("ARC") ? 1.92 : 7.2;
        double verticalMargin = title.getValue().contains("ARC") ? 7.92 : 20.12;
        Point pTitleTL = title.getCornerPoints()[0];
        Point pTitleTR = title.getCornerPoints()[1];
        Point pTitleBL = title.getCornerPoints()[3];

        timber.log.Timber.d("cropFrontSideIfInRoi - CornerPoint");
        Point tmpW = new Point(pTitleTL.x - pTitleTR.x, pTitleTL.y - pTitleTR.y);
        Point tmpH = new Point(pTitleTL.x - pTitleBL.x, pTitleTL.y - pTitleBL.y);
        Point topLeftBase = PointUtilsKt.add(pTitleTL, PointUtilsKt.scale(tmpW, 0.48));

        Point pTL = PointUtilsKt.add(topLeftBase, PointUtilsKt.scale(tmpH, horizontalMargin));
        Point topRightBase = PointUtilsKt.add(pTitleTR, PointUtilsKt.scale(tmpW, -0.72));
        Point pTR = PointUtilsKt.add(topRightBase, PointUtilsKt.scale(tmpH, horizontalMargin));
        Point bottomLeftBase = PointUtilsKt.add(pTitleTL, PointUtilsKt.scale(tmpW, 0.48));
        Point pBL = PointUtilsKt.add(bottomLeftBase, PointUtilsKt.scale(tmpH, -verticalMargin));
        Point bottomRightBase = PointUtilsKt.add(pTitleTR, PointUtilsKt.scale(tmpW, -0.72));
        Point pBR = PointUtilsKt.add(bottomRightBase, PointUtilsKt.scale(tmpH, -verticalMargin));

        // When TL.y < TR.y, width runs from pBL to pTR, height from pTL to pBR, and the offset is
        // (pBL.x, pTL.y). Otherwise, including a level title, width runs from pTL to pBR, height
        // from pTR to pBL, and the offset is (pTL.x, pTR.y). Math.abs keeps both sizes
        // non-negative for either tilt.
        Size cropSize = pTitleTL.y < pTitleTR.y ? new Size(Math.abs(pBL.x - pTR.x), Math.abs(pBR.y - pTL.y)) : new Size(Math.abs(pBR.x - pTL.x), Math.abs(pBL.y - pTR.y));
        Point cropOffset;
        if (pTitleTL.y < pTitleTR.y) {
            cropOffset = new Point(pBL.x, pTL.y);
        } else {
            cropOffset = new Point(pTL.x, pTR.y);
        }

        Logger.logDebug("AAAAAAOA Width:" + (data.getImage() == null ? "null" : data.getImage().getWidth() + "...H:" + data.getImage().getHeight()));
        Logger.logDebug("AAAAAAOA cropOffset:" + cropOffset + ",cropSize:" + cropSize);
        Bitmap croppedImage = null;
        Bitmap bitmapImage = data.getImage();
        Bitmap image;
        if (bitmapImage != null) {
            // The frame is rotated before cropping, so the offset and size are read in the rotated
            // image's coordinates.
            image = BitmapUtilsKt.rotate(bitmapImage, 90.0F);
            if (image != null) {
                CropParam cropParam = new CropParam(cropOffset, cropSize, null, null, 12, null);
                // The crop is taken only when CropParam finds the box within roi and inside the
                // rotated bitmap; otherwise croppedImage stays null.
                if (!cropParam.exceedsBounds(this.roi, new Size(image.getWidth(), image.getHeight())) && cropParam.fitsInBitmap(image)) {
                    croppedImage = Bitmap.createBitmap(image, cropOffset.x, cropOffset.y, cropSize.getWidth(), cropSize.getHeight());
                }
            }
        }

        // The result replaces data's image even when it is null, so a failed crop also drops the
        // source frame from data; the return value tells which happened.
        data.setImage(croppedImage);
        bitmapImage = data.getImage();
        boolean ret = bitmapImage != null;
        return ret;
    }

    /**
     * serial supplies the top edge from its corners 0 and 1, and arc the bottom edge from its
     * corners 3 and 2. With serial TL (100,100), TR (400,100) and arc BL (100,500), BR (400,500),
     * both barcode vectors are (-300,0) and vVertical is (0,-400), from the lower barcode towards
     * the upper.
     */
    public final boolean cropBackSideByBarcodes(ArcBackSide data, Barcode arc, Barcode serial) {
        Point pUpperBarcodeTopLeft = serial.cornerPoints[0];
        Point pUpperBarcodeTopRight = serial.cornerPoints[1];
        Point pLowerBarcodeBottomLeft = arc.cornerPoints[3];
        Point pLowerBarcodeBottomRight = arc.cornerPoints[2];

        Point vUpperBarcode = new Point(pUpperBarcodeTopLeft.x, pUpperBarcodeTopLeft.y);
        vUpperBarcode.offset(-pUpperBarcodeTopRight.x, -pUpperBarcodeTopRight.y);
        Point vLowerBarcode = new Point(pLowerBarcodeBottomLeft.x, pLowerBarcodeBottomLeft.y);
        vLowerBarcode.offset(-pLowerBarcodeBottomRight.x, -pLowerBarcodeBottomRight.y);
        Point vVertical = new Point(pUpperBarcodeTopLeft.x, pUpperBarcodeTopLeft.y);
        vVertical.offset(-pLowerBarcodeBottomLeft.x, -pLowerBarcodeBottomLeft.y);

        // Top and bottom corners move by 0.24 of vVertical away from the barcodes; sideways, the
        // left corners use factors 0.32 and 0.28 along the barcode vectors, and the right corners
        // -1.12 and -0.32.
        Point pTL = PointUtilsKt.add(PointUtilsKt.add(pUpperBarcodeTopLeft, PointUtilsKt.scale(vUpperBarcode, 0.32)), PointUtilsKt.scale(vVertical, 0.24));

        Point pTR = PointUtilsKt.add(PointUtilsKt.add(pUpperBarcodeTopRight, PointUtilsKt.scale(vUpperBarcode, -1.12)), PointUtilsKt.scale(vVertical, 0.24));

        Point pBL = PointUtilsKt.add(PointUtilsKt.add(pLowerBarcodeBottomLeft, PointUtilsKt.scale(vLowerBarcode, 0.28)), PointUtilsKt.scale(vVertical, -0.24));

        Point pBR = PointUtilsKt.add(PointUtilsKt.add(pLowerBarcodeBottomRight, PointUtilsKt.scale(vLowerBarcode, -0.32)), PointUtilsKt.scale(vVertical, -0.24));

        // Size and offset follow the same tilt rule as the front side, decided here by the derived
        // pTL and pTR rather than by the barcode corners.
        Size cropSize = pTL.y < pTR.y ? new Size(Math.abs(pBL.x - pTR.x), Math.abs(pBR.y - pTL.y)) : new Size(Math.abs(pBR.x - pTL.x), Math.abs(pBL.y - pTR.y));
        Point cropOffset;

        if (pTL.y < pTR.y) {
            cropOffset = new Point(pBL.x, pTL.y);
        } else {
            cropOffset = new Point(pTL.x, pTR.y);
        }

        int cropHeight = cropSize.getHeight();
        // Too short a crop is extended upwards to eight extra heights
        if (cropHeight < 300) {
            // For a crop 200 pixels high, temp is 1600: the top moves up by 1600 and the height
            // becomes 1800, so the bottom edge stays where it was.
            int temp = cropHeight * 8;
            cropOffset = new Point(cropOffset.x, cropOffset.y - temp);
            cropSize = new Size(cropSize.getWidth(), temp + cropSize.getHeight());
        }

        Logger.logDebug("AAAAAAOA Width:" + (data.getImage() == null ? "null" : data.getImage().getWidth() + "...H:" + data.getImage().getHeight()));
        Logger.logDebug("AAAAAAOA cropOffset:" + cropOffset + ",cropSize:" + cropSize);
        Bitmap croppedImage = null;
        Bitmap bitmapImage = data.getImage();
        Bitmap image;
        if (bitmapImage != null) {
            image = BitmapUtilsKt.rotate(bitmapImage, 90.0F);
            if (image != null) {
                CropParam cropParam = new CropParam(cropOffset, cropSize, null, null, 12, null);
                if (!cropParam.exceedsBounds(this.roi, new Size(image.getWidth(), image.getHeight())) && cropParam.fitsInBitmap(image)) {
                    croppedImage = Bitmap.createBitmap(image, cropOffset.x, cropOffset.y, cropSize.getWidth(), cropSize.getHeight());
                }
            }
        }

        // As on the front side, data's image is replaced by the crop or by null.
        data.setImage(croppedImage);
        bitmapImage = data.getImage();
        return bitmapImage != null;
    }

    /**
     * The Rect is stored by reference, so later changes the caller makes to it affect the next
     * crop checks.
     */
    public final void setRoi(Rect roi) {
        this.roi = roi;
    }

    public CardScanner(Context context) {
        this.converter = new YuvToRgbConverter(context);
        // The barcode detector is limited to the single format value 2; the text recognizer uses
        // default settings.
        BarcodeDetector detector = (new BarcodeDetector.Builder(context)).setBarcodeFormats(2).build();
        this.barcodeDetector = detector;
        TextRecognizer recognizer = (new TextRecognizer.Builder(context)).build();
        this.textRecognizer = recognizer;
    }

    static {
        companion = new Companion();
        arcRegex = new Regex("[A-Z]{1}[ABCD789]{1}[0-9]{8}");
        passportRegex = new Regex("[A-Z][0-9]{9}");
        // dateRegex matches the yyyy/MM/dd shape that DateUtil produces, with a first year digit
        // from 0 to 2. Month and day may be any two digits, with no range check.
        dateRegex = new Regex("[0-2]{1}[0-9]{3}/[0-9]{2}/[0-9]{2}");
        // compiled but never stored
        new Regex("<[0-9]{1}");
        fillerRegex = new Regex("[<]{2,30}");
        serialRegex = new Regex("[A-Z][A-Z0-9][0-9]{6}");
        // compiled but never stored
        new Regex(".*\n?.*\n?.*\n?.*\n?([ACI][A-Z<])([A-z]{3})([A-z0-9]{0,9})([0-9])<([A-z0-9<]*)\\n([0-9]{6})([0-9])([FM])([0-9]{6})([0-9])([A-z]{3})([A-z0-9]*)<*([0-9])\\n([A-z<]*)");
    }

    /**
     * Gives access to the shared Regex objects and pattern strings; its constructor is private, so
     * the only instance is the one the static block creates.
     */
    public static final class Companion {

        public final Regex getArcRegex() {
            return CardScanner.arcRegex;
        }

        public final Regex getFillerRegex() {
            return CardScanner.fillerRegex;
        }

        public final Regex getDateRegex() {
            return CardScanner.dateRegex;
        }

        public final Regex getSerialRegex() {
            return CardScanner.serialRegex;
        }

        public final Regex getPassportRegex() {
            return CardScanner.passportRegex;
        }

        /**
         * The name and alien patterns exist only as strings; no compiled Regex is kept for either.
         */
        public final String getNamePattern() {
            return CardScanner.namePattern;
        }

        public final String getSerialPattern() {
            return CardScanner.serialPattern;
        }

        public final String getArcPattern() {
            return CardScanner.arcRegexPattern;
        }

        public final String getAlienPattern() {
            return CardScanner.alienPattern;
        }

        public final String getPassportPattern() {
            return CardScanner.passportPattern;
        }


        private Companion() {
        }
    }
}
