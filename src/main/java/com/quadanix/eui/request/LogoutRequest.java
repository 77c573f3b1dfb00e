package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Asks for an SMS code to the logged-in member's phone before a forgotten password is changed.
 * The body holds only the stored token and lang; the reply carries the codeID.
 */
public class LogoutRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;

    private String url = AppConstants.SERVER_URL + "api/forgetPwdSms";

    public LogoutRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public JSONObject buildJson() {
        JSONObject object = new JSONObject();
        // A null token or lang drops that key.
        try {
            object.put("token", getToken());
            object.put("lang", getLang());
        } catch (Exception e) {
            return null;
        }
        prepare(object);
        return object;
    }

    public String toJsonString() {
        // A null build comes back as an empty string.
        if (buildJson() == null) {
            return "";
        }
        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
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

    public String getUrl() {
        return this.url;
    }
}
