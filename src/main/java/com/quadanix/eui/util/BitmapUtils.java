package com.quadanix.eui.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.res.ResourcesCompat;

import java.io.File;

/**
 * Bitmap file and size helpers.
 */
public class BitmapUtils {

    /** Null when the file cannot be decoded. */
    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void deleteFile(File file) {
        ImageFileUtil.deleteFile(file);
    }

    /** Writes the bitmap as JPEG at full quality to the file path of imageUri. */
    public static void saveAsJpeg(Bitmap bitmap, Uri imageUri) {
        ImageFileUtil.saveBitmap(bitmap, imageUri);
    }

    public static Drawable getDrawable(Activity activity, Resources resources, int drawableRes) {
        return ResourcesCompat.getDrawable(resources, drawableRes, activity.getTheme());
    }

    /** The bitmap's pixel memory in bytes. */
    public static float getSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /** The bitmap's pixel memory in kilobytes (1024 bytes). */
    public static float getSizeInKb(Bitmap bitmap) {
        return getSize(bitmap) / 1024f;
    }

    /** The pixel memory as text, e.g. "1953.1 KB" or "2.4 MB". */
    public static String getSizeText(Bitmap bitmap) {
        float kb = getSizeInKb(bitmap);
        return kb >= 1024f ? String.format("%.1f MB", kb / 1024f) : String.format("%.1f KB", kb);
    }
}
