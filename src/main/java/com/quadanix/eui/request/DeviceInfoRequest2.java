/*
 * Builds the JSON body of a device information request sent with an SMS verification code. The
 * constructor gathers the language, the decrypted deviceToken and location preferences, the brand
 * and model, the OS release, the local IP, the IMEI and the IMSI. The caller supplies smsCode and
 * codeID and can check the code with checkSmsCode. toJson assembles all the fields and passes them
 * through RequestBase.prepare, and toRequestString serializes them.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class DeviceInfoRequest2 extends RequestBase
{
	private String lang;
	private String smsCode;
	private String codeID;
	private final Boolean encrypt = false;
	private String	url	= AppConstants.DEVICE_INFO_URL;
	private String phoneType;
	private String phoneSystemVersion;
	private String lat;
	private String lng;

	public DeviceInfoRequest2(final Activity context)
	{
		setLang(AppUtils.getLanguageName(context));
		setDeviceToken(AppUtils.getDecryptedPreference((Context) context, "deviceToken"));
		String brand = Build.BRAND;
		String model = Build.MODEL;
		// Brand and model are joined with a space, so brand "Acme" and model "X1" give "Acme X1".
		setPhoneType(brand + " " + model);
		setPhoneSystemVersion(Build.VERSION.RELEASE);
		setIp(AppUtils.getLocalIpAddress());
		setImei(AppUtils.getDeviceImei((Context) context));
		setImsi(AppUtils.getSimImsi((Context) context));
		setLat(AppUtils.getDecryptedPreference((Context) context, "data_Latitude"));
		setLng(AppUtils.getDecryptedPreference((Context) context, "data_Longitude"));
	}
	
	/**
	 * Returns a string resource id describing the error when the code is empty, or 0 when it is
	 * present, so callers test for 0.
	 */
	public int checkSmsCode()
	{
		if(StringUtils.isEmpty(smsCode))
		{
			return R.string.arc_verification_web_code_null;
		}
		return 0;
	}
	
	public void setCodeID(final String codeID) {
		this.codeID = codeID;
	}
	

	private String deviceToken;
	
	
	public String getCodeID() {
		return codeID;
	}
	public void setDeviceToken(final String token) {
		this.deviceToken = token;
	}
	public String getDeviceToken() {
		return deviceToken;
	}

	private String ip;

	/**
	 * Both start as "" and keep that value only if the constructor's setter calls pass it through
	 * unchanged; a null from those calls replaces it.
	 */
	private String imei = "";
	private String imsi = "";

	public void setIp(final String ip) {
		this.ip = ip;
	}
	public void setImei(final String imei) {
		this.imei = imei;
	}
	public void setImsi(final String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}
	public String getImsi() {
		return imsi;
	}
	public String getIp() {
		return ip;
	}

	public void setLang(final String lang) {
		this.lang = lang;
	}

	/**
	 * Key names are case-sensitive and mixed ("Imei" and "Imsi" but "phoneType"), so the receiver
	 * must match them exactly. Null values drop their keys, and any put exception makes this
	 * return null.
	 */
	public JSONObject toJson()
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("lang", this.getLang());
			json.put("smsCode", this.getSmsCode());
			json.put("codeID", this.getCodeID());
			json.put("Imei",this.getImei());
			json.put("Imsi",this.getImsi());
			json.put("phoneType",this.getPhoneType());
			json.put("phoneSystemVersion",this.getPhoneSystemVersion());
			json.put("lat",this.getLat());
			json.put("lng",this.getLng());
			json.put("deviceToken",this.getDeviceToken());
			json.put("ip", this.getIp());

		}
		catch (final Exception e)
		{
			return null;
		}
		
		RequestBase.prepare(json);
		return json;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * encrypt is fixed at false, so output is plain JSON. toJson runs up to twice, and "" means
	 * building failed.
	 */
	public String toRequestString() {
		if(toJson() == null)
			return "";

		return encrypt ? RequestBase.toCompactString(toJson()) : toJson().toString();
	}

	public String getLang() {
		return lang;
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
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getPhoneSystemVersion() {
		return phoneSystemVersion;
	}
	public String getPhoneType() {
		return phoneType;
	}
	public String getSmsCode() {
		return smsCode;
	}

	public String getUrl() {
		return url;
	}
}
