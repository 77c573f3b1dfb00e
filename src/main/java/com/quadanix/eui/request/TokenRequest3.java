/*
 * Builds the token request body. The constructor reads the stored token and language name from the
 * activity, and toJson writes them under "token" and "lang" before running the base class's
 * prepare. getBody returns the JSON text, or "" when building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TokenRequest3 extends RequestBase {

	private String endpoint = AppConstants.TOKEN_REQUEST3_URL;
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String lang;
	private String token;
	
	/* CONSTRUCTOR */
	public TokenRequest3(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setToken(AppUtils.getToken(activity));
	}
	
	/* REQUEST PARAMETER SETTERS */	
	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
	/* REQUEST PARAMETER GETTERS */
	public String getLang()
	{
		return lang;
	}

	public String getToken()
	{
		return token;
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
			// Keys whose value is null are omitted, because that is how Android's JSONObject.put
			// handles null.
			json.put("token", getToken());
			json.put("lang", getLang());
		}
		catch(Exception ex)
		{
			return null;
		}
		
		prepare(json);
		
		return json;
	}

	public String getBody() 
	{
		if(toJson() == null)
			return "";
		
		// The check and the result each build a new object, so prepare runs once per toJson call.
		// encodeBody is always false, so only toString output is returned.
		return encodeBody ? toCompactString(toJson()) : toJson().toString();
	}
}
