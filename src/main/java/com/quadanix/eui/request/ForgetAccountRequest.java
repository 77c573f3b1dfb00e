/*
 * Assembles the recover-account request: the account entered as a phone number or email, the value
 * in resudeNum, and a snapshot of the device taken in the constructor. The constructor reads the
 * device token and saved coordinates from decrypted preferences, plus the IMEI, IMSI, brand and
 * model, OS release and local IP, and defaults validateType to CELLPHONE. The screen then sets
 * account, countryCode and resudeNum, and validateType for email, calls validate, and sends toBody
 * to the forget-account path. It carries no session token.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LocationReporter;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class ForgetAccountRequest extends RequestBase {

    private final Boolean compact = false;

    private String path = AppConstants.FORGET_ACCOUNT_PATH;
    private String lang;

    private String account; // 휴대폰 또는 이메일(validateType)
    private String countryCode;

    private String resudeNum;

    private String validateType; // CELLPHONE/EMAIL

    private String deviceToken;
    private String imei;
    private String imsi;
    private String phoneType;
    private String phoneSystemVersion;
    private String longitude;
    private String latitude;
    private String ip;

    public ForgetAccountRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));

        setDeviceToken(AppUtils.getDecryptedPreference((Context) activity, "deviceToken"));
        setPhoneType(Build.BRAND + " " + Build.MODEL);
        setPhoneSystemVersion(Build.VERSION.RELEASE);
        setIp(AppUtils.getLocalIpAddress());

        setImei(AppUtils.getDeviceImei((Context)activity));
        setImsi(AppUtils.getSimImsi((Context)activity));
        // Coordinates are the strings saved under data_Latitude and data_Longitude, read back from
        // preferences rather than taken from a live location fix.
        setLatitude(AppUtils.getDecryptedPreference((Context)activity, "data_Latitude"));
        setLongitude(AppUtils.getDecryptedPreference((Context)activity, "data_Longitude"));
        setIp(LocationReporter.getLocalIpAddress());

        // CELLPHONE is the default, so a caller taking an email must call setValidateType with
        // EMAIL before validate and toJson, or the country code is sent and the phone message is
        // shown.
        setValidateType("CELLPHONE");
    }

    // Returns the message resource for the first missing field, or 0 when valid.
    public int validate() {
        // An empty account picks the message that matches validateType; for any other type the
        // switch falls through and the resudeNum check runs instead.
        if (StringUtils.isEmpty(account)) {

            switch (validateType) {
                case "CELLPHONE":
                    return R.string.issue_forget_phone_null;
                case "EMAIL":
                    return R.string.issue_forget_account_email_null;
                default:
                    break;
            }

        }

        // Reached only when account is filled or validateType is neither known type; countryCode
        // is not checked here.
        if (StringUtils.isEmpty(resudeNum)) {
            return R.string.issue_forget_arc_note;
        }

        return 0;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getImei() {
        return imei;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIp() {
        return ip;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public JSONObject toJson() {

        JSONObject json = new JSONObject();


        try {

            // The account key is written only for the two known types; an EMAIL request sends
            // countryCode as an empty string so the key is present but blank, while any other type
            // leaves out both account and countryCode.
            switch (validateType) {
                case "CELLPHONE":
                    json.put("account", account);
                    json.put("countryCode", countryCode);
                    break;
                case "EMAIL":
                    json.put("account", account);
                    json.put("countryCode", "");
                    break;
                default:
                    break;
            }
            json.put("resudeNum", getResudeNum());
            json.put("validateType", getValidateType());

            // Keys here are written by hand and differ from the fields in case (Imei, Imsi) and in
            // name (lat and lng for latitude and longitude), so renaming a field does not change
            // the body.
            json.put("Imei", getImei());
            json.put("Imsi", getImsi());
            json.put("phoneType", getPhoneType());
            json.put("phoneSystemVersion", getPhoneSystemVersion());
            json.put("lat", getLatitude());
            json.put("lng", getLongitude());
            json.put("deviceToken", getDeviceToken());

            json.put("ip", getIp());

            json.put("lang", getLang());

        } catch (Exception e) {
            // Any exception while filling returns null, and toBody then sends an empty string.
            return null;
        }

        prepare(json);

        return json;

    }

    public String getPath() {
        return path;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String toBody() {
        return toJson() == null ? "" : (compact
                ? toCompactString(toJson()) : toJson().toString());
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setResudeNum(String resudeNum) {
        this.resudeNum = resudeNum;
    }

    public String getResudeNum() {
        return resudeNum;
    }

    public void setValidateType(String validateType) {
        this.validateType = validateType;
    }

    public String getValidateType() {
        return validateType;
    }

}
