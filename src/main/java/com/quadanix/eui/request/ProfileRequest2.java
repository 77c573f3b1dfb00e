/*
 * Builds the JSON for the second profile request, which combines a Facebook identity, personal
 * details and device data. The constructor collects the device values. These are the language, the
 * decrypted device token and stored coordinates, Build brand, model and release, the local IP, and
 * the IMEI and IMSI. The caller sets the Facebook account, id and token, the name, gender, email,
 * phone, country code and temporary id. toJson writes them all and runs the base class's prepare;
 * getBody serializes the result.
 */
package com.quadanix.eui.request;

import android.app.Activity;
import android.os.Build;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ProfileRequest2 extends RequestBase {

	private String endpoint = AppConstants.PROFILE_REQUEST2_URL;
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String lang;
	private String tempId;
	
	private String facebookAccount;
	private String facebookId;
	private String facebookToken;
	
	private String firstName;
	private String lastName;
	private String gender;
	private String email;
	private String cellphone;
	private String countryCode;
	
	/**
	 * Their "" defaults last only until the constructor replaces them with the AppUtils results.
	 */
	private String imei = "";
	private String imsi = "";
	private String phoneType;
	private String phoneSystemVersion;
	private String latitude;
	private String longitude;
	private String ip;
	private String deviceToken;
	
	/* CONSTRUCTOR */
	public ProfileRequest2(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setDeviceToken(AppUtils.getDecryptedPreference(activity, "deviceToken"));
		setPhoneType(Build.BRAND + " " + Build.MODEL);
		setPhoneSystemVersion(Build.VERSION.RELEASE);
		setIp(AppUtils.getLocalIpAddress());
		setImei(AppUtils.getDeviceImei(activity));
		setImsi(AppUtils.getSimImsi(activity));		
		// The coordinates are read back from decrypted preferences stored under "data_Latitude"
		// and "data_Longitude". They are not taken from a live location lookup here.
		setLatitude(AppUtils.getDecryptedPreference(activity, "data_Latitude"));
		setLongitude(AppUtils.getDecryptedPreference(activity, "data_Longitude"));
	}

	/* REQUEST FIELDS GETTERS AND SETTERS */	
	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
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

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFacebookAccount() {
		return facebookAccount;
	}

	public void setFacebookAccount(String facebookAccount) {
		this.facebookAccount = facebookAccount;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public String getFacebookToken() {
		return facebookToken;
	}

	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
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
	
	public String getLastName()
	{
		return lastName;
	}
	
	public void setLastName(String lastName) 
	{
		this.lastName = lastName;
	}

	public String getLatitude() 
	{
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
			json.put("facebookAccount", getFacebookAccount());
			// The wire names differ from the field names in several places: "facebookID", "Imei",
			// "Imsi", "lat", "lng" and "tempID". Changing a field name is harmless, but changing
			// these literals changes the request.
			json.put("facebookID", getFacebookId());
			json.put("facebookToken", getFacebookToken());
			json.put("firstName", getFirstName());
			json.put("lastName", getLastName());
			
			json.put("gender", getGender());
			json.put("email", getEmail());
			json.put("cellphone", getCellphone());
			json.put("countryCode", getCountryCode());
			json.put("Imei", getImei());
			json.put("Imsi", getImsi());
			json.put("phoneType", getPhoneType());
			json.put("phoneSystemVersion", getPhoneSystemVersion());
			// latitude and longitude are sent under the short keys "lat" and "lng".
			json.put("lat", getLatitude());
			json.put("lng", getLongitude());
			json.put("deviceToken", getDeviceToken());
			json.put("ip", getIp());
			
			// Any value left null, such as an unset tempId, is dropped from the object, because
			// Android's JSONObject.put removes null mappings.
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
		
		// With encodeBody fixed at false, the body is the plain toString of a new toJson build, or
		// "" when that build returns null.
		return encodeBody ? toCompactString(toJson()) : toJson().toString();
	}
}
