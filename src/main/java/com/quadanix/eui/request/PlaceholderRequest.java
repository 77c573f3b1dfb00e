/*
 * Carries only the placeholder endpoint constant, returned by getEndpoint. The constructor passes
 * language and token to setters whose bodies are empty, so the object keeps neither value.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

public class PlaceholderRequest extends RequestBase {
    private String endpoint = AppConstants.PLACEHOLDER_ENDPOINT;
    public PlaceholderRequest(Activity activity) {
        Boolean.valueOf(false);
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public void setLang(String lang) {
    }

    public void setToken(String token) {
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
