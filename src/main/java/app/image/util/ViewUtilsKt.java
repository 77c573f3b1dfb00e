/*
 * Returns a view's top-left corner in screen coordinates as a new two-element array [x, y].
 */
package app.image.util;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ViewUtilsKt {
    public static final int[] getViewLocation(View view) {
        Intrinsics.checkParameterIsNotNull(view, "$this$getViewLocationArr");
        int[] location = new int[]{0, 0};
        view.getLocationOnScreen(location);
        return location;
    }
}
