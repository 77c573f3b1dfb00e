package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Checks the SMS code sent for a forgotten password. The reply carries the codeID for the reset.
 */
public class OtpVerifyRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.SERVER_URL + "api/forgetPwdVerify";
    private String code;
    private String token;
    private String codeId;
    private String lang;

    public OtpVerifyRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Only checks that code is non-empty. Returns a string resource id, or 0 when valid.
     */
    public int validateCode() {
        if (StringUtils.isEmpty(code)) {
            return R.string.regist_step6_otp_hint;
        }
        return 0;
    }

    /**
     * codeID uses capital ID. Null code or codeId drops that key. An exception returns null and
     * skips prepare.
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

    public String toJsonString() {
        if (toJsonObject() == null) {
            return "";
        }
        return encrypt ? toCompactString(toJsonObject()) : toJsonObject().toString();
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

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
