package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LocationReporter;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * ARC data sent again for an account whose card was rejected (resend flow). Carries no token;
 * tempAuthID identifies the upload instead. Only lang is read from the activity.
 */
public class ArcVerifyRequest extends RequestBase {
    private String resudeNumOld;
    private String passport;
    private String arcName;
    private String arcBirthday;
    private String arcSequenceNum;
    private String resudeNum;
    private String arcIssueDate;
    private String lang;
    private String tempAuthId;
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.SERVER_URL + "api/arcResend";
    private String arcExpireDate;

    public ArcVerifyRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    /**
     * Returns the string resource id of the first failed check, or 0 when all pass. Each emptiness
     * check runs before its format check, so the LocationReporter helpers never see an empty
     * value. arcSequenceNum, resudeNumOld and tempAuthId are not checked.
     */
    public int getErrorResId() {
        if (StringUtils.isEmpty(resudeNum)) {
            return R.string.arc_data_arcno_hint;
        }
        // resudeNum must pass the national-id check. passport and arcName only need to be
        // non-empty.
        if (!LocationReporter.isValidNationalId(resudeNum)) {
            return R.string.arc_data_arcno_format;
        }
        if (StringUtils.isEmpty(passport)) {
            return R.string.arc_data_passport_hint;
        }
        if (StringUtils.isEmpty(arcName)) {
            return R.string.arc_data_arc_name_hint;
        }


        if (StringUtils.isEmpty(arcBirthday)) {
            return R.string.arc_data_birthday_hint;
        }
        // The birthday must give an age of at least 16.
        if (!LocationReporter.isAtLeast16YearsOld(arcBirthday)) {
            return R.string.arc_data_birthday_format;
        }

        if (StringUtils.isEmpty(arcIssueDate)) {
            return R.string.arc_data_approve_hint;
        }
        // The issue date may be today or earlier.
        if (!LocationReporter.isDateNotAfterToday(arcIssueDate)) {
            return R.string.arc_data_approve_format;
        }

        if (StringUtils.isEmpty(arcExpireDate)) {
            return R.string.arc_data_expired_hint;
        }
        // A past expiry fails here before the range check. Only a date of today or later moves on
        // to the next check, which limits how far ahead it may lie.
        if (!LocationReporter.isDateNotBeforeToday(arcExpireDate)) {
            return R.string.arc_data_expired_format;
        }
        if (!LocationReporter.isWithinDaysAhead(arcExpireDate)) {
            return R.string.arc_data_expired_format_toolong;
        }

        return 0;
    }

    public void setArcBirthday(String arcBirthday) {
        this.arcBirthday = arcBirthday;
    }

    public String getArcBirthday() {
        return arcBirthday;
    }

    public void setArcExpireDate(String arcExpireDate) {
        this.arcExpireDate = arcExpireDate;
    }

    public String getArcExpireDate() {
        return arcExpireDate;
    }

    public void setArcIssueDate(String arcIssueDate) {
        this.arcIssueDate = arcIssueDate;
    }

    public String getArcIssueDate() {
        return arcIssueDate;
    }

    public void setArcName(String arcName) {
        this.arcName = arcName;
    }

    public String getArcName() {
        return arcName;
    }

    public void setArcSequenceNum(String arcSequenceNum) {
        this.arcSequenceNum = arcSequenceNum;
    }

    public String getArcSequenceNum() {
        return arcSequenceNum;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Keys follow the field names, with tempAuthID in capital ID. Any null value drops its key.
     * An exception returns null and skips prepare.
     */
    public JSONObject toJsonObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", getLang());
            jsonObject.put("tempAuthID", getTempAuthId());
            jsonObject.put("resudeNum", getResudeNum());
            jsonObject.put("arcIssueDate", getArcIssueDate());
            jsonObject.put("arcExpireDate", getArcExpireDate());
            jsonObject.put("passport", getPassport());
            jsonObject.put("arcName", getArcName());
            jsonObject.put("arcBirthday", getArcBirthday());
            jsonObject.put("arcSequenceNum", getArcSequenceNum());
            jsonObject.put("resudeNumOld", getResudeNumOld());
        } catch (Exception e) {
            return null;
        }
        prepare(jsonObject);
        return jsonObject;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    /**
     * With encryptEnabled final false, this is the toString form, or "" on failure. Each
     * toJsonObject call rebuilds the object and reruns prepare.
     */
    public String toPayload() {
        return toJsonObject() == null ? "" : (encryptEnabled ? toCompactString(toJsonObject()) : toJsonObject().toString());
    }

    public void setResudeNum(String resudeNum) {
        this.resudeNum = resudeNum;
    }

    public String getLang() {
        return lang;
    }

    public void setResudeNumOld(String resudeNumOld) {
        this.resudeNumOld = resudeNumOld;
    }

    public String getPassport() {
        return passport;
    }

    public void setTempAuthId(String tempAuthId) {
        this.tempAuthId = tempAuthId;
    }

    public String getResudeNum() {
        return resudeNum;
    }

    public String getResudeNumOld() {
        return resudeNumOld;
    }

    public String getTempAuthId() {
        return tempAuthId;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
