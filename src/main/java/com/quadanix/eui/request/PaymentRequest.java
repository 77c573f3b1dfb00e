/*
 * Builds the body of a payment call. The constructor takes token and language from AppUtils and
 * the last stored latitude and longitude from preferences. The caller sets the payment values
 * through the setters: sign, order, account, coupon, store, amount, amount type and purpose code.
 * toJson copies all twelve fields into a JSONObject and passes it to RequestBase.prepare.
 * toJsonString returns that as text, or "" if building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class PaymentRequest extends RequestBase
{
	private String token;
	private String lang;
	/**
	 * Stored and sent exactly as given. Nothing in this class computes or checks it.
	 */
	private String sign;
	private String orderId;
	private String accountId;
	private String couponId;
	private String store;
	/**
	 * Kept as a String, so the amount goes into the JSON as text in whatever format the caller
	 * supplied, with no numeric check here.
	 */
	private String amount;
	private String purposeCode;
	private String amountType;
	private String latitude;
	private String longitude;

	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.PAYMENT_PATH;
	
	public PaymentRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
		// Location is read once at construction. A later change to the stored coordinates needs
		// setLatitude and setLongitude to reach this request.
		this.setLatitude(AppUtils.getDecryptedPreference(context, "data_Latitude"));
		this.setLongitude(AppUtils.getDecryptedPreference(context, "data_Longitude"));
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId=accountId;
	}

	public String getAmount()
	{
		return amount;
	}
	
	public void setAmount(String amount)
	{
		this.amount=amount;
	}
	
	public String getAmountType()
	{
		return amountType;
	}
	
	public void setAmountType(String amountType)
	{
		this.amountType=amountType;
	}
	
	
	
	public String getCouponId()
	{
		return couponId;
	}
	
	public void setCouponId(String couponId)
	{
		this.couponId=couponId;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			// Id keys use a capital ID: "orderID", "accountID", "couponID". Latitude and longitude
			// are sent as "lat" and "lng".
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			data.put("sign", this.getSign());
			data.put("orderID",this.getOrderId());
			data.put("accountID", this.getAccountId());
			data.put("couponID", this.getCouponId());
			data.put("store",this.getStore());
			data.put("amount",this.getAmount());
			data.put("amountType", this.getAmountType());
			data.put("lat", this.getLatitude());
			data.put("lng", this.getLongitude());
			// A field left null, such as an unused couponId, is dropped from the object rather
			// than sent as null.
			data.put("purposeCode", this.getPurposeCode());
		}
		catch (Exception e)
		{
			// Returning null here makes toJsonString give an empty string instead of a partial
			// body.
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
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public void setLang(String lang)
	{
		this.lang = lang;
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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getPurposeCode() {
		return purposeCode;
	}

	public void setPurposeCode(String purposeCode) {
		this.purposeCode = purposeCode;
	}
	
	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStore() {
		return store;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
