/*
 * Builds the request body for the ARC-info endpoint: token and language from the activity, plus
 * the resudeNum and the ARC issue date, expiry date and sequence number. The caller must set those
 * four fields through the setters before calling toJsonObject or toPayload, because they are read
 * only when the body is built. The dates and numbers are plain strings and are sent exactly as
 * given; nothing in this class checks their format.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ArcInfoRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String resudeNum;
    private String endpoint = AppConstants.ARC_INFO_API;
    private String token;
    private String arcSequenceNum;
    private String lang;
    private String arcExpireDate;
    private String arcIssueDate;

    public ArcInfoRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getArcExpireDate() {
        return arcExpireDate;
    }

    public void setArcExpireDate(String arcExpireDate) {
        this.arcExpireDate = arcExpireDate;
    }

    public String getArcIssueDate() {
        return arcIssueDate;
    }

    public void setArcIssueDate(String arcIssueDate) {
        this.arcIssueDate = arcIssueDate;
    }

    public String getArcSequenceNum() {
        return arcSequenceNum;
    }

    public void setArcSequenceNum(String arcSequenceNum) {
        this.arcSequenceNum = arcSequenceNum;
    }


    /**
     * Key names match the wire format exactly, so renaming a getter or field does not change the
     * JSON, but editing a key string does. Null fields are dropped by put. prepare runs only after
     * all six keys are in place, and is skipped when a put throws and null is returned.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("resudeNum", getResudeNum());
            jsonObject.put("arcIssueDate", getArcIssueDate());
            jsonObject.put("arcExpireDate", getArcExpireDate());
            jsonObject.put("arcSequenceNum", getArcSequenceNum());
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
        // Calls toJsonObject twice on success (check, then serialise), so prepare runs twice. It
        // returns "" when building yields null; because encryptEnabled is false, it otherwise
        // returns the plain toString output.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setResudeNum(String resudeNum) {
        this.resudeNum = resudeNum;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getResudeNum() {
        return resudeNum;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
