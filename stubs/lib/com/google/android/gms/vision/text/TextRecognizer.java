// Stand-in for Mobile Vision's TextRecognizer (OCR runs inside Google Play services, not here): returns the text a test or run gives.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

/**
 * No OCR: {@link #setText(String)} (or else the system property {@code vision.text}) is what
 * every frame "shows". Each non-blank line becomes one TextBlock, laid out top to bottom down the
 * left of the upright frame, one line height apart (a line is as tall as a tenth of the frame at
 * most, its width half a line height per character). Null or blank text gives no blocks.
 */
public class TextRecognizer {
    private static volatile String text;

    private TextRecognizer() {
    }

    /** Sets the text seen in every frame from now on; null falls back to the system property vision.text. */
    public static void setText(String value) {
        text = value;
    }

    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        String current = text != null ? text : System.getProperty("vision.text");
        if (current == null) {
            return blocks;
        }
        String[] lines = current.trim().split("\\r?\\n");
        Frame.Metadata metadata = frame.getMetadata();
        boolean turned = (metadata.getRotation() & 1) != 0;
        int width = turned ? metadata.getHeight() : metadata.getWidth();
        int height = turned ? metadata.getWidth() : metadata.getHeight();
        int lineHeight = Math.max(2, Math.min(height / (lines.length + 1), height / 10));
        int left = width / 20;
        int top = lineHeight / 2;
        for (String line : lines) {
            String value = line.trim();
            if (value.isEmpty()) {
                continue;
            }
            int right = left + Math.min(width - 2 * left, Math.max(1, value.length() * lineHeight / 2));
            int bottom = top + lineHeight * 4 / 5;
            Point[] corners = {new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
            blocks.append(blocks.size(), new TextBlock(value, corners));
            top += lineHeight;
        }
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
