/*
 * Builds a body of token, lang and a caller-set country for AppConstants.COUNTRY_REQUEST2_URL, the
 * same fields the country-list request sends but to a different URL. The constructor fills token
 * and lang from the Activity. buildJson hands the object to RequestBase.prepare, and toJsonString
 * turns a failed build into an empty string.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class CountryRequest2 extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Declared after its accessors; Java field order does not matter here, and the field stays
     * null until setCountry is called.
     */
    private String country;

    private String url = AppConstants.COUNTRY_REQUEST2_URL;

    public CountryRequest2(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * A null country makes put drop that key instead of writing a JSON null.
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
