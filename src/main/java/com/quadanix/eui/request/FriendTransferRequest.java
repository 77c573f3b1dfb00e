package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Wallet transfer to a friend, sent after the security code check: receiving user, amount and
 * the record it answers, with token and lang from the activity.
 */
public class FriendTransferRequest extends RequestBase {

    private final Boolean encodeBody = false;
    private String endpoint = AppConstants.SERVER_URL + "api/friendTransfer";

    /* Request Fields */
    private String lang;
    private String token;
    private String frdUserId;
    private String recordId;
    /**
     * amount is a primitive int, so an amount never set is sent as 0, never omitted.
     */
    private int amount;

    /* CONSTRUCTOR */
    public FriendTransferRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /* REQUEST FIELDS GETTERS AND SETTERS */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getFrdUserId() {
        return frdUserId;
    }

    public void setFrdUserId(String frdUserId) {
        this.frdUserId = frdUserId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /* REQUEST PARAMETER SETTERS AND GETTERS */
    public void setLang(String lang) {
        this.lang = lang;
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

    public String getEndpoint() {
        return endpoint;
    }

    /* TO JSON */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", getToken());
            json.put("lang", getLang());
            // The wire keys are frdUserID and recordID. A null id removes the key.
            json.put("frdUserID", getFrdUserId());
            json.put("recordID", getRecordId());
            json.put("amount", getAmount());
        } catch (Exception ex) {
            return null;
        }
        prepare(json);
        return json;
    }

    public String toPayload() {
        // A failed build gives an empty body.
        if (toJson() == null)
            return "";
        return encodeBody ? toCompactString(toJson()) : toJson().toString();
    }
}
