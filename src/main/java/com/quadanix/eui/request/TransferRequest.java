/*
 * Builds the JSON body for the transfer endpoint: auth token, app language and the stored default
 * language, plus a transfer ID and coordinates set by the caller. It takes a Context and reads the
 * token with AppUtils.getAuthToken. It has no prettyPrint switch, and toJsonString builds the
 * object once and returns its toString.
 */
package com.quadanix.eui.request;

import android.content.Context;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TransferRequest extends RequestBase {
    private String endpoint = AppConstants.TRANSFER_ENDPOINT;
    private String token;
    private String lang;
    private String transferID;
    private String lat;
    private String lng;
    private String deviceLang;

    public TransferRequest(Context context) {
        setLang(AppUtils.getLanguageName(context));
        setToken(AppUtils.getAuthToken(context));
        // deviceLang comes from the decrypted preference "defaultLanguage". It is sent separately
        // from lang, which comes from AppUtils.getLanguageName.
        setDeviceLang(AppUtils.getDecryptedPreference(context,"defaultLanguage"));
    }

    public String getDeviceLang() {
        return deviceLang;
    }

    public void setDeviceLang(String deviceLang) {
        this.deviceLang = deviceLang;
    }

    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("token", getToken());
            outer.put("lang", getLang());
            outer.put("transferID", getTransferID());
            // lat and lng are strings set by the caller and are not filled in the constructor. If
            // left null, org.json drops both keys.
            outer.put("lat", getLat());
            outer.put("lng", getLng());
            outer.put("deviceLang", getDeviceLang());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public String toJsonString() {
        JSONObject json = toJson();
        return json.toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLng() {
        return lng;
    }

    public void setTransferID(String transferID) {
        this.transferID = transferID;
    }

    public String getToken() {
        return token;
    }

    public String getTransferID() {
        return transferID;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
