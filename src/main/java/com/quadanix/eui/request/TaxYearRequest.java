package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Invitation records of one year, by month. Sends token, lang and the chosen year.
 */
public class TaxYearRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.SERVER_URL + "api/invitationYear";

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 年份
     */
    private String year;

    public TaxYearRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * year goes out as given; a null year drops the key. An exception returns null.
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

    /**
     * With encryptEnabled fixed false, this is plain JSON text, or "" when building failed.
     */
    public String toPayload() {
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getLang() {
        return lang;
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
