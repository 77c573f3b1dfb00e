/*
 * Builds a serial-number request body with token, lang, country and serialNum, aimed at
 * AppConstants.SERIAL_NUM_URL. The constructor fills token and lang from the Activity through
 * AppUtils. country and serialNum stay null until their setters are called. buildJson passes the
 * object to RequestBase.prepare, and toJsonString returns its text or an empty string if building
 * fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SerialNumRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;
    private String country;
    private String serialNum;

    private String url = AppConstants.SERIAL_NUM_URL;

    public SerialNumRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Each value left null is dropped by put, so with neither setter called only token and lang
     * are sent.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            object.put("country", getCountry());
            object.put("serialNum", getSerialNum());

        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * encrypt is final false, so the result is the toString of a second, freshly prepared
     * buildJson object.
     */
    public String toJsonString() {

        if (buildJson() == null) {
            return "";
        }

        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    public void setSerialNum(String serialNum){
        this.serialNum = serialNum;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public String getToken() {
        return token;
    }
}
