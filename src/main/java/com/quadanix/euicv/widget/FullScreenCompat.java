package com.quadanix.euicv.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Workaround for the API 26 crash "Only fullscreen opaque activities can request orientation":
 * a translucent or floating activity must not keep a fixed screen orientation.
 */
public class FullScreenCompat {

    /** True when the activity's window is translucent or floating. */
    public static boolean shouldFixOrientation(Activity activity) {
        try {
            int[] windowStyleable = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            TypedArray a = activity.obtainStyledAttributes(windowStyleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            boolean result = (boolean) m.invoke(null, a);
            a.recycle();
            return result;
        } catch (Exception e) {
            Logger.logError(e.toString());
            return false;
        }
    }

    /** Clears the requested orientation in the activity's ActivityInfo. */
    public static void fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }
}
