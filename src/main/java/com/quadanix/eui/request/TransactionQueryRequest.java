/*
 * Builds the request body for a transaction query. Along with the token and language from the
 * activity, it carries an account id, a start and end date, a payee type and a type, which the
 * caller sets before calling toPayload. The target is the endpoint in
 * AppConstants.TRANSACTION_QUERY_API.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TransactionQueryRequest extends RequestBase {
    private String accountId;
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.TRANSACTION_QUERY_API;
    private String token;
    private String lang;
    private String endDate;
    private String payeeType;
    private String type;
    private String startDate;

    public TransactionQueryRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }


    /**
     * The wire key "accountID" uses a capital ID, unlike its getter. The dates are sent as the
     * caller's strings; nothing in this class checks their format or that startDate comes before
     * endDate. Any unset filter is null and is left out by put. On an exception the method returns
     * null and prepare is skipped.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("accountID", getAccountId());
            jsonObject.put("startDate", getStartDate());
            jsonObject.put("endDate", getEndDate());
            jsonObject.put("payeeType", getPayeeType());
            jsonObject.put("type", getType());

        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toPayload() {
        // Builds the object twice on success, once for the null check and once for toString.
        // Returns "" when building fails, and otherwise the plain string form.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setPayeeType(String payeeType) {
        this.payeeType = payeeType;
    }

    public String getLang() {
        return lang;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getPayeeType() {
        return payeeType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStartDate() {
        return startDate;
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

    public String getEndpoint() {
        return endpoint;
    }
}
