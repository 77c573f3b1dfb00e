/*
 * Builds a body of token and language taken from the activity at construction, for the plain path.
 * getPath reads AppConstants.PLAIN_PATH directly on each call instead of a stored path field.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class PlainRequest extends RequestBase {

    private final Boolean compact = false;

    private String lang;
    /**
     * Captured once in the constructor; setToken replaces it before serialization.
     */
    private String token;

    public PlainRequest(Activity activity) {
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
            // Any exception while filling returns null, which toBody maps to an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return AppConstants.PLAIN_PATH;
    }

    public String getLang() {
        return lang;
    }


    // This request has nothing to check.
    public int validate() {
        return 0;
    }


    public String getToken() {
        return token;
    }

    public void clearSession(String r) {

    }

    public void clearLang(String r) {

    }

    public String toBody() {
        // compact is false, so the body is the object's default toString.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
