/*
 * Builds the body of an OTP verification call that also carries device and location details. The
 * constructor collects language, the stored device token, brand and model, OS release, local IP,
 * IMEI, IMSI and the stored latitude and longitude from AppUtils and Build. The caller then sets
 * otpId and code. toJson writes every field into a JSONObject, passes it through
 * RequestBase.prepare, and toJsonString returns its text.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class OtpVerifyRequest5 extends RequestBase 
{
	/**
	 * There is no token field. The call is keyed by otpId and code instead.
	 */
	private String lang;
	private String otpId;
	private String code;
	private String deviceToken;
	/**
	 * These start as empty strings, but the constructor overwrites both with whatever AppUtils
	 * returns.
	 */
	private String imei="";
	private String imsi="";
	private String longitude;
	private String latitude;
	private String phoneType;
	private String systemVersion;
	private String ip;

	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.OTP_VERIFY_PATH;
	
	public OtpVerifyRequest5(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		// The device token, latitude and longitude are read once, here, from stored preferences
		// under these keys. Values stored after construction are not seen unless the setters are
		// called.
		this.setDeviceToken(AppUtils.getDecryptedPreference(context, "deviceToken"));
		// A brand B and model M give the phone type "B M", joined by one space.
		this.setPhoneType(Build.BRAND + " " + Build.MODEL);
		// Build.VERSION.RELEASE is the user-visible OS version string, for example "13".
		this.setSystemVersion(Build.VERSION.RELEASE);
		this.setIp(AppUtils.getLocalIpAddress());
		this.setImei(AppUtils.getDeviceImei(context));
		this.setImsi(AppUtils.getSimImsi(context));
		this.setLatitude(AppUtils.getDecryptedPreference(context, "data_Latitude"));
		this.setLongitude(AppUtils.getDecryptedPreference(context, "data_Longitude"));
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public String getDeviceToken() {
		return deviceToken;
	}
	
	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
	
	public String getImei() {
		return imei;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public String getImsi() {
		return imsi;
	}
	
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	
	public String getIp() {
		return ip;
	}
	
	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("lang", this.getLang());
			data.put("otpID", this.getOtpId());
			data.put("code", this.getCode());
			// The keys here do not all match the field names: "Imei" and "Imsi" are capitalized,
			// systemVersion goes out as "phoneSystemVersion", and latitude and longitude go out as
			// "lat" and "lng".
			data.put("Imei", this.getImei());
			data.put("Imsi", this.getImsi());
			data.put("phoneType", this.getPhoneType());
			data.put("phoneSystemVersion", this.getSystemVersion());
			data.put("lat", this.getLatitude());
			data.put("lng", this.getLongitude());
			data.put("deviceToken", this.getDeviceToken());
			// Any field left null is omitted from the object, because put removes the key for a
			// null value.
			data.put("ip", this.getIp());
		}
		catch (Exception e)
		{
			// Any exception gives null, and toJsonString then returns "".
			return null;
		}
		RequestBase.prepare(data);
		return data;
	}
	
	public String toJsonString()
	{
		if (this.toJson()==null)
			return "";
		return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
	}

	public String getApiPath()
	{
		return apiPath;
	}
	
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getOtpId() {
		return otpId;
	}

	public void setOtpId(String otpId) {
		this.otpId = otpId;
	}
	
	public String getSystemVersion() {
		return systemVersion;
	}
	
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	
	public String getPhoneType() {
		return phoneType;
	}
	
	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
}
