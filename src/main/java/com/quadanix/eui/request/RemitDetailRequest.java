package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Details of one remittance, identified by remitNo, sent with the stored token and lang.
 */
public class RemitDetailRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.SERVER_URL + "api/remitDetail";

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 匯款單號
     */
    private String remitNo;

    public RemitDetailRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            // A null remitNo is left out of the payload.
            json.put("remitNo", this.getRemitNo());
        } catch (Exception e) {
            return null;
        }
        RequestBase.prepare(json);
        return json;
    }

    public String toJsonString() {
        // Returns "" when toJson fails; encrypt is always false, so this is the plain JSON text.
        if (this.toJson() == null) {
            return "";
        }
        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRemitNo(String remitNo) {
        this.remitNo = remitNo;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getRemitNo() {
        return remitNo;
    }

    public String getUrl() {
        return url;
    }
}
