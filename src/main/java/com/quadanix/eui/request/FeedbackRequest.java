/*
 * Carries a feedback report to the feedback path. The constructor fills language and token from
 * the activity; the screen sets feel and reportContent, calls validate, and on 0 sends toBody,
 * which wraps token, lang, feel, reportContent and reportID in one JSON object.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class FeedbackRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.FEEDBACK_PATH;
    private String lang;

    private String feel;
    private String reportContent;
    /**
     * Starts as an empty string rather than null, so the reportID key is present in the body even
     * when setReportID is never called.
     */
    private String reportID = "";
    private String token;
    public FeedbackRequest(Activity activity) {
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
            json.put("feel", getFeel());
            json.put("reportContent", getReportContent());
            json.put("reportID", getReportID());

        } catch (Exception e) {
            // A failure while filling returns null, and toBody then sends an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    // Returns the message resource for the first missing field, or 0 when valid.
    public int validate() {

        // Checks run in order: with both feel and reportContent empty, the feelings message is
        // returned, and the content message only shows once feel is filled.
        if (StringUtils.isEmpty(feel))
            return R.string.member_feedback_msgbox_feelings_null;

        if (StringUtils.isEmpty(reportContent))
            return R.string.remit_problem_step2_content_null;

        return 0;
    }

    public void setFeel(String feel) {
        this.feel = feel;
    }

    public String getFeel() {
        return feel;
    }

    public String getLang() {
        return lang;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public String getReportContent() {
        return reportContent;
    }

    public String getToken() {
        return token;
    }

    public String getReportID() {
        return reportID;
    }

    public void setReportID(String reportID) {
        this.reportID = reportID;
    }

    public String toBody() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

}
