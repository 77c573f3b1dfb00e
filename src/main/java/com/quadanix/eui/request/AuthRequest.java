/*
 * Builds the body of an auth call from the stored token and language. The constructor reads both
 * values from AppUtils. toJson puts them into a JSONObject and passes it to RequestBase.prepare,
 * and toJsonString turns that result into text. getApiPath starts at AppConstants.AUTH_PATH and
 * can be replaced through setApiPath.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class AuthRequest extends RequestBase
{
	private String token;
	private String lang;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.AUTH_PATH;
	
	/**
	 * Public and mutable. It is set from AppConstants and has no getter or setter.
	 */
	public String defaultPath = AppConstants.AUTH_DEFAULT_PATH;
	
	public String fallbackPath = AppConstants.AUTH_FALLBACK_PATH;
	
	public AuthRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		
		try
		{
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
		}
		catch (Exception e)
		{
			// Any exception while filling the object gives null, and toJsonString maps that null
			// to an empty string.
			return null;
		}
		RequestBase.prepare(data);
		return data;
	}
	
	public String toJsonString()
	{
		if (this.toJson()==null)
			return "";
		
		// With encrypt fixed at false, the result is the JSONObject's own toString text, rebuilt
		// from the current fields.
		return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
	}

	public String getApiPath()
	{
		return apiPath;
	}
	
	public void setApiPath(String apiPath)
	{
		this.apiPath=apiPath;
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
