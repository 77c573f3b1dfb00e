/*
 * Builds a country-list request body from token, lang and a caller-set country, aimed at
 * AppConstants.COUNTRY_LIST_URL. The constructor fills token and lang from the Activity through
 * AppUtils. buildJson collects the three values and passes the object to RequestBase.prepare.
 * toJsonString serialises it, or returns an empty string when building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class CountryListRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;
    private String country;

    private String url = AppConstants.COUNTRY_LIST_URL;

    public CountryListRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * If country was never set it is null, and put then leaves the key out, so the body holds just
     * token and lang.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            object.put("country", getCountry());

        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Builds the object twice, once to test for null and once for the text, each time running
     * prepare.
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
