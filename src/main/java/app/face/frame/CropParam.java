/*
 * Describes a crop as a pixel offset plus a size, and carries two debug lists of rectangles and
 * points. fitsInBitmap tests whether the crop's far corner lies inside a bitmap. exceedsBounds
 * first checks that a percentage ROI has at least one edge in 0..100, then scales it to pixels
 * against a given size and compares it with the offset. The fields are final, but the list
 * references are stored as passed, so mutations made by their holder show through here and in
 * equals and hashCode.
 */
package app.face.frame;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CropParam {
    private final Point offset;

    private final Size size;

    private final List<Rect> debugRectList;

    private final List<Point> debugPointList;

    public CropParam(Point offset, Size size, List<Rect> debugRectList, List<Point> debugPointList) {
        this.offset = offset;
        this.size = size;
        this.debugRectList = debugRectList;
        this.debugPointList = debugPointList;
    }

    // each set bit in mask selects the default value of that parameter
    public CropParam(Point offset, Size size, List debugRectList, List debugPointList, int mask, DefaultConstructorMarker marker) {
        // Only bits 4 and 8 are tested, so offset and size are always taken from the arguments.
        // Each defaulted list is a new ArrayList, so two default-built instances never share a
        // list.
        this(offset, size, (mask & 4) != 0 ? new ArrayList() : debugRectList, (mask & 8) != 0 ? new ArrayList() : debugPointList);
    }

    public final boolean fitsInBitmap(Bitmap bitmap) {
        // The comparison is inclusive, so a crop ending exactly on the edge fits. For example, width
        // 100 with offset.x 20 and size width 80 gives 100 >= 100, which is true.
        return bitmap.getWidth() >= this.offset.x + this.size.getWidth() && bitmap.getHeight() >= this.offset.y + this.size.getHeight();
    }

    /**
     * Within this method, size is the parameter, which shadows the field; the field this.size is
     * not used here.
     */
    public final boolean exceedsBounds(Rect roi, Size size) {
        // roi is given in percent of size; at least one edge must lie within 0..100
        Iterator<Integer> values = Arrays.asList(roi.top, roi.bottom, roi.left, roi.right).iterator();
        // The loop stops at the first edge found in range, so one in-range edge is enough to pass.
        // The exception is thrown only when all four edges lie outside 0..100.
        boolean anyInRange = false;

        while (values.hasNext()) {
            int it = values.next();
            if (it >= 0 && it <= 100) {
                anyInRange = true;
                break;
            }
        }

        if (!anyInRange) {
            String message = "Each value of roi must in range 0..100";
            throw new IllegalArgumentException(message.toString());
        } else {
            // Each percentage is multiplied by the matching dimension, scaled by 0.01, and
            // truncated toward zero. For example, left 10 on width 200 gives 2000 * 0.01 = 20, and
            // left 15 on width 30 gives 4.5, which truncates to 4.
            Rect scaled = new Rect((int)((double)(roi.left * size.getWidth()) * 0.01D), (int)((double)(roi.top * size.getHeight()) * 0.01D), (int)((double)(roi.right * size.getWidth()) * 0.01D), (int)((double)(roi.bottom * size.getHeight()) * 0.01D));
            // The result is true if any scaled edge passes its limit. Worked example: offset
            // (0,0), size 200x100, roi left 10 top 0 right 50 bottom 50 scales to (20,0,100,50);
            // 20 > 0 makes it true.
            return scaled.left > this.offset.x || scaled.top > this.offset.y || scaled.right > this.offset.x + size.getWidth() || scaled.bottom > this.offset.y + size.getHeight();
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof CropParam) {
                CropParam param = (CropParam)other;
                // Intrinsics.areEqual is a null-safe equals, so the lists are compared element by
                // element through List.equals, and two instances with equal contents match.
                if (!Intrinsics.areEqual(this.offset, param.offset) || !Intrinsics.areEqual(this.size, param.size) || !Intrinsics.areEqual(this.debugRectList, param.debugRectList) || !Intrinsics.areEqual(this.debugPointList, param.debugPointList)) {
                    return false;
                }

                return true;
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The debug lists take part in the hash, so adding an element to either list after
        // insertion into a hashed collection changes this value.
        int hash = (offset != null ? offset.hashCode() : 0);
        hash = 31 * hash + (size != null ? size.hashCode() : 0);
        hash = 31 * hash + (debugRectList != null ? debugRectList.hashCode() : 0);
        hash = 31 * hash + (debugPointList != null ? debugPointList.hashCode() : 0);

        return hash;
    }

    @Override
    public final String toString() {
        return "CropParam(offset=" + this.offset + ", size=" + this.size + ", debugRectList=" + this.debugRectList + ", debugPointList=" + this.debugPointList + ")";
    }
}
