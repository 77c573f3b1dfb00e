/*
 * Holds the fields of an ARC data submission, checks them with validate, and turns them into a
 * JSON body through buildJson and toJsonString, aimed at the fixed AppConstants.ARC_DATA_URL. The
 * constructor fills only lang, from the Activity. The caller sets the other fields through setters
 * before validating or serialising. buildJson does not call validate, so a request that fails
 * validation still serialises. residenceNumOld, arcName, arcBirthday and arcSequenceNum start as
 * empty strings, while tempMigrateId, residenceNum, the two dates and passport stay null until
 * set.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LocationReporter;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class ArcDataRequest extends RequestBase {

    private String lang ;
    private String tempMigrateId ;

    private String residenceNum;
    private String residenceNumOld = "";
    private String arcIssueDate;
    private String arcExpireDate;
    private String passport;

    private String arcName = "";
    private String arcBirthday = "";
    private String arcSequenceNum = "";

    private String url = AppConstants.ARC_DATA_URL;
    /**
     * Final and false, so toJsonString never takes the toCompactString branch and returns the
     * plain toString form.
     */
    private final Boolean encrypt = false;


    public ArcDataRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    /**
     * Runs the checks in a fixed order and returns the string resource ID of the first one that
     * fails, or 0 when every check passes, so any nonzero result is a message to show. For
     * example, a filled residence number that fails isValidNationalId returns
     * arc_data_arcno_format even if passport is empty, because later checks are never reached.
     */
    public int validate(){
        if (StringUtils.isEmpty(residenceNum)) {
            return R.string.arc_data_arcno_hint;
        }else if (!
                LocationReporter.isValidNationalId(residenceNum)) {
            return R.string.arc_data_arcno_format;
        }else if (StringUtils.isEmpty(passport)) {
            return R.string.arc_data_passport_hint;
        }else if (!
                LocationReporter.isDateNotAfterToday(arcIssueDate)) {
            return R.string.arc_data_approve_format;
        }else if (StringUtils.isEmpty(arcExpireDate)) {
            return R.string.arc_data_expired_hint;
        }else if (!
                LocationReporter.isDateNotBeforeToday(arcExpireDate)) {
            return R.string.arc_data_expired_format;
        }else if (!
                LocationReporter.isWithinDaysAhead(arcExpireDate)) {
            return R.string.arc_data_expired_format_toolong;
        }
        return 0; // all fields are valid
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
     * Copies the fields into a new JSONObject under the request's key names and passes it to
     * RequestBase.prepare before returning it. Android's JSONObject.put removes the key when the
     * value is null, so fields never set are absent from the body. If put throws, the partly
     * filled object is dropped, prepare is skipped and null is returned.
     */
    public JSONObject buildJson() {

        JSONObject object = new JSONObject();

        try {

            object.put("lang", getLang());
            object.put("tempMigrateID", getTempMigrateId());
            // The JSON key is resudeNum, not the field name; keep the string exactly as written if
            // the field is renamed, and likewise resudeNumOld below.
            object.put("resudeNum", getResidenceNum());
            object.put("arcIssueDate", getArcIssueDate());
            object.put("arcExpireDate", getArcExpireDate());
            object.put("passport", getPassport());
            object.put("arcName", getArcName());
            object.put("arcBirthday", getArcBirthday());
            object.put("arcSequenceNum", getArcSequenceNum());
            object.put("resudeNumOld", getResidenceNumOld());

        } catch (Exception e) {
            return null;
        }

        prepare(object);

        return object;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    /**
     * Calls buildJson once to test for failure and again for the returned text, so prepare runs on
     * two fresh objects; a failed build yields an empty string rather than null.
     */
    public String toJsonString() {
        if (buildJson() == null) {
            return "";
        }

        return encrypt ? toCompactString(buildJson()) : buildJson().toString();
    }

    public void setResidenceNum(String residenceNum) {
        this.residenceNum = residenceNum;
    }

    /**
     * The parameter is named residenceNum but this sets residenceNumOld, which buildJson sends as
     * resudeNumOld.
     */
    public void setResidenceNumOld(String residenceNum) {
        this.residenceNumOld = residenceNum;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLang() {
        return lang;
    }

    public void setTempMigrateId(String tempId){
        this.tempMigrateId = tempId;
    }


    public String getPassport() {
        return passport;
    }

    public String getResidenceNum() {
        return residenceNum;
    }
    public String getResidenceNumOld() {
        return residenceNumOld;
    }

    public String getTempMigrateId() {
        return tempMigrateId;
    }
}
