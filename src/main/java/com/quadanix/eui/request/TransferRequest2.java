package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

/**
 * Builds a transfer to another user. The constructor takes the token and language from the
 * activity. The caller sets the friend's user id and an integer amount. toJson writes all four
 * fields and runs the base class's prepare, and getBody returns the JSON text.
 */
public class TransferRequest2 extends RequestBase {

	private String endpoint = AppConstants.TRANSFER_REQUEST2_URL;
	
	/* Request Fields */
	private String lang;
	private String token;
	private String frdUserId;
	/**
	 * A plain int, so an amount that is never set is sent as 0 rather than left out. Values above
	 * Integer.MAX_VALUE cannot be represented.
	 */
	private int amount;
	
	/* CONSTRUCTOR */
	public TransferRequest2(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setToken(AppUtils.getToken(activity));
	}

	/* REQUEST FIELDS GETTERS AND SETTERS */
	public int getAmount()
	{
		return amount;
	}

	public void setAmount(int amount)
	{
		this.amount = amount;
	}	

	public void setFrdUserId(String frdUserId) 
	{
		this.frdUserId = frdUserId;
	}	
	
	/* REQUEST FIELD GETTERS */
	public String getFrdUserId()
	{
		return frdUserId;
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
			json.put("token", getToken());
			json.put("lang", getLang());
			// The friend id is sent under "frdUserID", with a capital ID. A null id drops the key.
			json.put("frdUserID", getFrdUserId());
			// put with an int value cannot fail for a literal key, so this line never sends
			// control to the catch.
			json.put("amount", getAmount());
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
		// The toJson result is serialized directly, with no "" fallback and no encodeBody switch.
		return toJson().toString();
	}
}
