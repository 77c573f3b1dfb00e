package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Sets a password on an account bound through Facebook. Both values arrive already hashed.
 */
public class SetPasswordRequest extends RequestBase {

    private final Boolean encrypt = false;
    private String url = AppConstants.SERVER_URL + "api/bindPassword";

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 密碼
     */
    private String password;

    /**
     * 確認密碼
     */
    private String passwordConfirm;

    public SetPasswordRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Returns the string resource id of the first failed check, or 0 when both values are set
     * and equal.
     */
    public int validatePassword() {
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordConfirm)) {
            return R.string.regist_step3_data_password_null;
        } else if (!password.equals(passwordConfirm)) {
            return R.string.regist_step3_data_password_different;
        }
        return 0;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", getToken());
            json.put("lang", getLang());
            json.put("password", getPassword());
            json.put("passwordConfirm", getPasswordConfirm());
        } catch (Exception e) {
            return null;
        }
        prepare(json);
        return json;
    }

    public String toJsonString() {
        // An empty string means serialising failed.
        if (toJson() == null) {
            return "";
        }
        return encrypt ? toCompactString(toJson()) : toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public String getUrl() {
        return url;
    }
}
