package com.quadanix.eui.util;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a picked image Uri (see UriUtils).
 */
public class FilePathUtils {

    public static String getPath(Context context, Uri uri) {
        return UriUtils.getPath(context, uri);
    }

    public static String getRealPath(Context context, Uri uri) {
        return UriUtils.getPath(context, uri);
    }
}
