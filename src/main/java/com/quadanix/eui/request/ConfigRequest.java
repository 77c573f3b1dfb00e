package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Remittance purposes list: sends the stored token and language name.
 */
public class ConfigRequest extends RequestBase {

    private final Boolean compact = false;

    private String url = AppConstants.SERVER_URL + "api/remitPurpose";
    private String lang;
    private String token;

    public ConfigRequest(Activity activity) {
        // Both values are read once, when the object is built.
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", getToken());
            json.put("lang", getLang());
        } catch (Exception e) {
            return null;
        }
        prepare(json);
        return json;
    }

    public String getUrl() {
        return url;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    /**
     * The JSON body text, or "" when toJson() returns null.
     */
    public String getParams() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }
}
