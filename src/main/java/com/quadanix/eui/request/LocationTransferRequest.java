/*
 * Builds the request body that sends a location to the endpoint in
 * AppConstants.LOCATION_TRANSFER_API. The constructor takes a Context, so any Context, not only an
 * Activity, can create it. The token comes from AppUtils.getAuthToken rather than getToken. The
 * caller sets the transfer id and coordinates before calling toPayload.
 */
package com.quadanix.eui.request;

import android.content.Context;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class LocationTransferRequest extends RequestBase {
    private String token;
    private String endpoint = AppConstants.LOCATION_TRANSFER_API;
    private String lng;
    private String lang;
    private String transferId;
    private String userId;
    private String lat;

    public LocationTransferRequest(Context context) {
        setLang(AppUtils.getLanguageName(context));
        setToken(AppUtils.getAuthToken(context));
    }

    /**
     * Keys "userID" and "transferID" use a capital ID, unlike their getters. Null values are
     * dropped by put. If a put throws, the method returns null and prepare is skipped.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("userID", getUserId());
            jsonObject.put("transferID", getTransferId());
            jsonObject.put("lat", getLat());
            jsonObject.put("lng", getLng());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toPayload() {
        // Serialises a single toJsonObject result. This class has no encryptEnabled switch, so the
        // plain toString form is the only output.
        return toJsonObject().toString();
    }

    /**
     * Coordinates are stored and sent as strings, so their precision and format are exactly what
     * the caller passes in.
     */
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

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public String getTransferId() {
        return transferId;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getUserId() {
        return userId;
    }
}
