/*
 * Builds an exchange request body of token, lang and, when one is set, an exchangeListID. Token
 * and lang come from the Activity in the constructor. Unlike most of these requests, the target
 * URL starts at AppConstants.DEFAULT_URL and can be replaced through setUrl before sending.
 * buildJson passes the object to RequestBase.prepare, and toJsonString returns an empty string if
 * building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ExchangeRequest extends RequestBase {
    
    private final Boolean encrypt = false;

    /**
     * Starts as an empty string so buildJson can call equals on it directly. If it is set to null,
     * equals throws NullPointerException inside the try, and buildJson returns null.
     */
    private String exchangeListId = "";
    private String lang;
    private String token;

    public String option1= AppConstants.EXCHANGE_OPTION_1;
    public String option2 = AppConstants.EXCHANGE_OPTION_2;
    public String option3 = AppConstants.EXCHANGE_OPTION_3;
    public String option4 = AppConstants.EXCHANGE_OPTION_4;

    private String url = AppConstants.DEFAULT_URL;

    public ExchangeRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getExchangeListId() {
        return exchangeListId;
    }

    public void setExchangeListId(String exchangeListId) {
        this.exchangeListId = exchangeListId;
    }

    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            // Adds exchangeListID only for a non-empty id; with the default empty string the body
            // holds just token and lang.
            if(!getExchangeListId().equals("") ) {
                object.put("exchangeListID", getExchangeListId());
            }

        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toJsonString() {
        if (buildJson() == null) {
            return "";
        }

        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    /**
     * Lets the caller replace the default target; getUrl returns whatever was set last.
     */
    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }
}
