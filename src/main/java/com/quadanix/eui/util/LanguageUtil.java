package com.quadanix.eui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LanguageUtil {

    /**
     * Resolves the app language and keeps the choice in "language_setup" as an index. Precedence:
     * forced index 4, then the saved index, then the device language, then index 0.
     */
    public static String getCurrentLanguage(Context context) {
        String defaultLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        // Records the device locale only on the first call, while the preference is still empty.
        if (AppUtils.getDecryptedPreference(context, "defaultLanguage").equals("")) {
            AppUtils.savePreference(context, "defaultLanguage", defaultLanguage);
        }
        // Without Chinese support the saved choice is overwritten with 4 on every call.
        if (!AppUtils.getBooleanPreference(context, "isSupportChinese")) {
            AppUtils.savePreference(context, "language_setup", String.valueOf(4));
            // A non-numeric saved value throws NumberFormatException here and at the other parse
            // calls.
            int langId = Integer.parseInt(AppUtils.getDecryptedPreference(context, "language_setup"));
            return AppConstants.SETUP_LANGUAGES[langId];
        }
        if (!AppUtils.getDecryptedPreference(context, "language_setup").equals("")) {
            int langId = Integer.parseInt(AppUtils.getDecryptedPreference(context, "language_setup"));
            return AppConstants.SETUP_LANGUAGES[langId];
        }
        Locale currentLocale = Locale.getDefault();
        String selectedLanguage = "";
        for (int i = 0; i < AppConstants.SUPPORTED_LANGUAGES.length; i++) {
            if (currentLocale.getLanguage().equals(AppConstants.SUPPORTED_LANGUAGES[i])) {
                selectedLanguage = AppConstants.SUPPORTED_LANGUAGES[i];
                // "in" is stored as 4 rather than its own position, so the stored value indexes
                // SETUP_LANGUAGES, not SUPPORTED_LANGUAGES.
                AppUtils.savePreference(context, "language_setup", selectedLanguage.equals("in") ? "4" : String.valueOf(i));
                break;
            }
        }
        // When no device language matches, index 0 and its language are used.
        if (selectedLanguage.equals("")) {
            AppUtils.savePreference(context, "language_setup", String.valueOf(0));
            selectedLanguage = AppConstants.SUPPORTED_LANGUAGES[0];
        }
        return selectedLanguage;
    }

    /**
     * Only "zh" and "in" are mapped, with countries taken from LOCALE_COUNTRIES at 0 and 4.
     */
    public static void applyLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale targetLocale = null;
        switch (language) {
            case "zh":
                targetLocale = new Locale(language, AppConstants.LOCALE_COUNTRIES[0]);
                break;
            case "in":
                targetLocale = new Locale(language, AppConstants.LOCALE_COUNTRIES[4]);
                break;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(targetLocale);
        } else {
            // Before API 24 the change must be pushed with updateConfiguration to reach the
            // resources.
            config.locale = targetLocale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    public static Locale getSetupLocale(Context context) {
        Logger.logDebug("OOOO getSetupLocale");
        if (!AppUtils.getDecryptedPreference(context, "language_setup").equals("")) {
            int langId = Integer.parseInt(AppUtils.getDecryptedPreference(context, "language_setup"));
            Logger.logDebug("LanguageID:" + langId);
            // The saved index is used directly in LOCALE_LANGUAGES and LOCALE_COUNTRIES, so both
            // must cover every stored value.
            Locale loc = new Locale(AppConstants.LOCALE_LANGUAGES[langId], AppConstants.LOCALE_COUNTRIES[langId]);
            Logger.logDebug("Locale:" + loc);
            return loc;
        }
        Configuration currentConfig = context.getResources().getConfiguration();
        for (int i = 0; i < AppConstants.SUPPORTED_LANGUAGES.length; i++) {
            Locale loc = new Locale(AppConstants.SUPPORTED_LANGUAGES[i], AppConstants.SUPPORTED_COUNTRIES[i]);
            Logger.logDebug("OOOO Config:" + currentConfig.locale.toString());
            Logger.logDebug("OOOO Config:" + loc.toString());
            // Compares the full language_COUNTRY string. A match at index 1 is stored as 4, the
            // same remap getCurrentLanguage applies.
            if (currentConfig.locale.toString().equals(loc.toString())) {
                AppUtils.savePreference(context, "language_setup", i == 1 ? "4" : String.valueOf(i));
                return currentConfig.locale;
            }
        }
        // With no match, the current locale is returned and nothing is saved.
        return currentConfig.locale;
    }

    /**
     * From API 24 a new context is returned, so callers must use the return value rather than the
     * argument.
     */
    public static Context wrapContextWithLocale(Context context, String language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContext(context, language);
        } else {
            applyLocale(context, language);
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language) {
        Configuration config = context.getResources().getConfiguration();
        Locale targetLocale = null;
        switch (language) {
            case "zh":
                targetLocale = new Locale(language, AppConstants.LOCALE_COUNTRIES[0]);
                break;
            case "in":
                targetLocale = new Locale(language, AppConstants.LOCALE_COUNTRIES[4]);
                break;
        }
        config.setLocale(targetLocale);
        context = context.createConfigurationContext(config);
        return context;
    }
}
