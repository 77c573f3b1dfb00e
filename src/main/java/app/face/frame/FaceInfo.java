/*
 * Pairs a face bitmap with a full-image bitmap in a mutable holder whose equals, hashCode and
 * toString depend on both fields. Either field may be null, and the no-argument constructor leaves
 * both null through the mask constructor.
 */
package app.face.frame;

import android.graphics.Bitmap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FaceInfo {
    private Bitmap faceImg;
    private Bitmap fullImg;

    public final Bitmap getFaceImg() {
        return this.faceImg;
    }

    public final void setFaceImg(Bitmap bitmap) {
        this.faceImg = bitmap;
    }

    public final Bitmap getFullImg() {
        return this.fullImg;
    }

    public final void setFullImg(Bitmap bitmap) {
        this.fullImg = bitmap;
    }

    public FaceInfo(Bitmap faceImg, Bitmap fullImg) {
        this.faceImg = faceImg;
        this.fullImg = fullImg;
    }

    // Kotlin default-argument constructor: each set bit of mask selects the default value
    public FaceInfo(Bitmap faceImg, Bitmap fullImg, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : faceImg, (mask & 2) != 0 ? null : fullImg);
    }

    /**
     * Mask 3 sets bits 1 and 2, so both bitmaps take their default of null.
     */
    public FaceInfo() {
        this(null, null, 3, null);
    }

    public boolean equals(Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (obj instanceof FaceInfo) {
                FaceInfo faceInfo = (FaceInfo) obj;
                // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals on the
                // first bitmap.
                if (Intrinsics.areEqual(this.faceImg, faceInfo.faceImg) && Intrinsics.areEqual(this.fullImg, faceInfo.fullImg)) {
                    return equal;
                }
            }
            equal = false;
        }
        return equal;
    }

    public int hashCode() {
        int i = 0;
        Bitmap bitmap = this.faceImg;
        // Combines the two fields as 31 * hash(faceImg) + hash(fullImg), with a null field counted
        // as 0; two null bitmaps give 0.
        int hashCode = (bitmap != null ? bitmap.hashCode() : 0) * 31;
        Bitmap bitmap2 = this.fullImg;
        if (bitmap2 != null) {
            i = bitmap2.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "FaceInfo(faceImg=" + this.faceImg + ", fullImg=" + this.fullImg + ")";
    }
}
