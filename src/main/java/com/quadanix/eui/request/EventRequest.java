/*
 * Builds the body for the event call: token and language come from the activity at construction,
 * the caller fills eventID and eventType, and toJson puts all four into one object for toBody to
 * serialize.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class EventRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.EVENT_PATH;
    private String lang;

    private String eventID;

    private String eventType;
    private String token;

    public EventRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();

        try {

            json.put("token", getToken());
            json.put("lang", getLang());
            json.put("eventID", getEventID());
            // eventID and eventType are not checked here; either one left unset is dropped from
            // the object, since put with a null value removes the key.
            json.put("eventType", getEventType());

        } catch (Exception e) {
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

    public String getToken() {
        return token;
    }

    public String toBody() {
        // toJson runs again for each use in this expression, so the body reflects the fields as
        // they stand at the moment of the call; a null from toJson gives an empty string.
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

    public String getEventID() {

        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;

    }

    public String getEventType() {

        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;

    }

}
