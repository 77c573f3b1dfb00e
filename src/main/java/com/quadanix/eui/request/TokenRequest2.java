package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Wallet request: the body holds only the stored token and lang, read from the activity at
 * construction.
 */
public class TokenRequest2 extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.SERVER_URL + "api/wallet";

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    public TokenRequest2(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * A null token or lang drops that key. Any exception returns null before prepare runs.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    /**
     * encryptEnabled is final false, so the result is toString, or "" on failure.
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

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
