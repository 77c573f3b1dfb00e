/*
 * Sends the user's pick from a photo group: the caller sets photoGroupID and choosePhotoID, and
 * toJson pairs them with the language for the photo-choose path; no session token is sent.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class PhotoChooseRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.PHOTO_CHOOSE_PATH;
    private String lang;

    private String photoGroupID;
    private String choosePhotoID;



    public PhotoChooseRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("photoGroupID", getPhotoGroupID());
            // Neither ID is checked; an unset one is dropped from the object because put removes a
            // key that is given a null value.
            json.put("choosePhotoID", getChoosePhotoID());

            json.put("lang", getLang());

        } catch (Exception e) {
            // On any exception toJson returns null, and toBody sends an empty string.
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

    public void setPhotoGroupID(String photoGroupID) {
        this.photoGroupID = photoGroupID;
    }

    public String getChoosePhotoID() {
        return choosePhotoID;
    }

    public void setChoosePhotoID(String choosePhotoID) {
        this.choosePhotoID = choosePhotoID;
    }

    public String getPhotoGroupID() {
        return photoGroupID;
    }

    public String toBody() {
        // compact is false, so the body is the object's default toString.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
