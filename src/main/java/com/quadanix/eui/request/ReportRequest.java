package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * App-problem report: the problem type, the text, and the report it replies to ("" for a new
 * one), sent with the stored language and token.
 */
public class ReportRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.SERVER_URL + "api/reportSoftware";

    /**
     * 語系
     */
    private String lang;

    /**
     * TOKEN
     */
    private String token;

    /**
     * 問題類型代碼
     */
    private String softwareTypeId;

    /**
     * 回報內容
     */
    private String reportContent;

    /**
     * 回報編號
     */
    private String reportId;

    public ReportRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * Returns the message resource when the content is empty, or 0 when valid.
     */
    public int validateReportContent() {
        if (StringUtils.isEmpty(reportContent)) {
            return R.string.member_feedback_msgbox_feelings_null;
        }
        return 0;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            // The keys are "softwareTypeID" and "reportID" with a capital ID. A null value is
            // left out of the payload.
            json.put("softwareTypeID", this.getSoftwareTypeId());
            json.put("reportContent", this.getReportContent());
            json.put("reportID", this.getReportId());
        } catch (Exception e) {
            return null;
        }
        RequestBase.prepare(json);
        return json;
    }

    public String toJsonString() {
        // Returns "" when toJson fails.
        if (this.toJson() == null) {
            return "";
        }
        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSoftwareTypeId(String softwareTypeId) {
        this.softwareTypeId = softwareTypeId;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public String getSoftwareTypeId() {
        return softwareTypeId;
    }

    public String getReportContent() {
        return reportContent;
    }

    public String getReportId() {
        return reportId;
    }

    public String getUrl() {
        return url;
    }
}
