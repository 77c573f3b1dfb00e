/*
 * Exposes AppConstants.DEFAULT_VALUE through getDefaultValue. The constructor hands the activity's
 * language name to setDefaultValue, but the field keeps its initial constant. The class builds no
 * JSON and has no endpoint.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

public class DefaultValueHolder extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String defaultValue = AppConstants.DEFAULT_VALUE;

    public DefaultValueHolder(Activity activity) {
        setDefaultValue(AppUtils.getLanguageName(activity));
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        // the value is not stored; the constant stays
    }
}
