/*
 * Collects a new password and its confirmation for the endpoint in AppConstants.PASSWORD_API.
 * validatePassword checks them and returns a string resource id, or 0 when they pass. toJsonObject
 * and toPayload send the token, language, codeID, password and passwordConfirm. passwordRaw is
 * used only for the strength check and is never sent.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class PasswordRequest extends RequestBase {

    private String token;
    private String endpoint = AppConstants.PASSWORD_API;
    private String password;
    private String passwordConfirm;
    private String codeId;
    private String lang;
    private String passwordRaw;

    public PasswordRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Checks stop at the first failure: first that both fields are present, then that they are
     * equal, then the strength score. The comparison uses equals, so case and every character must
     * match; for example, "Abc1" and "abc1" return regist_step3_data_password_different.
     */
    public int validatePassword() {
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordConfirm)) {
            return R.string.regist_step3_data_password_null;
        } else if (!password.equals(passwordConfirm)) {
            return R.string.regist_step3_data_password_different;
        }

        // Strength is scored on passwordRaw, not on password, so setPasswordRaw must be called
        // before validating. A score of 0 or 1 fails; 2 or more passes.
        if (PasswordStrength.passwordStrength(passwordRaw) < 2) {
            return R.string.issue_forget_step4_length;
        }
        return 0;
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
     * Keys follow the wire format; "codeID" has a capital ID. Null values are dropped by put. If a
     * put throws, the method returns null without calling prepare.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("codeID", getCodeId());
            jsonObject.put("password", getPassword());
            jsonObject.put("passwordConfirm", getPasswordConfirm());

        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String toPayload() {
        // Serialises a single toJsonObject result directly.
        return toJsonObject().toString();
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String getLang() {
        return lang;
    }

    /**
     * Stored only for the strength check in validatePassword; toJsonObject never reads it.
     */
    public void setPasswordRaw(String passwordRaw) {
        this.passwordRaw = passwordRaw;
    }

    public String getPassword() {
        return password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
