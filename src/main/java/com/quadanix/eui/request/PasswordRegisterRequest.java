/*
 * Gathers the data for registering a password and serializes it as JSON. The constructor fills the
 * device details: language, the decrypted device token and stored latitude and longitude, brand
 * plus model, OS release, local IP, IMEI and IMSI. The caller then sets the cellphone, password,
 * confirmation, country code and temporary id. After that it calls validate, and uses getBody only
 * when validate returns 0. toJson hands the object to the base class's prepare before returning
 * it.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class PasswordRegisterRequest extends RequestBase {
	
	private String endpoint = AppConstants.PASSWORD_REGISTER_URL;
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String lang;
	private String tempId;
	
	private String cellphone;
	private String password;
	private String passwordConfirm;
	
	private String gender;
	private String email;
	private String countryCode;
	/**
	 * The "" defaults are replaced by whatever AppUtils returns in the constructor, so they only
	 * hold if those setters are skipped.
	 */
	private String imei = "";
	private String imsi = "";
	private String lng;
	private String lat;
	private String phoneType;
	private String phoneSystemVersion;
	private String ip;
	private String deviceToken;
	
	/* CONSTRUCTOR */
	public PasswordRegisterRequest(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setDeviceToken(AppUtils.getDecryptedPreference(activity, "deviceToken"));
		// Produces a value such as the brand, a single space, then the model name, taken from
		// android.os.Build.
		setPhoneType(Build.BRAND + " " + Build.MODEL);
		setPhoneSystemVersion(Build.VERSION.RELEASE);
		setIp(AppUtils.getLocalIpAddress());		
		setImei(AppUtils.getDeviceImei(activity));
		setImsi(AppUtils.getSimImsi(activity));	
		setLat(AppUtils.getDecryptedPreference(activity, "data_Latitude"));
		setLng(AppUtils.getDecryptedPreference(activity, "data_Longitude"));
	}
	
	/**
	 * Returns a string resource id for the first problem in this order: no cellphone, no password,
	 * no confirmation, then a mismatch. Returns 0 when all checks pass.
	 */
	public int validate() 
	{
		if(StringUtils.isEmpty(cellphone))
			return R.string.issue_transfer_step3_account_normal_phone_note;
		
		if(StringUtils.isEmpty(password))
			return R.string.regist_step3_data_password_null;
		
		if(StringUtils.isEmpty(passwordConfirm))
			return R.string.regist_step3_data_password_confirm_null;
		
		// This line is reached only after both values passed StringUtils.isEmpty. String.equals is
		// case-sensitive, so "Abc1" against "abc1" returns regist_step3_data_password_different.
		if(!password.equals(passwordConfirm))
			return R.string.regist_step3_data_password_different;
		
		return 0;
	}

	/* REQUEST FIELDS GETTERS AND SETTERS */	
	public String getCellphone() 
	{
		return cellphone;
	}

	public void setCellphone(String cellphone) 
	{
		this.cellphone = cellphone;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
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
	
	/* REQUEST PARAMETER GETTERS */
	public String getLang()
	{
		return lang;
	}
	
	public String getLat() 
	{
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPhoneSystemVersion() {
		return phoneSystemVersion;
	}

	public void setPhoneSystemVersion(String phoneSystemVersion) {
		this.phoneSystemVersion = phoneSystemVersion;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getTempId() {
		return tempId;
	}

	public void setTempId(String tempId) {
		this.tempId = tempId;
	}

	/* REQUEST PARAMETER SETTERS */	
	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	public String getPassword() 
	{
		return password;
	}

	public void setPassword(String password) 
	{
		this.password = password;
	}

	public String getPasswordConfirm() 
	{
		return passwordConfirm;
	}

	public void setPasswordConfirm(String passwordConfirm)
	{
		this.passwordConfirm = passwordConfirm;
	}
	
	public String getEndpoint() 
	{
		return endpoint;
	}
	
	/* TO JSON */
	public JSONObject toJson() 
	{
		JSONObject json = new JSONObject();
		
		try
		{
			json.put("lang", getLang());
			json.put("passwordConfirm", getPasswordConfirm());
			json.put("password", getPassword());
			json.put("gender", getGender());
			json.put("email", getEmail());
			json.put("cellphone", getCellphone());
			json.put("countryCode", getCountryCode());
			// The keys do not all match the getter names: "Imei", "Imsi" and "tempID" are
			// capitalized differently. Keep these literals unchanged when renaming fields, because
			// they are the names sent on the wire.
			json.put("Imei", getImei());
			json.put("Imsi", getImsi());
			json.put("phoneType", getPhoneType());
			json.put("phoneSystemVersion", getPhoneSystemVersion());
			json.put("lat", getLat());
			json.put("lng", getLng());
			json.put("deviceToken", getDeviceToken());
			json.put("ip", getIp());
			json.put("tempID", getTempId());
		}
		catch(Exception ex)
		{
			return null;
		}
		
		prepare(json);
		
		return json;
	}

	/* GET STRING BODY */
	public String getBody() 
	{
		if(toJson() == null)
			return "";
		
		// encodeBody is final false, so this returns the plain JSON text of a freshly built
		// object, or "" when toJson fails.
		return encodeBody ? toCompactString(toJson()) : toJson().toString();
	}
}
