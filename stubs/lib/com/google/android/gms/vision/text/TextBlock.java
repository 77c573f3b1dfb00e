// Stand-in for Mobile Vision's TextBlock (Google Play services, not run here): one line of the text the stand-in TextRecognizer was given.
package com.google.android.gms.vision.text;

import android.graphics.Point;

public class TextBlock {
    private final String value;
    private final Point[] cornerPoints;

    TextBlock(String value, Point[] cornerPoints) {
        this.value = value;
        this.cornerPoints = cornerPoints;
    }

    public String getValue() {
        return value;
    }

    /** Top-left, top-right, bottom-right, bottom-left, in the upright (rotated) frame. */
    public Point[] getCornerPoints() {
        return cornerPoints;
    }
}
