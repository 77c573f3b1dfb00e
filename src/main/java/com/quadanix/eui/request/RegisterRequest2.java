/*
 * Builds the body of a registration call and checks the user's input before sending. Like the OTP
 * request, the constructor fills language, stored device token, phone type, OS release, local IP,
 * IMEI, IMSI and stored coordinates from AppUtils, preferences and Build. The caller sets
 * cellphone, countryCode, tempMigrateId, password and passwordConfirm. validate returns the first
 * failing check as a string resource id. toJson then serializes every field through
 * RequestBase.prepare, and toJsonString gives the text.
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

public class RegisterRequest2 extends RequestBase
{
	/**
	 * Sent as "tempMigrateID". validate does not require it, so when it is unset the key is just
	 * omitted.
	 */
	private String tempMigrateId;
	private String password;
	private String passwordConfirm;
	private String lang;
	private String cellphone;
	private String countryCode;
	private String deviceToken;
	/**
	 * Start empty but are replaced in the constructor by the AppUtils results.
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
	private String apiPath = AppConstants.REGISTER_PATH;
	
	public RegisterRequest2(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		// Preference values are read once here. Later changes need the setters to be seen.
		this.setDeviceToken(AppUtils.getDecryptedPreference(context, "deviceToken"));
		// A brand B and model M produce "B M".
		this.setPhoneType(Build.BRAND + " " + Build.MODEL);
		this.setSystemVersion(Build.VERSION.RELEASE);
		this.setIp(AppUtils.getLocalIpAddress());
		this.setImei(AppUtils.getDeviceImei(context));
		this.setImsi(AppUtils.getSimImsi(context));
		this.setLatitude(AppUtils.getDecryptedPreference(context, "data_Latitude"));
		this.setLongitude(AppUtils.getDecryptedPreference(context, "data_Longitude"));
	}
	
	// Returns the string resource id of the validation error, or 0 when the input is valid
	public int validate()
	{
		// The checks run in a fixed order: cellphone, countryCode, both passwords present, match,
		// then strength. The first failure wins.
		if (StringUtils.isEmpty(cellphone))
			return R.string.regist_step1_verification_remark;
		else if (StringUtils.isEmpty(countryCode)) {
			// Shares the cellphone message, so a missing country code and a missing phone number
			// look the same to the user.
			return R.string.regist_step1_verification_remark;
		} else if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordConfirm))
			return R.string.regist_step3_data_password_null;
		else if (!password.equals(passwordConfirm))
		{
			// Reached only after both passwords passed the empty check. String.equals is
			// case-sensitive, so "Abc123" and "abc123" return this message.
			return R.string.regist_step3_data_password_different;
		}
		else if (PasswordStrength.passwordStrength(password)<2)
		{
			// A PasswordStrength score of 0 or 1 is rejected. A matching pair must reach at least
			// 2 to pass.
			return R.string.issue_forget_step4_length;
		}
		else
		{
			// 0 means every check passed. tempMigrateId and the device fields are not validated.
			return 0;
		}
	}
	
	public void setCellphone(String cellphone)
	{
		this.cellphone=cellphone;
	}
	
	public String getCellphone()
	{
		return cellphone;
	}
	
	public void setCountryCode(String countryCode)
	{
		this.countryCode=countryCode;
	}
	
	public String getCountryCode()
	{
		return countryCode;
	}

	public void setDeviceToken(String deviceToken)
	{
		this.deviceToken=deviceToken;
	}
	
	public String getDeviceToken() {
		return deviceToken;
	}

	public void setImei(String imei)
	{
		this.imei=imei;
	}
	
	public String getImei() {
		return imei;
	}
	
	public void setImsi(String imsi)
	{
		this.imsi=imsi;
	}
	
	public String getImsi() {
		return imsi;
	}
	
	public void setIp(String ip)
	{
		this.ip=ip;
	}
	
	public String getIp() {
		return ip;
	}
	
	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("lang", this.getLang());
			data.put("cellphone", this.getCellphone());
			data.put("countryCode", this.getCountryCode());
			data.put("tempMigrateID", this.getTempMigrateId());
			// Both the password and its confirmation are sent, not just the checked password.
			data.put("password",this.getPassword());
			data.put("passwordConfirm",this.getPasswordConfirm());
			// Keys differ from the field names: "Imei", "Imsi", "phoneSystemVersion", "lat",
			// "lng". Null fields are omitted.
			data.put("Imei", this.getImei());
			data.put("Imsi", this.getImsi());
			data.put("phoneType", this.getPhoneType());
			data.put("phoneSystemVersion", this.getSystemVersion());
			data.put("lat", this.getLatitude());
			data.put("lng", this.getLongitude());
			data.put("deviceToken", this.getDeviceToken());
			data.put("ip", this.getIp());
		}
		catch (Exception e)
		{
			// Any exception yields null, which toJsonString turns into "".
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

	public String getTempMigrateId() {
		return tempMigrateId;
	}

	public void setTempMigrateId(String tempMigrateId) {
		this.tempMigrateId = tempMigrateId;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getPasswordConfirm() {
		return passwordConfirm;
	}

	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}
	
	public String getSystemVersion() {
		return systemVersion;
	}



	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
}
