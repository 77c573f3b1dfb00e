/*
 * Builds the request body for the endpoint in AppConstants.YEAR_API. It sends the token and
 * language from the activity and a year the caller sets with setYear. The year is a string and is
 * sent as given.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class YearRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String token;
    private String endpoint = AppConstants.YEAR_API;
    private String lang;
    private String year;

    public YearRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * If setYear was never called, the year is null and put leaves that key out, so the body holds
     * only token and lang. If a put throws, the method returns null before prepare.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("year", getYear());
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
        // Returns "" when building fails; otherwise builds the object again and returns its plain
        // toString form, because encryptEnabled is false.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getToken() {
        return token;
    }

    public String getYear() {
        return year;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
