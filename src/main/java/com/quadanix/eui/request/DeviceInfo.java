/*
 * Gathers device details for the device-info endpoint: the language, a brand-and-model string, and
 * a device token read from decrypted preferences. The class has no JSON builder, so callers read
 * every value through the getters. The endpoint comes from AppConstants.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

public class DeviceInfo extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.DEVICE_INFO_API;
    private String deviceToken;
    private String token = "";
    private String lang;

    private String deviceModel;
    public DeviceInfo(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
        setToken(AppUtils.getToken(activity));
        // Brand and model are joined with one space; for example, brand "X" and model "Y" give "X
        // Y".
        setDeviceModel(Build.BRAND + " " + Build.MODEL);

        // The device token is read under the preference key "deviceToken"; whatever
        // getDecryptedPreference returns for that key is stored unchanged, including null.
        setDeviceToken(AppUtils.getDecryptedPreference(activity, "deviceToken"));
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    private String extraInfo;
    private String extraData;
    private String appKey;
    private String appChannel;
    public String getAppKey() {
        return appKey;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setToken(String token) {
        // the token is not stored; it stays empty
    }

    public String getLang() {
        return lang;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getToken() {
        return token;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
