package com.quadanix.eui.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Per-screen setup run from BaseScreenActivity.onCreate.
 */
public class AppInitializer {

    /**
     * Marks the window secure, so its content stays out of screenshots and the task switcher.
     * Screens that may be captured clear the flag themselves while in front.
     */
    public static void initialize(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }
}
