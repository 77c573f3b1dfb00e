package com.quadanix.eui.utils;

import android.content.Context;

import com.quadanix.eui.util.AppUtils;

/**
 * Screen metrics.
 */
public class ScreenUtil {

    /** In pixels, or 0 when the system does not define status_bar_height. */
    public static int getStatusBarHeight(Context context) {
        return AppUtils.getStatusBarHeight(context);
    }
}
