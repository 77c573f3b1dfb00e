package com.quadanix.euicv.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static fonts (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) with a font
 * from the assets, so views that use that typeface draw with it.
 */
public class FontOverride {

    public static void replaceFont(Context context, String staticTypefaceFieldName, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Logger.logError(e.toString());
        }
    }
}
