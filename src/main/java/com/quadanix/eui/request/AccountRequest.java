/*
 * Builds the body of the account request. The constructor reads the language name and the token
 * from the activity. toJson puts them under "token" and "lang" and hands the object to the base
 * class's prepare. getBody serializes the result.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class AccountRequest extends RequestBase {

	private String endpoint = AppConstants.ACCOUNT_REQUEST_URL;
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String lang;
	private String token;
	
	/* CONSTRUCTOR */
	public AccountRequest(Activity activity)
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
			// Android's JSONObject.put removes the key when the value is null, so a null token
			// leaves "token" out of the body instead of sending null.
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
		// Each toJson call builds a new object and runs prepare again, so this check and the
		// returned string come from separate builds. encodeBody is final false, so the result is
		// always plain toString output, or "" when toJson yields null.
		if(toJson() == null)
			return "";
		
		return encodeBody ? toCompactString(toJson()) : toJson().toString();
	}
}
