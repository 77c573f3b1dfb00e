package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Checks an invitation (sales) code typed during Facebook registration before the account is
 * created.
 */
public class SalesCodeRequest extends RequestBase {

    private final Boolean compact = false;

    private String endpoint = AppConstants.SERVER_URL + "api/salesCodeCheck";
    private String lang;
    private String token;

    /**
     * 邀請碼
     */
    private String salesCode;

    public SalesCodeRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Returns a string resource id when no code is set, or 0 when it may be sent.
     */
    public int getErrorResId() {
        if (StringUtils.isEmpty(salesCode)) {
            return R.string.request_sales_code_null;
        }
        return 0;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", getToken());
            json.put("lang", getLang());
            // A null code is omitted from the body.
            json.put("salesCode", getSalesCode());
        } catch (Exception e) {
            return null;
        }
        prepare(json);
        return json;
    }

    public String toPayload() {
        // compact is false, so this is toJson().toString(), or "" when toJson() returns null.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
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
        return endpoint;
    }
}
