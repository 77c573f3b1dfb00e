package com.quadanix.eui.request;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * First step of phone registration: phone, country code and ARC number, with the device details
 * filled from the device and stored preferences at construction. The server answers with an SMS
 * code's codeID; the same body is posted again to resend it.
 */
public class DeviceInfoRequest extends RequestBase
{
	private final Boolean encrypt = false;
	private String url = AppConstants.SERVER_URL + "api/registPhone";
	private String sendCodeUrl = AppConstants.SERVER_URL + "api/registPhoneResend";

	private String lang;
	private String cellphone;
	private String countryCode;
	private String resudeNum;
	private boolean policyAgreed;
	private String deviceToken;
	private String phoneType;
	private String phoneSystemVersion;
	private String ip;
	/**
	 * These start empty so they are never null before the constructor's setters run.
	 */
	private String imei = "";
	private String imsi = "";
	private String lat;
	private String lng;

	public DeviceInfoRequest(final Activity context)
	{
		setLang(AppUtils.getLanguageName(context));
		setDeviceToken(AppUtils.getDecryptedPreference((Context) context, "deviceToken"));
		setPhoneType(Build.BRAND + " " + Build.MODEL);
		setPhoneSystemVersion(Build.VERSION.RELEASE);
		setIp(AppUtils.getLocalIpAddress());
		setImei(AppUtils.getDeviceImei((Context) context));
		setImsi(AppUtils.getSimImsi((Context) context));
		setLat(AppUtils.getDecryptedPreference((Context) context, "data_Latitude"));
		setLng(AppUtils.getDecryptedPreference((Context) context, "data_Longitude"));
	}

	/**
	 * Returns a string resource ID for the first failed check, or 0 when the phone, country code
	 * and ARC number are set and the policy is agreed.
	 */
	public int validateDeviceInfo()
	{
		if (StringUtils.isEmpty(cellphone) || StringUtils.isEmpty(countryCode))
			return R.string.regist_step1_verification_remark;
		if (StringUtils.isEmpty(resudeNum))
			return R.string.issue_forget_arc_note;
		if (!policyAgreed)
			return R.string.request_policy_not_agreed;
		return 0;
	}

	/**
	 * JSON keys are case-sensitive, so "Imei" and "Imsi" keep their capital letters. The policy
	 * flag is sent as 1 or 0.
	 */
	public JSONObject toJson()
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("lang", this.getLang());
			json.put("cellphone", this.getCellphone());
			json.put("countryCode", this.getCountryCode());
			json.put("resudeNum", this.getResudeNum());
			json.put("policyAgreed", this.isPolicyAgreed() ? 1 : 0);
			json.put("Imei", this.getImei());
			json.put("Imsi", this.getImsi());
			json.put("phoneType", this.getPhoneType());
			json.put("phoneSystemVersion", this.getPhoneSystemVersion());
			json.put("lat", this.getLat());
			json.put("lng", this.getLng());
			json.put("deviceToken", this.getDeviceToken());
			json.put("ip", this.getIp());
		}
		catch (final Exception e)
		{
			// A failed put gives null, and toJsonString then returns an empty string.
			return null;
		}
		RequestBase.prepare(json);
		return json;
	}

	public String toJsonString() {
		if (toJson() == null)
			return "";
		return encrypt ? RequestBase.toCompactString(toJson()) : toJson().toString();
	}

	public void setLang(final String lang) {
		this.lang = lang;
	}
	public void setCellphone(final String cellphone) {
		this.cellphone = cellphone;
	}
	public void setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
	}
	public void setResudeNum(final String resudeNum) {
		this.resudeNum = resudeNum;
	}
	public void setPolicyAgreed(final boolean policyAgreed) {
		this.policyAgreed = policyAgreed;
	}
	public void setDeviceToken(final String deviceToken) {
		this.deviceToken = deviceToken;
	}
	public void setPhoneType(final String phoneType) {
		this.phoneType = phoneType;
	}
	public void setPhoneSystemVersion(final String phoneSystemVersion) {
		this.phoneSystemVersion = phoneSystemVersion;
	}
	public void setIp(final String ip) {
		this.ip = ip;
	}
	public void setImei(final String imei) {
		this.imei = imei;
	}
	public void setImsi(final String imsi) {
		this.imsi = imsi;
	}
	public void setLat(final String lat) {
		this.lat = lat;
	}
	public void setLng(final String lng) {
		this.lng = lng;
	}

	public String getLang() {
		return lang;
	}
	public String getCellphone() {
		return cellphone;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getResudeNum() {
		return resudeNum;
	}
	public boolean isPolicyAgreed() {
		return policyAgreed;
	}
	public String getDeviceToken() {
		return deviceToken;
	}
	public String getPhoneType() {
		return phoneType;
	}
	public String getPhoneSystemVersion() {
		return phoneSystemVersion;
	}
	public String getIp() {
		return ip;
	}
	public String getImei() {
		return imei;
	}
	public String getImsi() {
		return imsi;
	}
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}

	public String getUrl() {
		return url;
	}

	public String getSendCodeUrl() {
		return sendCodeUrl;
	}
}
