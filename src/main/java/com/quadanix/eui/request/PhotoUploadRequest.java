package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Personal photo of phone registration, sent as Base64 text in a JSON body (not multipart) with
 * lang and tempID; no token is sent.
 */
public class PhotoUploadRequest extends RequestBase {

    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.SERVER_URL + "api/personalPhoto";

    private String lang;
    private String tempId;

    /**
     * 個人照片 (Base64)
     */
    private String photoBase64;

    public PhotoUploadRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    /**
     * The key is "tempID" with capital ID and the photo goes under "photo". A null value drops
     * its key.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", getLang());
            jsonObject.put("tempID", getTempId());
            jsonObject.put("photo", getPhotoBase64());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public String toPayload() {
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public String getLang() {
        return lang;
    }

    public String getTempId() {
        return tempId;
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
