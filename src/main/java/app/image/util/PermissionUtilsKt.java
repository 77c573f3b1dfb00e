/*
 * Checks whether the activity currently holds a runtime permission, through ContextCompat.
 */
package app.image.util;

import android.app.Activity;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class PermissionUtilsKt {
    public static final boolean hasPermission(Activity activity, String permission) {
        Intrinsics.checkParameterIsNotNull(activity, "$this$hasPermission");
        Intrinsics.checkParameterIsNotNull(permission, "permission");
        // ContextCompat returns 0 for a granted permission, so any denial maps to false.
        return ContextCompat.checkSelfPermission(activity, permission) == 0;
    }
}
