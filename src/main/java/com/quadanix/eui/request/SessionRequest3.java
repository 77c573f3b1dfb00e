/*
 * Builds the session request body from the activity's token and language name. toJson writes
 * "token" and "lang" and then calls the base class's prepare. getBody returns the JSON text.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SessionRequest3 extends RequestBase {

	private String endpoint = AppConstants.SESSION_REQUEST3_URL;
	
	/* Request Fields */
	private String lang;
	private String token;
	
	/* CONSTRUCTOR */
	public SessionRequest3(Activity activity)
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
			// A null token or language leaves that key out of the object, because Android's
			// JSONObject.put removes null mappings.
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

	/* GET STRING BODY */
	public String getBody() 
	{
		// This serializes the toJson result as it is, with no encodeBody switch and no ""
		// fallback.
		return toJson().toString();
	}
}
