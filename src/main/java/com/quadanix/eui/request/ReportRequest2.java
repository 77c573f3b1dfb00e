/*
 * Builds a report request that carries only the stored token, the language and a report id. The
 * constructor fills the first two, setReportId supplies the third, and toJson passes all three
 * through RequestBase.prepare for toPayload to serialize.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ReportRequest2 extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_REPORT;

    /**
     * 語系
     */
    private String lang;

    /**
     * 功能代碼
     */
    private String reportId;

    /**
     * TOKEN
     */
    private String token;

    public ReportRequest2(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            // reportId has no default, so if setReportId is never called, put leaves the
            // "reportID" key out.
            json.put("reportID", this.getReportId());
        } catch (Exception e) {
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String toPayload() {
        // A null build gives an empty string. Otherwise the object is built again and returned as
        // toString output, since encrypt is false.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getLang() {
        return lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReportId() {
        return reportId;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
