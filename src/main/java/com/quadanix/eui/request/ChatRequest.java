/*
 * Builds a chat request body with token, lang, chatType and chatID, aimed at
 * AppConstants.CHAT_URL. Token and language come from the Activity in the constructor. chatType
 * and chatId must be set by the caller before toJsonString or buildJson is called. The object from
 * buildJson goes through RequestBase.prepare, and a failed build becomes an empty string in
 * toJsonString.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ChatRequest extends RequestBase {

    private final Boolean encrypt = false;

    private String chatId;
    private String token;
    private String lang;

    private String chatType;

    private String url = AppConstants.CHAT_URL;

    public ChatRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * chatType and chatID stay null unless their setters are called, and a null value passed to
     * put drops the key, so the body then carries only token and lang.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("token", getToken());
            object.put("lang", getLang());
            object.put("chatType", getChatType());
            object.put("chatID", getChatId());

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

        // encrypt is final false, so this returns the toString of a second, freshly prepared
        // object.
        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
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

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getToken() {
        return token;
    }

    public String getChatType() {
        return chatType;
    }
}
