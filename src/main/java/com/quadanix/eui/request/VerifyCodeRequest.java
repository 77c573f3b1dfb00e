/*
 * Builds the JSON body for the verify code endpoint from the session token, the language, a code
 * ID and the SMS code typed by the user. The constructor fills token and language. The caller sets
 * codeID and smsCode, then calls toJson or toJsonString, which returns an empty string if the
 * build fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class VerifyCodeRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.VERIFY_CODE_ENDPOINT;

    private String lang;
    private String token;
    private String smsCode;
    private String codeID;

    public VerifyCodeRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getCodeID() {
        return codeID;
    }

    public void setCodeID(String codeID) {
        this.codeID = codeID;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            // codeID and smsCode travel together. Either one left null is removed from the body by
            // org.json rather than sent as null.
            outer.put("codeID", getCodeID());
            outer.put("smsCode", getSmsCode());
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
        // With prettyPrint fixed at false, output on success comes from JSONObject.toString.
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
