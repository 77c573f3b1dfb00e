/*
 * Builds the JSON body for the OTP verify endpoint from the language, an OTP ID, the entered code
 * and a skip-photos flag. Unlike most requests here, it carries no session token. The constructor
 * sets only the language, so the caller must set otpID and code before calling toJson or
 * toJsonString.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class OtpVerifyRequest3 extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.OTP_VERIFY_ENDPOINT;

    private String lang;
    private String otpID;
    private String code;
    /**
     * Defaults to false, so the body sends skipPhotos as 0 unless setSkipPhotos(true) is called.
     */
    private boolean skipPhotos = false;

    public OtpVerifyRequest3(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSkipPhotos(boolean skipPhotos) {
        this.skipPhotos = skipPhotos;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("lang", getLang());
            outer.put("otpID", getOtpID());
            outer.put("code", getCode());
            // The flag is sent as a number, not a JSON boolean: true becomes 1 and false becomes
            // 0.
            outer.put("skipPhotos", isSkipPhotos() ? 1 : 0);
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
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setOtpID(String otpID) {
        this.otpID = otpID;
    }

    public String getLang() {
        return lang;
    }

    public String getOtpID() {
        return otpID;
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public boolean isSkipPhotos() {
        return skipPhotos;
    }
}
