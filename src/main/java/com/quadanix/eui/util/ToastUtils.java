package com.quadanix.eui.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.quadanix.eui.R;

/**
 * Toasts.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        AppUtils.showToast(context, message);
    }

    /** The thank-you toast after a rating is sent. */
    public static Toast createRatingToast(Activity activity) {
        return Toast.makeText(activity, R.string.toast_rating_thanks, Toast.LENGTH_SHORT);
    }
}
