/*
 * Builds the session body of token and language, read from the activity in the constructor, and
 * serializes it for the session path.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SessionRequest4 extends RequestBase {

    private String path = AppConstants.SESSION_PATH;
    /**
     * Set from the activity at construction; setToken overrides it before toJson.
     */
    private String token;
    private String lang;

    public SessionRequest4(Activity activity) {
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
            // On any exception toJson returns null instead of a partly filled object.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    public String toBody() {
        // Always uses toJson's default toString; this class has no compact flag.
        return toJson().toString();
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

}
