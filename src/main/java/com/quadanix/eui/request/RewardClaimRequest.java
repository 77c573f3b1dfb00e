/*
 * Claims one or more rewards. The constructor reads the token and language from the activity. The
 * caller supplies the reward ids as a JSONArray, which toJson nests under "rewardID". The object
 * then goes through the base class's prepare before getBody serializes it.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardClaimRequest extends RequestBase {

	private String endpoint = AppConstants.REWARD_CLAIM_URL;
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String lang;
	private String token;
	/**
	 * Kept as a JSONArray so that several ids go out in one request, as an array value rather than
	 * a string.
	 */
	private JSONArray rewardId;
	
	/* CONSTRUCTOR */
	public RewardClaimRequest(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setToken(AppUtils.getToken(activity));
	}
	
	/* REQUEST FIELD SETTERS */
	public void setRewardId(JSONArray rewardId) 
	{
		this.rewardId = rewardId;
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
	
	public JSONArray getRewardId()
	{
		return rewardId;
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
			// When no array was set, the "rewardID" key is left out, because Android's
			// JSONObject.put removes null mappings.
			json.put("rewardID", getRewardId());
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
		
		// encodeBody is final false, so the result is the plain JSON text of a fresh build, or ""
		// when toJson returns null.
		return encodeBody ? toCompactString(toJson()) : toJson().toString();
	}
}
