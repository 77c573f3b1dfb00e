/*
 * Builds the JSON body for the store endpoint from the session token, the language and a store
 * value set by the caller. The constructor fills token and language. setStore must be called
 * before serialising, or org.json omits the store key.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class StoreRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.STORE_ENDPOINT;

    private String lang;
    private String token;
    private String store;
    public StoreRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    // convert to formated Json
    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            // The store value is sent unchanged as a string.
            outer.put("store", getStore());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    // Convert to Json String
    public String toJsonString() {
        if (toJson() == null) return "";
        // On success toJson is evaluated twice, first for the null test and again for output. Each
        // evaluation repeats the puts and prepare.
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStore() {
        return store;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
