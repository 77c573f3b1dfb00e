/*
 * Builds an SMS code verification body with tempID, lang, codeID and smsCode; it carries no token.
 * The constructor sets lang from the Activity and picks the target URL from actionCode. tempId,
 * codeId and smsCode come from the caller's setters. buildJson passes the object to
 * RequestBase.prepare, and toJsonString returns an empty string if building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SmsVerifyRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String tempId ;

    private String lang ;
    private String url = AppConstants.DEFAULT_URL;

    private String codeId;
    private String smsCode;

    /**
     * normal and facebook select their AppConstants URLs. Any other actionCode keeps DEFAULT_URL.
     * A null actionCode throws NullPointerException, because a switch on a String dereferences it.
     */
    public SmsVerifyRequest(Activity activity,String actionCode) {
        setLang(AppUtils.getLanguageName(activity));
        switch (actionCode){
            case "normal":
                setUrl(AppConstants.SMS_VERIFY_NORMAL_URL);
                break;
            case "facebook":
                setUrl(AppConstants.SMS_VERIFY_FACEBOOK_URL);
                break;
            default:
        }
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    /**
     * Fields still null when this runs are omitted, since put drops null values, so calling it
     * before the setters gives a body with only lang.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("tempID", getTempId());
            object.put("lang", getLang());
            object.put("codeID", getCodeId());
            object.put("smsCode", getSmsCode());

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

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getLang() {
        return lang;
    }


    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getTempId() {
        return tempId;
    }
}
