/*
 * Builds the JSON body for the registration endpoint from user fields and device details. The
 * caller supplies the phone number, country code, passwords and a temporary registration ID. It
 * sends no session token. Instead the constructor reads the device token and saved latitude and
 * longitude from decrypted preferences, builds the phone type and OS version from Build, and gets
 * the local IP, IMEI and IMSI through AppUtils. Callers set the user fields, call validate, and
 * send toJson or toJsonString only when it returns 0.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class RegistrationRequest extends RequestBase {

    private final Boolean prettyPrint = false;
    private String endpoint = AppConstants.REGISTRATION_ENDPOINT;

    private String lang;
    private String tempRegistID;
    private String cellphone;
    private String countryCode;
    private String password;
    private String passwordConfirm;
    private String phoneType;
    private String phoneSystemVersion;
    private String lat;
    private String lng;
    private String deviceToken;
    private String ip;
    /**
     * Sent under the capitalised keys "Imei" and "Imsi", matching these field names.
     */
    private String Imei = "";
    private String Imsi = "";

    public RegistrationRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setDeviceToken(AppUtils.getDecryptedPreference(activity,"deviceToken"));
        // Brand and model are joined by one space; for example, BRAND "abc" and MODEL "x1" give
        // "abc x1".
        setPhoneType(Build.BRAND + " " + Build.MODEL);
        setPhoneSystemVersion(Build.VERSION.RELEASE);
        setIp(AppUtils.getLocalIpAddress());
        setImei(AppUtils.getDeviceImei(activity));
        setImsi(AppUtils.getSimImsi(activity));
        // Latitude and longitude are read as stored strings from the preferences, not from a live
        // location fix, so they hold whatever was last saved.
        setLat(AppUtils.getDecryptedPreference(activity,"data_Latitude"));
        setLng(AppUtils.getDecryptedPreference(activity,"data_Longitude"));
    }

    /**
     * Returns a string resource ID for the first failing rule, or 0 when all pass, and the order
     * matters. A missing cellphone or country code share one message. Next, both passwords must be
     * non-empty before equals compares them, and then they must match. Last, the PasswordStrength
     * score must be at least 2. For example, "abc" and "abd" return the password_different message
     * without reaching the strength check.
     */
    public int validate() {
        if (StringUtils.isEmpty(cellphone))return R.string.regist_step1_verification_remark;
        if (StringUtils.isEmpty(countryCode))return R.string.regist_step1_verification_remark;
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordConfirm))return R.string.regist_step3_data_password_null;
        if (!password.equals(passwordConfirm))return R.string.regist_step3_data_password_different;
        if (PasswordStrength.passwordStrength(password) < 2)return R.string.issue_forget_step4_length;
        return 0;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setImei(String Imei) {
        this.Imei = Imei;
    }

    public String getImei() {
        return Imei;
    }

    public void setImsi(String Imsi) {
        this.Imsi = Imsi;
    }

    public String getImsi() {
        return Imsi;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    // convert to formated Json
    public JSONObject toJson() {
        JSONObject outer = new JSONObject();
        try {
            outer.put("lang", getLang());
            outer.put("cellphone", getCellphone());
            outer.put("countryCode", getCountryCode());
            // tempRegistID has no default and is not filled in the constructor. validate does not
            // check it, so an unset ID is simply absent from the body.
            outer.put("tempRegistID", getTempRegistID());
            // Both the password and its confirmation go into the body exactly as entered.
            outer.put("password", getPassword());
            outer.put("passwordConfirm", getPasswordConfirm());
            outer.put("Imei", getImei());
            outer.put("Imsi", getImsi());
            outer.put("phoneType", getPhoneType());
            outer.put("phoneSystemVersion", getPhoneSystemVersion());
            outer.put("lat", getLat());
            outer.put("lng", getLng());
            outer.put("deviceToken", getDeviceToken());
            outer.put("ip", getIp());
        } catch (Exception e) {
            return null;
        }
        prepare(outer);
        return outer;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    // Convert to Json String
    public String toJsonString() {
        if (toJson() == null) return "";
        return (prettyPrint) ? toCompactString(toJson()) : toJson().toString();
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLang() {
        return lang;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLat() {
        return lat;
    }

    public void setPasswordConfirm(String passwordConfirm) {
        this.passwordConfirm = passwordConfirm;
    }

    public String getLng() {
        return lng;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    public String getPassword() {
        return password;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getPasswordConfirm() {
        return passwordConfirm;
    }

    public void setTempRegistID(String tempRegistID) {
        this.tempRegistID = tempRegistID;
    }

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getTempRegistID() {
        return tempRegistID;
    }

    public String getEndpoint() {
        return this.endpoint;
    }
}
