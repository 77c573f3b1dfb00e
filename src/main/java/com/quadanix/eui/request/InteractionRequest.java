/*
 * Builds the JSON body for the interaction endpoint. The session token and language come from the
 * constructor. The caller sets an interaction ID with setInteractID before serialising.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class InteractionRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.INTERACTION_ENDPOINT;

    private String lang;
    private String token;
    private String interactID;

    public InteractionRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getInteractID() {
        return interactID;
    }

    public void setInteractID(String interactID) {
        this.interactID = interactID;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            // An interaction ID left null is removed by org.json rather than sent as null, so the
            // body then holds only token and lang.
            outer.put("interactID", getInteractID());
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
        // Returns an empty string when toJson gives null. Otherwise the object is built again and
        // rendered compactly by toString.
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
