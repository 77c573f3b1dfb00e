/*
 * Stores strings in the private "Preference" file, encrypted with AesCipherUtil's default key, and
 * reads them back decrypted.
 */
package com.quadanix.euicv.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static String getPref(Context activity, String key) {
        String prefStr = "";
        try {
            SharedPreferences prefs = activity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
            prefStr = prefs.getString(key, "");
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        // An empty string means the key is missing or the read failed, and it is returned as "". A
        // value that fails to decrypt is returned as stored.
        String decryptedData = AesCipherUtil.decryptDefault(prefStr);
        if (!prefStr.equals("") && decryptedData != null) {
            prefStr = decryptedData;
        }

        return prefStr;
    }

    public static void putPref(Context activity, String key, String value) {
        String encryptedData = AesCipherUtil.encryptDefault(value);

        SharedPreferences pref = activity.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        // commit writes to disk before returning.
        pref.edit().putString(key, encryptedData).commit();
    }
}
