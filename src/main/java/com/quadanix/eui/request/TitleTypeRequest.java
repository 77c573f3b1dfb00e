/*
 * Builds a title-type request body with token, lang and a caller-set titleType, aimed at
 * AppConstants.TITLE_TYPE_URL. The constructor fills token and lang from the Activity through
 * AppUtils. setTitleType must be called for the type to be sent. buildJson passes the object to
 * RequestBase.prepare, and toJsonString serialises it or returns an empty string when building
 * fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TitleTypeRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String token;
    private String lang;

    private String titleType;

    private String url = AppConstants.TITLE_TYPE_URL;

    public TitleTypeRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * A titleType left null is dropped by put, so the body then holds only token and lang.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            object.put("titleType", getTitleType());

        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public String getTitleType() {
        return titleType;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Calls buildJson twice, so prepare runs once for the null check and once for the text.
     */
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
