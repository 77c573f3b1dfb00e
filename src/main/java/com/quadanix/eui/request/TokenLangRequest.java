/*
 * Builds the minimal JSON body of token and language for its endpoint, with both read from the
 * Activity at construction.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TokenLangRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.TOKEN_LANG_ENDPOINT;

    private String lang;
    private String token;

    public TokenLangRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    // convert to formated Json
    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    // Convert to Json String
    public String toJsonString() {
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    /**
     * The fields are crossed: setLang writes token and getLang reads token, while setToken writes
     * lang and getToken reads lang. The pairs cancel out, so "lang" carries the language and
     * "token" the token. Editing one method alone would break that.
     */
    public void setLang(String token) {
        this.token = token;
    }

    public String getLang() {
        return token;
    }

    public void setToken(String lang) {
        this.lang = lang;
    }

    public String getToken() {
        return lang;
    }
}
