/*
 * Collects login credentials together with device and location details and turns them into a JSON
 * payload. The constructor fills the language, device token, brand-and-model string, OS release,
 * local IP, IMEI, IMSI and stored latitude and longitude. The caller supplies account and password
 * through setters. validate checks those two user fields, toJson copies every field into a
 * JSONObject and runs it through RequestBase.prepare, and toPayload serializes the result for the
 * endpoint held in url.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class LoginRequest extends RequestBase {
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_LOGIN;

    /**
     * 語系
     */
    private String lang;

    /**
     * 帳號
     */
    private String account;

    /**
     * 密碼
     */
    private String password;

    /**
     * IMEI
     */
    private String imei = "";

    /**
     * IMSI
     */
    private String imsi = "";

    /**
     * PHONE TYPE
     */
    private String phoneType;

    /**
     * PHONE SYSTEM VERSION
     */
    private String phoneSystemVersion;

    /**
     * 緯度
     */
    private String lat;

    /**
     * 經度
     */
    private String lng;

    /***
     *  裝置id
     */
    private String deviceToken;

    /**
     * IP
     */
    private String ip;

    /**
     * Values are captured when the request is constructed. A later change to the stored
     * preferences or the network does not reach this object unless a setter is called.
     */
    public LoginRequest(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));

        this.setDeviceToken(AppUtils.getDecryptedPreference(context, "deviceToken"));
        // Brand and model are joined with one space, so brand B and model M give the phone type "B
        // M".
        this.setPhoneType(Build.BRAND + " " + Build.MODEL);
        this.setPhoneSystemVersion(Build.VERSION.RELEASE);
        this.setIp(AppUtils.getLocalIpAddress());

        // 裝置IMEI
        this.setImei(AppUtils.getDeviceImei(context));

        // 裝置IMSI
        this.setImsi(AppUtils.getSimImsi(context));

        // Latitude and longitude come from decrypted preferences as strings and are sent as
        // stored, with no numeric parsing.
        this.setLat(AppUtils.getDecryptedPreference(context, "data_Latitude"));
        this.setLng(AppUtils.getDecryptedPreference(context, "data_Longitude"));
    }

    /**
     * 登入驗證
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // Checks run in order and stop at the first empty field. Account "u1" with password ""
        // returns login_password_null, and both filled returns 0. The result is a string resource
        // id, so callers must treat 0 as success rather than look it up.
        if (StringUtils.isEmpty(account)) {
            return R.string.login_account_null;
        }
        else if (StringUtils.isEmpty(password)) {
            return R.string.login_password_null;
        }
        else {
            return 0;
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImei() {
        return imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getImsi() {
        return imsi;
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

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            // The keys are the wire names and some differ from the field names, for example "Imei"
            // and "Imsi". Renaming a key changes what the server receives.
            json.put("lang", this.getLang());
            json.put("account", this.getAccount());
            json.put("password", this.getPassword());
            json.put("Imei", this.getImei());
            json.put("Imsi", this.getImsi());
            json.put("phoneType", this.getPhoneType());
            json.put("phoneSystemVersion", this.getPhoneSystemVersion());
            json.put("lat", this.getLat());
            json.put("lng", this.getLng());
            json.put("deviceToken", this.getDeviceToken());
            json.put("ip", this.getIp());
        } catch (Exception e) {
            // Any exception from a put abandons the whole object, so callers get null rather than
            // a partial map.
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String toPayload() {
        // toJson runs again for this check and for the return, building and preparing a new object
        // each time. A null becomes an empty payload. With encrypt false, the plain toString form
        // is returned.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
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

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    public String getLng() {
        return lng;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getUrl() {
        return url;
    }
}
