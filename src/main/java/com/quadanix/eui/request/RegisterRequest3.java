/*
 * Builds a registration body that combines user-entered contact, identity and Facebook details
 * with device and location data gathered automatically. The constructor reads the language, device
 * token, brand and model, OS release, local IP, IMEI, IMSI and the stored latitude and longitude,
 * and setters supply the rest. validate requires only the cellphone, country code and residence
 * number. toJson writes all nineteen fields under their wire keys and passes the object to
 * RequestBase.prepare, and toPayload serializes it for the endpoint in url.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class RegisterRequest3 extends RequestBase {
    /**
     * encrypt is fixed at false per instance and decides in toPayload between
     * RequestBase.toCompactString and plain toString.
     */
    private final Boolean encrypt = false;
    private String url = AppConstants.URL_REGISTER;

    /**
     * 語系
     */
    private String lang;

    /**
     * 手機號碼
     */
    private String cellphone;

    /**
     * 電話代碼
     */
    private String countryCode;

    /**
     * 臉書帳號 [可不帶]
     */
    private String facebookAccount;

    /**
     * 臉書ID
     */
    private String facebookId;

    /**
     * 臉書登入成功後回傳的token
     */
    private String facebookToken;

    /**
     * 姓 [Optional]
     */
    private String lastName;

    /**
     * 名
     */
    private String firstName;

    /**
     * 性別
     */
    private String gender;

    /**
     * 電子信箱 [Optional]
     */
    private String email;

    /**
     * 居留證號
     */
    private String residueNum;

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
     * Device fields are captured at construction. A device token or location stored afterwards is
     * not picked up unless the setters are called.
     */
    public RegisterRequest3(Activity context) {
        this.setLang(AppUtils.getLanguageName(context));
        this.setDeviceToken(AppUtils.getDecryptedPreference(context, "deviceToken"));
        // Brand and model are joined with one space, so brand B and model M give "B M".
        this.setPhoneType(Build.BRAND + " " + Build.MODEL);
        this.setPhoneSystemVersion(Build.VERSION.RELEASE);
        this.setIp(AppUtils.getLocalIpAddress());

        // 裝置IMEI
        this.setImei(AppUtils.getDeviceImei(context));

        // 裝置IMSI
        this.setImsi(AppUtils.getSimImsi(context));

        // Coordinates stay strings, exactly as read from the decrypted preferences.
        this.setLat(AppUtils.getDecryptedPreference(context, "data_Latitude"));
        this.setLng(AppUtils.getDecryptedPreference(context, "data_Longitude"));
    }

    /**
     * 驗證邏輯
     * 回傳提示訊息字串資源，0 表示驗證通過
     */
    public int validate() {
        // The first empty field decides the message, and cellphone and country code share one.
        // Example: cellphone "0912" with no country code returns regist_step1_verification_remark.
        // Names, gender, email and the Facebook fields are not checked.
        if (StringUtils.isEmpty(cellphone)) {
            return R.string.regist_step1_verification_remark;
        }
        else if (StringUtils.isEmpty(countryCode)) {
            return R.string.regist_step1_verification_remark;
        }
        else if (StringUtils.isEmpty(residueNum)) {
            // The residence number is checked last, so it is reported only once both phone fields
            // are filled.
            return R.string.issue_transfer_step2_arcno_null;
        }
        else {
            return 0;
        }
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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setFacebookAccount(String facebookAccount) {
        this.facebookAccount = facebookAccount;
    }

    public String getFacebookAccount() {
        return facebookAccount;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getFacebookToken() {
        return facebookToken;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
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
            // A field left unset is null, and org.json's put with a null value leaves its key out,
            // so unset optional fields such as email do not appear in the object.
            json.put("lang", this.getLang());
            json.put("cellphone", this.getCellphone());
            json.put("countryCode", this.getCountryCode());
            json.put("facebookAccount", this.getFacebookAccount());
            // Some wire keys differ from the field names: facebookId goes out as "facebookID", and
            // IMEI and IMSI go out as "Imei" and "Imsi". The server sees only these keys.
            json.put("facebookID", this.getFacebookId());
            json.put("facebookToken", this.getFacebookToken());
            json.put("firstName", this.getFirstName());
            json.put("lastName", this.getLastName());
            json.put("gender", this.getGender());
            json.put("email", this.getEmail());
            json.put("Imei", this.getImei());
            json.put("Imsi", this.getImsi());
            json.put("phoneType", this.getPhoneType());
            json.put("phoneSystemVersion", this.getPhoneSystemVersion());
            json.put("lat", this.getLat());
            json.put("lng", this.getLng());
            json.put("deviceToken", this.getDeviceToken());
            json.put("ip", this.getIp());
            json.put("resudeNum", this.getResidueNum());
        } catch (Exception e) {
            // A failing put makes toJson return null and drops every field already added.
            return null;
        }

        RequestBase.prepare(json);

        return json;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String toPayload() {
        // Every toJson call rebuilds and re-prepares the object: one build for this null check and
        // up to two more in the return. encrypt is false, so the toString form is returned.
        if (this.toJson() == null) {
            return "";
        }

        return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLang() {
        return lang;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLastName() {
        return lastName;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }

    public String getLat() {
        return lat;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getLng() {
        return lng;
    }

    public void setResidueNum(String residueNum) {
        this.residueNum = residueNum;
    }

    public String getPhoneSystemVersion() {
        return phoneSystemVersion;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public String getResidueNum() {
        return residueNum;
    }

    public String getUrl() {
        return url;
    }
}
