/*
 * Builds the body of a recent-messages call, filtered by message type and capped by a limit. The
 * constructor sets token and language from AppUtils, and the caller supplies msgType and limit.
 * toJson writes the four values into a JSONObject and runs RequestBase.prepare on it. toJsonString
 * returns the text, or "" when toJson gives null.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class RecentMessagesRequest extends RequestBase
{
	private String token;
	private String lang;
	/**
	 * Held as a String, so a limit such as "10" goes into the JSON as the string "10", not the
	 * number 10.
	 */
	private String limit;
	private String msgType;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.RECENT_MESSAGES_PATH;
	
	public RecentMessagesRequest(Activity context)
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
			data.put("msgType", this.getMsgType());
			// An unset limit or msgType is null, which removes its key from the object.
			data.put("limit", this.getLimit());
		}
		catch (Exception e)
		{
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

	public void setMsgType(String msgType)
	{
		this.msgType=msgType;
	}
	
	public String getMsgType() {
		return msgType;
	}

	public void setLimit(String limit)
	{
		this.limit=limit;
	}
	
	public String getLimit() {
		return limit;
	}
}
