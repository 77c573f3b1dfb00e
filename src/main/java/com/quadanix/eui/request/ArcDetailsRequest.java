package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Front side of the ARC during registration: the dates read from the card and one Base64 entry
 * per front photo. No token is sent; the reply starts the registration's tempID.
 */
public class ArcDetailsRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.SERVER_URL + "api/arcFront";
    private String lang;

    /**
     * 生日
     */
    private String arcBirthday;

    /**
     * 核發日期
     */
    private String arcIssueDate;

    /**
     * 居留期限
     */
    private String arcExpireDate;

    /**
     * 正面照片 (Base64 陣列)
     */
    private JSONArray photoBase64;

    public ArcDetailsRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    /**
     * Nothing is validated here, so the dates go out as given. Any null field drops its key. An
     * exception returns null and prepare is skipped.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", getLang());
            jsonObject.put("arcBirthday", getArcBirthday());
            jsonObject.put("arcIssueDate", getArcIssueDate());
            jsonObject.put("arcExpireDate", getArcExpireDate());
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

    public void setArcBirthday(String arcBirthday) {
        this.arcBirthday = arcBirthday;
    }

    public void setArcIssueDate(String arcIssueDate) {
        this.arcIssueDate = arcIssueDate;
    }

    public void setArcExpireDate(String arcExpireDate) {
        this.arcExpireDate = arcExpireDate;
    }

    public void setPhotoBase64(JSONArray photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public String getLang() {
        return lang;
    }

    public String getArcBirthday() {
        return arcBirthday;
    }

    public String getArcIssueDate() {
        return arcIssueDate;
    }

    public String getArcExpireDate() {
        return arcExpireDate;
    }

    public JSONArray getPhotoBase64() {
        return photoBase64;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
