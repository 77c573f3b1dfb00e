/*
 * Point extension helpers that scale both coordinates by a factor and add two points, each
 * returning a new Point.
 */
package app.image.util;

import android.graphics.Point;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class PointUtilsKt {
    public static final Point scale(Point point, double d) {
        Intrinsics.checkParameterIsNotNull(point, "$this$scale");
        // Each coordinate is rounded separately; for example, (3, 5) scaled by 0.5 gives (1.5,
        // 2.5), which rounds to (2, 3).
        return new Point(MathKt.roundToInt((double) point.x * d), MathKt.roundToInt((double) point.y * d));
    }

    public static final Point add(Point point, Point other) {
        Intrinsics.checkParameterIsNotNull(point, "$this$add");
        Intrinsics.checkParameterIsNotNull(other, "point");
        return new Point(point.x + other.x, point.y + other.y);
    }
}
