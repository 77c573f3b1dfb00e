/*
 * Sends a one-time code for checking: the language comes from the activity, the caller sets codeID
 * and the typed smsCode, validate rejects an empty code, and toBody carries lang, codeID and
 * smsCode to the OTP verify path without any session token.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class OtpVerifyRequest6 extends RequestBase {

    private final Boolean compact = false;
    private String path = AppConstants.OTP_VERIFY_PATH;
    private String lang;
    private String smsCode;
    /**
     * codeID is not validated; if it is never set, the key is left out of the body because put
     * drops null values.
     */
    private String codeID;


    public OtpVerifyRequest6(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();
        try {

            json.put("lang", getLang());
            json.put("codeID", getCodeID());
            json.put("smsCode", getSmsCode());


        } catch (Exception e) {
            // On any exception toJson returns null, and toBody then returns an empty string.
            return null;
        }

        prepare(json);

        return json;

    }


    public String toBody() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

    public String getPath() {
        return path;
    }

    // Returns the message resource when the code is missing, or 0 when valid.
    public int validate() {
        // Only emptiness is tested, so a code of any length or content passes and returns 0.
        if (StringUtils.isEmpty(smsCode))
            return R.string.regist_step6_otp_hint;
        return 0;
    }


    public void setCodeID(String codeID) {
        this.codeID = codeID;
    }

    public String getCodeID() {return codeID; }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getLang() {
        return lang;
    }

    public String getSmsCode() {return smsCode; }
}
