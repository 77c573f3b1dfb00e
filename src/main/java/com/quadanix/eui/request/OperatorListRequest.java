/*
 * Builds the JSON body for the operator list endpoint: auth token, language, the device's carrier
 * name and a caller-set list value. It takes a Context rather than an Activity, so it can be
 * created outside an Activity. It reads the token with AppUtils.getAuthToken instead of getToken
 * and asks LocationReporter for the carrier name.
 */
package com.quadanix.eui.request;

import android.content.Context;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LocationReporter;

import org.json.JSONObject;

public class OperatorListRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.OPERATOR_LIST_ENDPOINT;

    private String lang;
    private String token;
    private String operator;
    private String list;

    public OperatorListRequest(Context context) {
        setLang(AppUtils.getLanguageName(context));
        setToken(AppUtils.getAuthToken(context));
        // The carrier name is captured once at construction. Later carrier changes reach the body
        // only through setOperator.
        setOperator(LocationReporter.getCarrierName(context));
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            // If list is never set it stays null, and org.json's put then leaves the key out of
            // the body.
            outer.put("list", getList());
            outer.put("operator", getOperator());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public String toJsonString() {
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getLang() {
        return lang;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getList() {
        return list;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOperator() {
        return operator;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
