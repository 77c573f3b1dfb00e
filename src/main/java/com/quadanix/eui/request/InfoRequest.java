/*
 * Builds a body of just token and lang for the endpoint in AppConstants.INFO_URL. Both values are
 * read from the Activity by the constructor and can be overridden through the setters. buildJson
 * passes the object through RequestBase.prepare, and toJsonString returns an empty string when
 * building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class InfoRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;

    private String url = AppConstants.INFO_URL;

    public InfoRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Keys whose value is null are left out, because JSONObject.put removes the mapping for a null
     * value.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());

        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toJsonString() {

        if (buildJson() == null) {
            return "";
        }

        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    public String getUrl() {
        return this.url;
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
}
