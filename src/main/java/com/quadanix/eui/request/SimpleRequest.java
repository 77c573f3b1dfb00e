/*
 * Builds a body of token and lang for AppConstants.SIMPLE_REQUEST_URL, the same fields
 * BasicRequest sends. The constructor reads both from the Activity through AppUtils, so no further
 * setup is needed before serialising. buildJson passes the object to RequestBase.prepare, and
 * toJsonString returns an empty string if building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SimpleRequest extends RequestBase {
    
    private final Boolean encrypt = false;

    private String lang;
    private String token;

    private String url = AppConstants.SIMPLE_REQUEST_URL;

    public SimpleRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * A null token or lang is left out of the body, since put removes the mapping for a null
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
