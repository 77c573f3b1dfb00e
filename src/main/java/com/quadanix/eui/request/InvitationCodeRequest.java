package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Looks up the member who owns an invitation code; the reply names them (userName, displayPhoto)
 * before the code is confirmed.
 */
public class InvitationCodeRequest extends RequestBase {
    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.SERVER_URL + "api/invitationCode";
    private String lang;
    private String token;

    /**
     * 邀請碼
     */
    private String salesCode;

    public InvitationCodeRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Returns a string resource id when no code is set, or 0 when it may be sent.
     */
    public int getSalesCodeErrorResId() {
        if (StringUtils.isEmpty(salesCode)) {
            return R.string.request_sales_code_null;
        }
        return 0;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            // The value is sent as given, and null drops the key.
            outer.put("salesCode", getSalesCode());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public String toPayload() {
        // An empty string means serialising failed.
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSalesCode(String salesCode) {
        this.salesCode = salesCode;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getSalesCode() {
        return salesCode;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
