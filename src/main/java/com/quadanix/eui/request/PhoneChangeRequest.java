/*
 * Collects the new and old phone numbers with their country codes, plus token and language, for
 * the endpoint in AppConstants.PHONE_CHANGE_API. validatePhone is meant to run before sending and
 * returns a string resource id to show, or 0. toJsonObject turns the same fields into the six JSON
 * keys, and toPayload serialises the result.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class PhoneChangeRequest extends RequestBase {
    private String oldCellphone;
    private String oldCountryCode;
    private String cellphone;
    private final Boolean encryptEnabled = false;
    private String countryCode;
    private String token;
    private String endpoint = AppConstants.PHONE_CHANGE_API;
    private String lang;

    public PhoneChangeRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * Only the two phone numbers are checked, and one message covers either being empty. Example:
     * cellphone is set but oldCellphone is empty, so the method returns issue_forget_phone_null.
     * Neither country code is checked, so either may still be null when sent.
     */
    public int validatePhone() {
        if (StringUtils.isEmpty(cellphone) || StringUtils.isEmpty(oldCellphone)) {
            return R.string.issue_forget_phone_null;
        }
        return 0;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * The key order is token first and lang last. Country codes and numbers go out as separate
     * keys for the new and the old phone. A null value is dropped by put. If a put throws, null is
     * returned and prepare is skipped.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("countryCode", getCountryCode());
            jsonObject.put("cellphone", getCellphone());
            jsonObject.put("oldCountryCode", getOldCountryCode());
            jsonObject.put("oldCellphone", getOldCellphone());
            jsonObject.put("lang", getLang());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setOldCellphone(String oldCellphone) {
        this.oldCellphone = oldCellphone;
    }

    public String toPayload() {
        // Builds the object twice on success, once for the null check and once for toString.
        // Returns "" when building fails; because encryptEnabled is false, it otherwise returns
        // the plain toString output.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setOldCountryCode(String oldCountryCode) {
        this.oldCountryCode = oldCountryCode;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOldCellphone() {
        return oldCellphone;
    }

    public String getOldCountryCode() {
        return oldCountryCode;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
