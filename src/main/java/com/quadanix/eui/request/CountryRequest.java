/*
 * Builds the JSON body for the country endpoint from the session token, the app language name and
 * a country value. All three are filled in the constructor, so the request can be serialised at
 * once. setCountry can replace the country afterwards.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class CountryRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.COUNTRY_ENDPOINT;

    private String lang;
    private String token;
    private String country;

    public CountryRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
        // The country is read from the decrypted preference "UserCountry" rather than supplied by
        // the caller. If the result is null, org.json leaves the country key out of the body.
        setCountry(AppUtils.getDecryptedPreference(activity,"UserCountry"));
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    // convert to formated Json
    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            outer.put("country", getCountry());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    // Convert to Json String
    public String toJsonString() {
        // On success toJson runs twice, once for the null test and once for output, so prepare
        // also runs twice. prettyPrint is always false, so the toString branch is the one used.
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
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

    public String getEndpoint() {
        return this.endpoint;
    }
}
