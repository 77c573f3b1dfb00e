/*
 * Builds the status body from the token and language read from the activity at construction, for
 * the status path.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class StatusRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.STATUS_PATH;
    private String lang;
    /**
     * Read once in the constructor; setToken must be called to send a newer token.
     */
    private String token;

    public StatusRequest(Activity activity) {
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
            // Any failure while filling returns null, which toBody maps to an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String toBody() {
        // compact is false, so this yields the object's default toString.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
