package com.quadanix.eui.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quadanix.eui.R;

import java.util.Locale;

/**
 * Images and labels for the codes the server sends: countries, phone codes, stores, remittance
 * statuses, message, report and feeling types, gender. Code lists with fixed resources use the
 * parallel arrays in arrays.xml; other codes use a resource named prefix + lower-case code.
 * An unknown code gives a null image, and its label is the code itself.
 */
public class CountryImageUtils {

    // ---- countries ----

    /** icon_flag_xx for country code XX (TW, ID, PH, VN, TH). */
    public static Bitmap getFlagBitmap(Activity activity, String country) {
        return drawableByName(activity, "icon_flag_", country);
    }

    public static Bitmap getCountryFlag(Activity activity, String country) {
        return getFlagBitmap(activity, country);
    }

    public static Bitmap getCountryImage(Activity activity, String country) {
        return getFlagBitmap(activity, country);
    }

    public static String getCountryName(Activity activity, String country) {
        return lookup(activity, R.array.country_code, R.array.country_name, country);
    }

    // ---- phone codes ----

    /** "Indonesia +62": the country of a phone code from phone_code_number, then the code. */
    public static String getPhoneCodeText(Activity activity, String phoneCode) {
        return lookup(activity, R.array.phone_code_number, R.array.phone_code_country, phoneCode) + " " + phoneCode;
    }

    /** The same as getPhoneCodeText. */
    public static String getPhoneCodeLabel(Activity activity, String phoneCode) {
        return getPhoneCodeText(activity, phoneCode);
    }

    /** As getPhoneCodeText, from the payee list phone_code_number_id. */
    public static String getIdPhoneCodeText(Activity activity, String phoneCode) {
        return lookup(activity, R.array.phone_code_number_id, R.array.phone_code_country_id, phoneCode) + " " + phoneCode;
    }

    // ---- stores ----

    public static String getStoreName(Activity activity, String store) {
        return lookup(activity, R.array.storeID, R.array.storeName, store);
    }

    public static Bitmap getStoreLogo(Activity activity, String store) {
        String[] ids = activity.getResources().getStringArray(R.array.storeID);
        android.content.res.TypedArray icons = activity.getResources().obtainTypedArray(R.array.storeIcon);
        try {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i].equals(store)) {
                    return BitmapFactory.decodeResource(activity.getResources(), icons.getResourceId(i, 0));
                }
            }
            return null;
        } finally {
            icons.recycle();
        }
    }

    public static Bitmap getStoreImage(Activity activity, String store) {
        return getStoreLogo(activity, store);
    }

    public static Bitmap getStoreBitmap(Activity activity, String store) {
        return getStoreLogo(activity, store);
    }

    // ---- statuses and types ----

    /**
     * The remittance status (UNPAID, PROCESSING, TRANSFERRED, EXPIRED) as in the record list, or,
     * with paymentWording, as on the payment screen.
     */
    public static String getTradingStatusText(Activity activity, String status, boolean paymentWording) {
        if (paymentWording) {
            switch (status) {
                case "UNPAID":
                    return activity.getString(R.string.remit_money_payment_status_unpay);
                case "PROCESSING":
                    return activity.getString(R.string.remit_money_payment_status_processing);
                case "TRANSFERRED":
                    return activity.getString(R.string.remit_money_payment_status_complete);
                case "EXPIRED":
                    return activity.getString(R.string.remit_money_payment_seal_expired);
            }
        }
        return lookup(activity, R.array.transferStatusID, R.array.transferStatusRecord, status);
    }

    /** SIM card use status. */
    public static String getUseStatusText(Activity activity, String useStatus) {
        return stringByName(activity, "code_use_status_", useStatus);
    }

    /** Message type (MONEY, NET, NEWS). */
    public static String getNotifyTypeName(Activity activity, String msgType) {
        return stringByName(activity, "code_notify_type_", msgType);
    }

    public static String getTypeLabel(Activity activity, String msgType) {
        return getNotifyTypeName(activity, msgType);
    }

    public static Bitmap getMessageTypeIcon(Activity activity, String msgType) {
        return drawableByName(activity, "icon_notify_type_", msgType);
    }

    /** Feedback report type (SOFTWARE, CUSTOMER_SERVICE, TRANSFER). */
    public static String getReportTypeName(Activity activity, String reportType) {
        return stringByName(activity, "code_report_type_", reportType);
    }

    public static String getGenderLabel(Activity activity, String gender) {
        if ("male".equals(gender)) {
            return activity.getString(R.string.regist_step3_data_gender_male);
        } else if ("female".equals(gender)) {
            return activity.getString(R.string.regist_step3_data_gender_female);
        }
        return gender;
    }

    // ---- feedback feelings (EXTRA_GOOD, GOOD, AVERAGE, BAD, EXTRA_BAD) ----

    /** icon_feel_xx when selected, icon_feel_xx_gray when not. */
    public static Bitmap getFeedbackIcon(Activity activity, String feel, boolean selected) {
        return drawableByName(activity, "icon_feel_", selected ? feel : feel + "_gray");
    }

    public static Bitmap getFeelImage(Activity activity, String feel, boolean selected) {
        return getFeedbackIcon(activity, feel, selected);
    }

    public static String getFeelName(Activity activity, String feel) {
        return stringByName(activity, "code_feel_", feel);
    }

    // ---- helpers ----

    /** The entry of labels at the index of code in codes, or code itself. */
    private static String lookup(Activity activity, int codesRes, int labelsRes, String code) {
        Resources res = activity.getResources();
        String[] codes = res.getStringArray(codesRes);
        String[] labels = res.getStringArray(labelsRes);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(code)) {
                return labels[i];
            }
        }
        return code;
    }

    private static String stringByName(Activity activity, String prefix, String code) {
        int id = resourceId(activity, prefix, code, "string");
        return id != 0 ? activity.getString(id) : code;
    }

    private static Bitmap drawableByName(Activity activity, String prefix, String code) {
        int id = resourceId(activity, prefix, code, "drawable");
        return id != 0 ? BitmapFactory.decodeResource(activity.getResources(), id) : null;
    }

    private static int resourceId(Activity activity, String prefix, String code, String type) {
        String name = prefix + code.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
