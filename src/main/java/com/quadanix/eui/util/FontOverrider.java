package com.quadanix.eui.util;

import android.content.Context;

import com.quadanix.euicv.widget.FontOverride;

/**
 * Replaces Typeface's static DEFAULT, MONOSPACE, SERIF or SANS_SERIF with an asset font.
 */
public class FontOverrider {

    public static void overrideFont(Context context, String staticTypefaceFieldName, String assetPath) {
        FontOverride.replaceFont(context, staticTypefaceFieldName, assetPath);
    }
}
