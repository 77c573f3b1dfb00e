/*
 * Asks the sales-code path for codes of one type: token and language come from the activity, the
 * caller sets type, and toJson sends all three in one object.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SalesCodeRequest2 extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.SALES_CODE_PATH;
    private String lang;

    /**
     * Public string values; for example setType(req.simCardType) puts SIM_CARD under the type key.
     */
    public String salesCodeType = "SALES_CODE";
    public String simCardType = "SIM_CARD";
    /**
     * No default; if setType is never called, the type key is left out of the body.
     */
    private String type;


    private String token;
    public SalesCodeRequest2(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("token", getToken());
            json.put("lang", getLang());
            json.put("type", getType());

        } catch (Exception e) {
            // An exception while filling yields null, and toBody then sends an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    public String getLang() {
        return lang;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String toBody() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
