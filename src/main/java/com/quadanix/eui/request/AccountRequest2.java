/*
 * Builds the JSON body for the account call: the constructor takes the language and token from the
 * activity, the caller sets accountID, and toJson gathers token, lang and accountID into one
 * object that toBody serializes for the account path.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class AccountRequest2 extends RequestBase {

    /**
     * Fixed at false, so toBody always takes the plain toString branch and toCompactString is
     * never reached.
     */
    private final Boolean compact = false;

    private String path = AppConstants.ACCOUNT_PATH;
    private String lang;

    private String accountID;
    private String token;

    public AccountRequest2(Activity activity) {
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
            // accountID has no default; if it was never set, put with a null value leaves the key
            // out of the object.
            json.put("accountID", getAccountID());

        } catch (Exception e) {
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

    public String getToken() {
        return token;
    }

    public String toBody() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

    public String getAccountID() {

        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;

    }

}
