/*
 * Extension helpers that rotate a bitmap about its origin and cut a rectangle out of one. Both
 * return new bitmaps, and crop reports a bad rectangle with null instead of an exception.
 */
package app.image.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapUtilsKt {
    public static final Bitmap rotate(Bitmap bitmap, float degrees) {
        Intrinsics.checkParameterIsNotNull(bitmap, "$this$rotate");
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the resampling; a 90-degree turn of a 100x50 bitmap yields a 50x100
        // result, because the output covers the rotated bounds.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkExpressionValueIsNotNull(createBitmap, "Bitmap.createBitmap(this…th, height, matrix, true)");
        return createBitmap;
    }

    public static final Bitmap crop(Bitmap bitmap, Rect rect) {
        Intrinsics.checkParameterIsNotNull(bitmap, "$this$crop");
        Intrinsics.checkParameterIsNotNull(rect, "rect");
        Bitmap cropped = null;
        try {
            // createBitmap rejects a rect outside the bitmap or with zero or negative size; the
            // catch turns that into a null result, so callers must check for null.
            cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        } catch (Exception e) {
            // an invalid rect yields null
        }
        return cropped;
    }
}
