package com.quadanix.eui.request;

import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Card data read by OCR from the ARC photos, handed to the data form as JSON under the keys the
 * form reads (resudeNum, arcIssueDate, arcExpireDate, arcBirthday, passport, arcName,
 * arcSequenceNum, resudeNumOld).
 */
public class ResidentCardInfo {

    /**
     * 居留證號
     */
    private String residentNum;

    /**
     * 舊居留證號
     */
    private String oldResidentNum;

    /**
     * 護照號碼
     */
    private String passport;

    /**
     * 姓名
     */
    private String name;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 核發日期
     */
    private String issueDate;

    /**
     * 居留期限
     */
    private String expireDate;

    /**
     * 居留證序號
     */
    private String sequenceNum;

    /**
     * Both card sides carry passport, number and name. A value read from the back (fromBack true)
     * only fills a field the front left empty; an empty reading never clears a field.
     */
    private String pick(String current, String value, boolean fromBack) {
        if (StringUtils.isEmpty(value)) {
            return current;
        }
        if (fromBack && !StringUtils.isEmpty(current)) {
            return current;
        }
        return value;
    }

    public void updatePassport(String value, boolean fromBack) {
        passport = pick(passport, value, fromBack);
    }

    public void updateResidentNum(String value, boolean fromBack) {
        residentNum = pick(residentNum, value, fromBack);
    }

    public void updateName(String value, boolean fromBack) {
        name = pick(name, value, fromBack);
    }

    public void setOldResidentNum(String oldResidentNum) {
        this.oldResidentNum = oldResidentNum;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public void setSequenceNum(String sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    /**
     * Fields not read yet are left out (put with null drops the key), so the form's optString
     * gives "" for them.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("resudeNum", residentNum);
            json.put("arcIssueDate", issueDate);
            json.put("arcExpireDate", expireDate);
            json.put("arcBirthday", birthday);
            json.put("passport", passport);
            json.put("arcName", name);
            json.put("arcSequenceNum", sequenceNum);
            json.put("resudeNumOld", oldResidentNum);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return json;
    }
}
