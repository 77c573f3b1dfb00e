/*
 * Builds the request body for the app-version endpoint from the caller's language, the stored
 * token and a version string. The constructor fills all three fields from the activity.
 * toJsonObject turns them into JSON keys and passes the object to the inherited prepare. toPayload
 * serialises that result, and getEndpoint supplies the target address from AppConstants.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class AppVersionRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.APP_VERSION_API;
    private String appVersion;
    private String token;
    private String lang;

    public AppVersionRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
        // The version comes from this literal, not from the activity; calling setAppVersion before
        // toJsonObject replaces it.
        setAppVersion("2.3.3");
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Android's JSONObject.put removes a key when the value is null, so an unset field is left out
     * rather than sent as JSON null; if any put throws, null is returned and prepare is not run.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("appVersion", getAppVersion());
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
        // Each toJsonObject call builds a new object and runs prepare again, so this line builds
        // it twice: once for the null check and once to serialise. encryptEnabled is fixed false,
        // so the result is the plain toString form, or "" when building failed.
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
