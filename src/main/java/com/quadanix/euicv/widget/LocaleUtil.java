/*
 * Turns the stored language setting into a Locale for a context. getSavedLanguage reads an index
 * into LocaleConstants.languages from preferences. wrapContext then builds a new configuration
 * context on API 24 and later, and changes the context's resources in place on older versions.
 */
package com.quadanix.euicv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {

    /**
     * The preference holds an index as text, so "2" returns "en". With nothing stored it saves "4"
     * and returns "in", the same code languages[4] holds, so later calls read it back. A
     * non-numeric or out-of-range value throws.
     */
    public static String getSavedLanguage(Context base) {
        String s;
        if (!PreferenceUtil.getPref(base, "language_setup").equals("")) {
            int pos = Integer.parseInt(PreferenceUtil.getPref(base, "language_setup"));
            s = LocaleConstants.languages[pos];
            return s;
        }
        PreferenceUtil.putPref(base, "language_setup", String.valueOf(4));
        return LocaleConstants.specialLanguages[1];
    }

    public static void setLocale(Context base, String lang) {
        Locale myLocale = null;
        Resources res = base.getResources();
        Configuration config = res.getConfiguration();

        // Only "zh" and "in" get a country, TW and ID respectively.
        switch (lang) {
            case "zh":
                myLocale = new Locale(lang, LocaleConstants.countries[0]);
                break;
            case "in":
                myLocale = new Locale(lang, LocaleConstants.countries[4]);
                break;
        }

        // Below API 24, updateConfiguration applies the locale to base's resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(myLocale);
        } else {
            config.locale = myLocale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static Context wrapContext(Context base, String lang) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(base, lang);
        }
        setLocale(base, lang);
        return base;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String lang) {

        Configuration config = context.getResources().getConfiguration();

        Locale myLocale = null;
        switch (lang) {
            case "zh":
                myLocale = new Locale(lang, LocaleConstants.countries[0]);
                break;
            case "in":
                myLocale = new Locale(lang, LocaleConstants.countries[4]);
                break;
        }
        config.setLocale(myLocale);

        return context.createConfigurationContext(config);
    }
}
