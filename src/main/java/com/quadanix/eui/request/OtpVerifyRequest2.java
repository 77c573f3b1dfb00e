/*
 * Holds the one-time code a user typed, with its code id, token and language, for the endpoint in
 * AppConstants.OTP_VERIFY_API. validateOtp is meant to run first: it returns a string resource id
 * to show, or 0. toJsonObject and toPayload then build the body from the same fields.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class OtpVerifyRequest2 extends RequestBase {
    private String endpoint = AppConstants.OTP_VERIFY_API;
    private String code;
    private String token;
    private String codeId;
    private String lang;

    public OtpVerifyRequest2(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Only code is checked. codeId is not checked and can still be null when sent, in which case
     * put leaves it out. A non-empty code of any length or content passes and returns 0.
     */
    public int validateOtp() {
        if (StringUtils.isEmpty(code)) {
            return R.string.regist_step6_otp_hint;
        }
        return 0;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Wire key "codeID" uses a capital ID. A null field is dropped by put. On an exception the
     * method returns null before prepare.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("code", getCode());
            jsonObject.put("codeID", getCodeId());

        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String toPayload() {
        // Serialises a single toJsonObject result, with no "" fallback as in the other request
        // classes.
        return toJsonObject().toString();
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
