/*
 * Builds the body that tells the login SMS endpoint whether to send a message. The constructor
 * fills the language and the stored token, the caller sets loginSms, and toJson encodes the flag
 * as "1" or "0" before RequestBase.prepare.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class LoginSmsRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_LOGIN_SMS;

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 是否發送簡訊
     */
    private Boolean loginSms = false;

    public LoginSmsRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            // True becomes "1" and false becomes "0". A null set through setLoginSms fails to
            // unbox; the exception is caught below and toJson returns null, so toPayload yields an
            // empty string.
            json.put("loginSms", this.getLoginSms() ? "1" : "0");
        } catch (Exception e) {
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLoginSms(Boolean loginSms) {
        this.loginSms = loginSms;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toPayload() {
        // A null object gives an empty payload. Otherwise the object is built again and serialized
        // with toString.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public Boolean getLoginSms() {
        return loginSms;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
