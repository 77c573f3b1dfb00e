/*
 * Builds the body of a gather call. Token and language come from AppUtils in the constructor, and
 * gatherId and gatherPromoCode are set by the caller before serializing. toJson copies all four
 * values into a JSONObject and runs RequestBase.prepare on it. toJsonString returns the text form,
 * or "" if toJson fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class GatherRequest extends RequestBase 
{
	private String token;
	private String lang;
	private String gatherId;
	private String gatherPromoCode;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.GATHER_PATH;
	
	public GatherRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	public String getGatherId() {
		return gatherId;
	}

	public void setGatherId(String gatherId) {
		this.gatherId=gatherId;
	}
	
	public String getGatherPromoCode() {
		return gatherPromoCode;
	}

	public void setGatherPromoCode(String gatherPromoCode) {
		this.gatherPromoCode=gatherPromoCode;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			// Sent as "gatherID". Either this or the promo code may be left unset: a null value
			// removes its key, so only the values that were set are sent.
			data.put("gatherID", this.getGatherId());
			data.put("gatherPromoCode", this.getGatherPromoCode());
		}
		catch (Exception e)
		{
			// Null here becomes an empty string in toJsonString.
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

}
