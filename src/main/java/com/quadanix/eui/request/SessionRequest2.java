/*
 * Builds a body holding only the token and language from the activity, sent to the endpoint in
 * AppConstants.SESSION_API. The body has the same shape as TokenRequest's; only the endpoint
 * differs.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SessionRequest2 extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String token;
    private String endpoint = AppConstants.SESSION_API;
    private String lang;

    public SessionRequest2(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Both values are set in the constructor, so there is nothing to set before calling. A null
     * token is dropped by put, leaving only "lang".
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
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
        // Returns "" when building fails; otherwise builds the object a second time and returns
        // its plain toString form.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
