/*
 * Builds a login-ID request body with token, lang and a caller-set loginID, aimed at
 * AppConstants.LOGIN_ID_URL. The constructor fills token and lang from the Activity through
 * AppUtils. setLoginId must be called before serialising for the id to appear. buildJson passes
 * the object to RequestBase.prepare, and toJsonString maps a failed build to an empty string.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class LoginIdRequest extends RequestBase {
    
    private final Boolean encrypt = false;

    private String lang;
    private String loginId;
    private String token;

    private String url = AppConstants.LOGIN_ID_URL;

    public LoginIdRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * A loginId still null at this point is dropped by put, so the body then carries only token
     * and lang.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            object.put("loginID", getLoginId());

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
     * Builds the object twice, once to check for null and once for the returned text.
     */
    public String toJsonString() {

        if (buildJson() == null) {
            return "";
        }

        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getToken() {
        return token;
    }
}
