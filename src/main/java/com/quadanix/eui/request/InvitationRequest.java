/*
 * Builds the JSON body for the invitation endpoint from the session token, the app language and a
 * sales code for the invited party, which the caller supplies through setInvitedSalesCode. Token
 * and language come from AppUtils in the constructor. toJson assembles the object and hands it to
 * prepare, and toJsonString wraps it as text.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class InvitationRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.INVITATION_ENDPOINT;

    private String lang;
    private String token;
    private String invitedSalesCode;

    public InvitationRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getInvitedSalesCode() {
        return invitedSalesCode;
    }

    public void setInvitedSalesCode(String invitedSalesCode) {
        this.invitedSalesCode = invitedSalesCode;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            outer.put("invitedSalesCode", getInvitedSalesCode());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toJsonString() {
        // Returns "" when toJson gives null. Each call to toJson builds a fresh object, so two are
        // made on the normal path.
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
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
        return this.endpoint;
    }
}
