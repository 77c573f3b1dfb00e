package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class NewsDetailRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String token;
    private String endpoint = AppConstants.NEWS_DETAIL_API;
    private String lang;
    private String newsId;

    public NewsDetailRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
    }

    /**
     * newsID uses capital ID. A null newsId drops the key. An exception returns null and skips
     * prepare.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", getToken());
            jsonObject.put("lang", getLang());
            jsonObject.put("newsID", getNewsId());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * With encryptEnabled final false, this is plain JSON text, or "" if building failed. Each
     * call rebuilds the object and reruns prepare.
     */
    public String toPayload() {
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
