/*
 * Builds the password-setting body: the caller sets photoGroupID, password and passwordConfirm,
 * and toJson sends them with the language to the password-set path. The two password entries are
 * sent side by side exactly as given, and no session token is included.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class PasswordSetRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.PASSWORD_SET_PATH;
    private String lang;

    private String photoGroupID;
    private String password; //密碼
    private String passwordConfirm; // 再次密碼

    public PasswordSetRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            // Keys follow the field names; an unset field is left out of the object, since put
            // removes a key that is given a null value.
            json.put("photoGroupID", getPhotoGroupID());
            json.put("password", getPassword());
            json.put("passwordConfirm", getPasswordConfirm());

            json.put("lang", getLang());

        } catch (Exception e) {
            // On any exception the method returns null, and toBody falls back to an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    public String getLang() {
        return lang;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getPhotoGroupID() {
        return photoGroupID;
    }

    public void setPhotoGroupID(String photoGroupID) {
        this.photoGroupID = photoGroupID;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String toBody() {
        // compact is false, so the body is the object's default toString.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
