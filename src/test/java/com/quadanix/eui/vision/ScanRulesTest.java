package com.quadanix.eui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Size;

import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.quadanix.euicv.ui.arcscan.ArcScanViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.face.frame.ArcFrontSide;
import app.face.frame.CropParam;
import app.image.util.FrameValidKt;
import app.scan.ArcTextMatcher;
import app.scan.CardScanner;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.Frame;

/** The rules the card scan rests on: card text, date order, ARC and serial patterns, crop bounds, frame checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowYuvToRgb.ShadowAllocation.class, ShadowYuvToRgb.ShadowIntrinsic.class})
public class ScanRulesTest extends VisionTestBase {

    private static TextBlock block(String value) {
        return block(value, new Point[]{new Point(), new Point(), new Point(), new Point()});
    }

    /** A recognised block as the text-recognition stand-in makes them. */
    private static TextBlock block(String value, Point[] corners) {
        return org.robolectric.util.ReflectionHelpers.callConstructor(TextBlock.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, value),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Point[].class, corners));
    }

    @Test
    public void cardTextRules() {
        assertTrue(ArcTextMatcher.isTitle(block(" ARC ")));
        assertTrue(ArcTextMatcher.isTitle(block("RESIDENT CERTIFICATE")));
        assertFalse(ArcTextMatcher.isTitle(block("ARC No. AC12345678")));
        assertTrue(ArcTextMatcher.isName(block("Name NGUYEN")));
        assertTrue(ArcTextMatcher.isAddress(block("Residence address Taipei")));
        assertFalse(ArcTextMatcher.isAddress(block("Address Taipei")));
        assertTrue(ArcTextMatcher.isPassport(block("Nationality VIETNAM")));
        assertTrue(ArcTextMatcher.isResidence(block("Purpose of residence")));
        assertTrue(ArcTextMatcher.containsDate(block("Date of issue 2023/01/10")));
        assertFalse(ArcTextMatcher.containsDate(block("Date of issue 2023-01-10")));
        assertFalse(ArcTextMatcher.containsDate(block("3023/01/10")));
    }

    @Test
    public void arcAndSerialPatterns() {
        CardScanner.Companion patterns = CardScanner.companion;
        assertTrue(patterns.getArcRegex().containsMatchIn("AC12345678"));
        assertTrue(patterns.getArcRegex().containsMatchIn("A812345678"));
        assertFalse(patterns.getArcRegex().containsMatchIn("AE12345678"));
        assertFalse(patterns.getArcRegex().containsMatchIn("ac12345678"));
        assertFalse(patterns.getArcRegex().containsMatchIn("AC1234567"));
        assertTrue(patterns.getSerialRegex().containsMatchIn("YD123456"));
        assertFalse(patterns.getSerialRegex().containsMatchIn("Y1D23456"));
        assertFalse(patterns.getArcRegex().containsMatchIn("YD123456"));
    }

    @Test
    public void cropBounds() {
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Rect roi = new Rect(0, 0, 0, 0);
        Size size = new Size(100, 50);
        assertFalse(new CropParam(new Point(10, 5), new Size(80, 40), null, null, 12, null).exceedsBounds(roi, size));
        assertTrue(new CropParam(new Point(-1, 5), new Size(80, 40), null, null, 12, null).exceedsBounds(roi, size));
        assertTrue(new CropParam(new Point(10, -1), new Size(80, 40), null, null, 12, null).exceedsBounds(roi, size));
        assertTrue(new CropParam(new Point(10, 5), new Size(80, 40), null, null, 12, null).fitsInBitmap(image));
        // a crop ending on the edge fits, one past it does not
        assertTrue(new CropParam(new Point(20, 5), new Size(80, 40), null, null, 12, null).fitsInBitmap(image));
        assertFalse(new CropParam(new Point(21, 5), new Size(80, 40), null, null, 12, null).fitsInBitmap(image));
        try {
            new CropParam(new Point(0, 0), new Size(1, 1), null, null, 12, null).exceedsBounds(new Rect(-1, -1, 101, 101), size);
            throw new AssertionError("an roi with no value in 0..100 is refused");
        } catch (IllegalArgumentException expected) {
        }

        // A title on the card's first line leaves no room above it: no crop, and no image kept.
        CardScanner scanner = new CardScanner(RuntimeEnvironment.getApplication());
        ArcFrontSide front = new ArcFrontSide(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888), null, null, null, null, null, null, null, null, 510, null);
        TextBlock title = block("ARC", new Point[]{new Point(40, 20), new Point(100, 20), new Point(100, 52), new Point(40, 52)});
        assertFalse(scanner.cropFrontSideIfInRoi(front, title));
        assertNull(front.getImage());
    }

    @Test
    public void frameChecksAndDateOrder() throws Exception {
        assertFalse(FrameValidKt.isNotEmpty(new Frame(new Resolution(0, 0), new byte[0], 0)));
        assertFalse(FrameValidKt.isNotEmpty(new Frame(new Resolution(0, 480), new byte[10], 0)));
        assertTrue(FrameValidKt.isNotEmpty(new Frame(new Resolution(2, 2), new byte[6], 0)));

        ArcScanViewModel viewModel = new ArcScanViewModel(RuntimeEnvironment.getApplication());
        // An empty frame is dropped without a status.
        viewModel.processFrame(new Frame(new Resolution(0, 0), new byte[0], 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", viewModel.getStatus().getValue());

        // The expiry date printed first and the birth date last: the dates still come back in order.
        String shuffled = FRONT_TEXT.replace("Date of birth 1990/05/17", "Date of birth")
                .replace("Residence address Taipei City", "Residence address Taipei City\n1990/05/17");
        TextRecognizer.setText(shuffled.replace("Expiry date 2026/01/09", "Expiry date\n2026/01/09").replace("ARC\n", "ARC\n2026/01/09\n"));
        Bitmap sensor = CardImages.sensor(CardImages.front(shuffled));
        viewModel.setState(ArcScanViewModel.ScanState.STATE_FRONT_SIDE);
        viewModel.processFrame(frame(sensor));
        shadowOf(Looper.getMainLooper()).idle();
        ArcFrontSide result = viewModel.getFrontResult().getValue();
        assertEquals("1990/05/17", result.getDateOfBirth());
        assertEquals("2023/01/10", result.getDateOfIssue());
        assertEquals("2026/01/09", result.getDateOfExpiry());

        // Two dates only: the front side is not done.
        ArcScanViewModel second = new ArcScanViewModel(RuntimeEnvironment.getApplication());
        TextRecognizer.setText(FRONT_TEXT.replace("Expiry date 2026/01/09", "Expiry date"));
        second.setState(ArcScanViewModel.ScanState.STATE_FRONT_SIDE);
        second.processFrame(frame(sensor));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(second.getFrontResult().getValue());
        assertEquals("ARC_FRONT_SIDE", second.getStatus().getValue());
    }

    /** The picture as a camera preview frame (NV21). */
    private static Frame frame(Bitmap sensor) {
        int width = sensor.getWidth() & ~1;
        int height = sensor.getHeight() & ~1;
        byte[] nv21 = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = sensor.getPixel(x, y);
                nv21[y * width + x] = (byte) (((66 * ((c >> 16) & 0xff) + 129 * ((c >> 8) & 0xff) + 25 * (c & 0xff) + 128) >> 8) + 16);
            }
        }
        return new Frame(new Resolution(width, height), nv21, 0);
    }
}
