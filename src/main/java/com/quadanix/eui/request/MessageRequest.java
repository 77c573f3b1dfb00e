/*
 * Builds a message request body with token, lang and a JSONArray of message ids, aimed at
 * AppConstants.MESSAGE_URL. The constructor fills token and lang from the Activity through
 * AppUtils. The caller supplies the array through setMsgId. buildJson nests the array under msgID
 * and passes the object to RequestBase.prepare, and toJsonString serialises it or returns an empty
 * string on failure.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;
    
    /**
     * Holds the ids as a JSONArray, so buildJson writes msgID as a JSON array rather than a single
     * string.
     */
    private JSONArray msgId;

    private String url = AppConstants.MESSAGE_URL;

    public MessageRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            object.put("msgID", getMsgId());


        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toJsonString() {

        if (buildJson() == null) {
            return "";
        }

        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    /**
     * Only the reference is stored, so changes made to the array after this call still show up in
     * later buildJson output.
     */
    public void setMsgId(JSONArray msgId) {
        this.msgId = msgId;
    }

    public String getUrl() {
        return this.url;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLang() {
        return lang;
    }

    public JSONArray getMsgId() {
        return msgId;
    }

    public String getToken() {
        return token;
    }
}
