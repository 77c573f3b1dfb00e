/*
 * Adds a payee: the constructor takes language and token from the activity, the form fills
 * nickname, country code, cellphone, relationship and optionally accountID, validate names the
 * first bad field, and toBody serializes all seven values for the payee-add path.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class PayeeAddRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.PAYEE_ADD_PATH;
    private String lang;

    private String accountID;
    private String nickName;
    private String countryCode;
    private String cellphone;
    private String relationship;
    private String token;

    public PayeeAddRequest(Activity activity) {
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
            json.put("nickName", getNickName());
            json.put("countryCode", getCountryCode());
            json.put("cellphone", getCellphone());
            json.put("relationship", getRelationship());
            // accountID is not part of validate; when unset it is simply absent from the body.
            json.put("accountID", getAccountID());

        } catch (Exception e) {
            // Any exception while filling returns null, which toBody turns into an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    // Returns the message resource for the first invalid field, or 0 when valid.
    public int validate() {
        // Checks run top to bottom and stop at the first failure, so only one message is returned
        // per call.
        if (StringUtils.isEmpty(nickName))
            return R.string.remit_payee_add_nickname_null;

        // An empty country code reuses the phone-missing message, so the user sees the same prompt
        // for either part of the number.
        if (StringUtils.isEmpty(countryCode))
            return R.string.remit_payee_add_phone_null;

        if (StringUtils.isEmpty(cellphone))
            return R.string.remit_payee_add_phone_null;

        // A number shorter than nine characters is rejected: 12345678 (8 characters) returns the
        // phone-error message and 123456789 (9) passes; there is no upper bound or digit check.
        if (cellphone.length() < 9)
            return R.string.remit_payee_add_phone_error;

        // The value UNSELECT counts as no relationship and gets the same message as an empty one.
        if (StringUtils.isEmpty(relationship) || relationship.equals("UNSELECT"))
            return R.string.remit_payee_add_relationship_null;

        return 0;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getAccountID() {
        return accountID;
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

    public String getLang() {
        return lang;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getToken() {
        return token;
    }

    public String toBody() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
