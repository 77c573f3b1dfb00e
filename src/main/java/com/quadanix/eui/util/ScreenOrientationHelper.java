package com.quadanix.eui.util;

import android.app.Activity;

import com.quadanix.euicv.widget.FullScreenCompat;

/**
 * The API 26 translucent-activity orientation workaround (see FullScreenCompat).
 */
public class ScreenOrientationHelper {

    /** True when the activity is translucent or floating, so a fixed orientation would crash. */
    public static boolean isOrientationLocked(Activity activity) {
        return FullScreenCompat.shouldFixOrientation(activity);
    }

    /** Clears the activity's requested orientation. */
    public static void unlockOrientation(Activity activity) {
        FullScreenCompat.fixOrientation(activity);
    }
}
