/*
 * Reports a problem with a remittance. The constructor fills the language and the stored token,
 * and the caller sets the remittance number, the description and, optionally, a report id.
 * validate requires only the description, and toJson sends all five values through
 * RequestBase.prepare for toPayload to serialize.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class RemitProblemRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_REMIT_PROBLEM;

    /**
     * 語系
     */
    private String lang;

    /**
     * token
     */
    private String token;

    /**
     * 匯款編號
     */
    private String remitNo;

    /**
     * 問題描述
     */
    private String reportContent;

    /**
     * 功能代碼
     */
    private String reportId = "";

    public RemitProblemRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setToken(AppUtils.getToken(context));
    }

    /**
     * 匯款問題回報 驗證邏輯
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // Only reportContent is checked, and remitNo may stay unset, in which case put leaves it
        // out of the JSON. Example: reportContent "" returns remit_problem_step2_content_null, and
        // any non-empty text returns 0.
        if (StringUtils.isEmpty(reportContent)) {
            return R.string.remit_problem_step2_content_null;
        }
        else {
            return 0;
        }
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("token", this.getToken());
            json.put("lang", this.getLang());
            json.put("remitNo", this.getRemitNo());
            json.put("reportContent", this.getReportContent());
            // reportId defaults to "", so the "reportID" key is sent even when no id is set. The
            // wire key uses a capital ID.
            json.put("reportID", this.getReportId());
        } catch (Exception e) {
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setRemitNo(String remitNo) {
        this.remitNo = remitNo;
    }

    public String toPayload() {
        // A null build gives an empty payload. Otherwise toJson runs again and its toString output
        // is returned, since encrypt is false.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getLang() {
        return lang;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getRemitNo() {
        return remitNo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReportContent() {
        return reportContent;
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
