/*
 * Builds the smallest request body in this package: only the language, taken from the activity,
 * sent to the endpoint in AppConstants.LANG_API. No token is included.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class LangRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.LANG_API;
    private String lang;

    public LangRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));

    }

    /**
     * The only key is "lang". If the language name is null, put leaves the object empty, and
     * prepare still runs on it.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", getLang());

        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toPayload() {
        // Returns "" if building fails; otherwise builds the object again and returns the plain
        // toString form.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public String getLang() {
        return lang;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
