/*
 * Builds the request body for the background-image endpoint. The body holds the token and language
 * taken from the activity, plus a backgroundImg value the caller sets. toJsonObject fills the
 * three keys and hands the object to prepare; toPayload turns it into the string that is sent.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class BackgroundImageRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String token;
    private String endpoint = AppConstants.BACKGROUND_IMAGE_API;
    private String lang;
    private String backgroundImg;

    public BackgroundImageRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));

    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    /**
     * An unset backgroundImg is null, and put then removes that key instead of writing null. On an
     * exception the method returns null and prepare is not called.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("backgroundImg", getBackgroundImg());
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
        // Returns "" when toJsonObject yields null; otherwise builds the object a second time and
        // returns its plain toString output, because encryptEnabled is false.
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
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
}
