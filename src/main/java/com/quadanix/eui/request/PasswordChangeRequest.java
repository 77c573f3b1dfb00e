/*
 * Carries a password change for the signed-in user. The constructor fills the language and the
 * stored token, and the caller sets the old, new and confirmation passwords. validate checks them,
 * and toJson sends the three password fields with token and lang through RequestBase.prepare. The
 * separate password field is read only by the strength check in validate, so setPassword must be
 * called with the value to rate before validate.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class PasswordChangeRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_PASSWORD_CHANGE;

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 原密碼
     */
    private String passwordOld;

    /**
     * 新密碼
     */
    private String passwordNew;

    /**
     * 確認新密碼
     */
    private String passwordConfirm;

    /**
     * 密碼
     */
    private String password;

    public PasswordChangeRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * 變更登入密碼 驗證邏輯
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // The first failing check wins. Old and new passwords share one empty message. Example:
        // old "a", new "abc" and confirm "abd" pass the emptiness checks and return
        // regist_step3_data_password_different.
        if (StringUtils.isEmpty(passwordOld)) {
            return R.string.regist_step3_data_password_null;
        }
        else if (StringUtils.isEmpty(passwordNew)) {
            return R.string.regist_step3_data_password_null;
        }
        else if (StringUtils.isEmpty(passwordConfirm)) {
            return R.string.issue_forget_step4_confirm_hint;
        }
        else if (!passwordNew.equals(passwordConfirm)) {
            return R.string.regist_step3_data_password_different;
        }
        else if (PasswordStrength.passwordStrength(password) < 2) {
            return R.string.issue_forget_step4_length;
        }
        else {
            return 0;
        }
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            json.put("passwordOld", this.getPasswordOld());
            json.put("passwordNew", this.getPasswordNew());
            json.put("passwordConfirm", this.getPasswordConfirm());
        } catch (Exception e) {
            // A put that throws discards the partly filled object and returns null.
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String toPayload() {
        // Null from toJson gives an empty string. Otherwise a new object is built and serialized
        // with toString, since encrypt is false.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setPasswordNew(String passwordNew) {
        this.passwordNew = passwordNew;
    }

    public String getLang() {
        return lang;
    }

    public void setPasswordOld(String passwordOld) {
        this.passwordOld = passwordOld;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordNew() {
        return passwordNew;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPasswordOld() {
        return passwordOld;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
