package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Account step of phone registration: nickname and password, tied to the verified SMS code by
 * codeID. It sends no token. The passwords arrive already hashed.
 */
public class RegisterRequest extends RequestBase {

    private final Boolean encrypt = false;
    private String url = AppConstants.SERVER_URL + "api/registAccount";

    /**
     * 語系
     */
    private String lang;

    /**
     * 驗證碼編號
     */
    private String codeId;

    /**
     * 暱稱
     */
    private String nickName;

    /**
     * 密碼
     */
    private String password;

    /**
     * 確認密碼
     */
    private String passwordConfirm;

    public RegisterRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
    }

    /**
     * Returns the string resource id of the first failed check, or 0 when the input is valid.
     * codeId is not checked.
     */
    public int validateRegistration() {
        if (StringUtils.isEmpty(nickName)) {
            return R.string.regist_step3_data_nickname_null;
        } else if (StringUtils.isEmpty(password)) {
            return R.string.regist_step3_data_password_null;
        } else if (StringUtils.isEmpty(passwordConfirm)) {
            return R.string.regist_step3_data_password_confirm_null;
        } else if (!password.equals(passwordConfirm)) {
            return R.string.regist_step3_data_password_different;
        }
        return 0;
    }

    /**
     * The key is "codeID" with capital ID. Null values are omitted by put.
     */
    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put("lang", this.getLang());
            data.put("codeID", this.getCodeId());
            data.put("nickName", this.getNickName());
            data.put("password", this.getPassword());
            data.put("passwordConfirm", this.getPasswordConfirm());
        } catch (Exception e) {
            return null;
        }
        RequestBase.prepare(data);
        return data;
    }

    public String toJsonString() {
        if (this.toJson() == null) {
            return "";
        }
        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getCodeId() {
        return codeId;
    }

    public String getNickName() {
        return nickName;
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
