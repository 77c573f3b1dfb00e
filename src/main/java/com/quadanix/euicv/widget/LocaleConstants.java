/*
 * Parallel tables of the supported languages, where languages[i] pairs with countries[i], so index
 * 4 gives "in" with "ID". LocaleUtil stores this index and turns only "zh" and "in", the
 * specialLanguages codes, into a Locale.
 */
package com.quadanix.euicv.widget;

public class LocaleConstants {

    public static final String[] languages = new String[]{
            "zh",
            "vi",
            "en",
            "th",
            "in"
    };

    public static final String[] countries = new String[]{
            "TW",
            "VN",
            "PH",
            "TH",
            "ID"
    };

    private static final String[] locales = new String[]{
            "zh-TW",
            "vi-VN",
            "tl-PH",
            "th-TH",
            "id-ID"
    };

    public static final String[] specialLanguages = new String[]{
            "zh",
            "in"
    };

    private static final String[] specialCountries = new String[]{
            "TW",
            "ID"
    };
}
