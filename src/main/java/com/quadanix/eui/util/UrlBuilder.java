package com.quadanix.eui.util;

import android.net.Uri;

/**
 * URLs of the web pages the app opens.
 */
public class UrlBuilder {

    /** The signing page for the logged-in user. */
    public static String buildSignUrl(String token) {
        return AppConstants.SERVER_URL + "signature?token=" + Uri.encode(token);
    }
}
