/*
 * Builds the JSON body for the phone endpoint from the session token, the language, a cellphone
 * number and its country code. The constructor fills token and language. Both phone fields start
 * null and must be set with setCellphone and setCountryCode, or org.json leaves them out of the
 * body.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class PhoneRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.PHONE_ENDPOINT;

    private String lang;
    private String token;
    private String cellphone;
    private String countryCode;

    public PhoneRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            outer.put("cellphone", getCellphone());
            // The number and country code are sent as two separate keys. Nothing here joins them
            // or checks their format.
            outer.put("countryCode", getCountryCode());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toJsonString() {
        if (toJson() == null) return "";
        // prettyPrint is a constant false, so toCompactString is not reached and the result comes
        // from JSONObject.toString.
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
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
        return this.endpoint;
    }
}
