package com.quadanix.eui.util;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog2;

/**
 * Asks before leaving an SMS code screen; OK closes the screen.
 */
public class SmsCodeCancelDialog {

    /**
     * smsCodeType names the flow (e.g. "SMS_CODE_TYPE_NORMAL_REGIST"); slideRight picks the exit
     * animation (slide_out_right, else slide_out_bottom).
     */
    public static void showSmsCancelDialog(Activity activity, String smsCodeType, boolean slideRight) {
        Logger.logDebug("SMS code cancel: " + smsCodeType);
        new ConfirmDialog2(activity)
                .setDialogTitle(activity.getString(R.string.alert_confirm_leave))
                .setContent(activity.getString(R.string.alert_confirm_data_uncompleted))
                .setOkText(activity.getString(R.string.alert_confirm_ok))
                .setCancelText(activity.getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, slideRight)
                .setDismissible(true)
                .show();
    }

    /** The same dialog as showSmsCancelDialog. */
    public static void showSmsCancelDialogWithPolicy(Activity activity, String smsCodeType, boolean slideRight) {
        showSmsCancelDialog(activity, smsCodeType, slideRight);
    }
}
