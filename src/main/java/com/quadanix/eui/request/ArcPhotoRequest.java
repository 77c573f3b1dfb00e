package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Back side of the ARC during registration: serial number and ARC number with one Base64 entry
 * per back photo, tied to the registration by tempID. No token is sent.
 */
public class ArcPhotoRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.SERVER_URL + "api/arcBack";
    private String lang;

    /**
     * 暫存編號
     */
    private String tempId;

    /**
     * 居留證號
     */
    private String resudeNum;

    /**
     * 居留證序號
     */
    private String arcSequenceNum;

    /**
     * 背面照片 (Base64 陣列)
     */
    private JSONArray photoBase64;

    public ArcPhotoRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    /**
     * The key "tempID" has a capital ID. Any null field drops its key. An exception returns null
     * and prepare is skipped.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", getLang());
            jsonObject.put("tempID", getTempId());
            jsonObject.put("resudeNum", getResudeNum());
            jsonObject.put("arcSequenceNum", getArcSequenceNum());
            jsonObject.put("photo", getPhotoBase64());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    /**
     * encryptEnabled is final false, so the result is the toString form, or "" on failure.
     */
    public String toPayload() {
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setResudeNum(String resudeNum) {
        this.resudeNum = resudeNum;
    }

    public void setArcSequenceNum(String arcSequenceNum) {
        this.arcSequenceNum = arcSequenceNum;
    }

    public void setPhotoBase64(JSONArray photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public String getLang() {
        return lang;
    }

    public String getTempId() {
        return tempId;
    }

    public String getResudeNum() {
        return resudeNum;
    }

    public String getArcSequenceNum() {
        return arcSequenceNum;
    }

    public JSONArray getPhotoBase64() {
        return photoBase64;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
