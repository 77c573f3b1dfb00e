// Stand-in for Mobile Vision's Barcode (Google Play services, not run here): one decoded barcode, as filled in by the stand-in BarcodeDetector.
package com.google.android.gms.vision.barcode;

import android.graphics.Point;

public class Barcode {
    public static final int CODE_39 = 2;

    public String rawValue;
    /** Top-left, top-right, bottom-right, bottom-left, in the upright (rotated) frame. */
    public Point[] cornerPoints;
}
