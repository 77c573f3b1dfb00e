/*
 * Builds the language request body from a single field. The constructor takes lang from
 * AppUtils.getLanguageName for the activity, toJson puts it under the key "lang" and passes the
 * object to RequestBase.prepare, and toPayload serializes that object for the endpoint held in
 * url.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class LanguageRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_LANGUAGE;

    /**
     * 語系
     */
    private String lang;

    public LanguageRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("lang", this.getLang());
        } catch (Exception e) {
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toPayload() {
        // Each toJson call builds a fresh object, so one payload takes up to three builds. A null
        // result, which comes from a put that threw, yields an empty string.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public String getLang() {
        return lang;
    }

    public String getUrl() {
        return url;
    }
}
