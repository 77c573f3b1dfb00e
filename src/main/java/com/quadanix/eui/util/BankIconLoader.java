package com.quadanix.eui.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Locale;

/**
 * Bank logos: the drawable icon_bank_<country>_<bank code>, both lower case.
 */
public class BankIconLoader {

    /** Null when there is no icon for this country and bank; callers then hide the logo. */
    public static Bitmap getBankIcon(Activity activity, String country, String bankCode) {
        String name = ("icon_bank_" + country + "_" + bankCode).toLowerCase(Locale.US).replaceAll("[^a-z0-9_]", "_");
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        return id != 0 ? BitmapFactory.decodeResource(activity.getResources(), id) : null;
    }
}
