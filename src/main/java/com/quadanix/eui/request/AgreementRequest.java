/*
 * Builds the JSON body sent to the agreement endpoint from three values: the stored session token,
 * the app language name and an agreement ID. The constructor reads the token and language from the
 * Activity through AppUtils. A caller only needs to call setAgreementID before serialising. toJson
 * fills a JSONObject and passes it to prepare, and toJsonString renders that result as text.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class AgreementRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.AGREEMENT_ENDPOINT;

    private String token;
    private String lang;
    private String agreementID;
    public AgreementRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getAgreementID() {
        return agreementID;
    }

    public void setAgreementID(String agreementID) {
        this.agreementID = agreementID;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            // Sent under the short key "agrmntID". org.json drops a key whose value is null, so an
            // unset ID leaves the key out.
            outer.put("agrmntID", getAgreementID());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public String toJsonString() {
        // A null from toJson, produced when any put throws, becomes an empty string here.
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public String getEndpoint() {
        return this.endpoint;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
