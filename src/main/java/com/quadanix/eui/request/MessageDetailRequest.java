/*
 * Builds a body asking for one message, with token, lang and a single string msgID, aimed at
 * AppConstants.MESSAGE_DETAIL_URL. Token and lang come from the Activity in the constructor, and
 * the caller supplies msgId through setMsgId. buildJson passes the object to RequestBase.prepare.
 * toJsonString returns its text, or an empty string if building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class MessageDetailRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String lang;
    private String token;
    
    private String msgId;

    private String url = AppConstants.MESSAGE_DETAIL_URL;

    public MessageDetailRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * msgID is sent as one string here, unlike MessageRequest, which sends a JSONArray under the
     * same key; a null msgId leaves the key out.
     */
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

    public void setMsgId(String msgId) {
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

    public String getMsgId() {
        return msgId;
    }

    public String getToken() {
        return token;
    }
}
