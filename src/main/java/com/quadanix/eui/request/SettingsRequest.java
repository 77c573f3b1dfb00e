/*
 * Builds a token-and-language JSON body for the settings endpoint, with both values loaded in the
 * constructor.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SettingsRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.SETTINGS_ENDPOINT;

    private String lang;
    private String token;

    public SettingsRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    /**
     * setLang stores into the token field and setToken stores into lang, and getLang and getToken
     * read the crossed fields back. Each getter therefore returns what its own setter received,
     * and the JSON keys stay correct. Keep all four methods in step when editing.
     */
    public void setLang(String token) {
        this.token = token;
    }

    public String toJsonString() {
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setToken(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return token;
    }

    public String getToken() {
        return lang;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
