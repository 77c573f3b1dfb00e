/*
 * Builds a body holding only the token and language, both taken from the activity when
 * constructed, and sends it to the token-lang path.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TokenLangRequest2 extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.TOKEN_LANG_PATH;
    private String lang;
    /**
     * Read once in the constructor; a token saved later reaches the body only through setToken.
     */
    private String token;

    public TokenLangRequest2(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("token", getToken());
            json.put("lang", getLang());

        } catch (Exception e) {
            // Any exception while filling returns null, which toBody turns into an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String toBody() {
        // compact is false, so the body is the object's default toString.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
