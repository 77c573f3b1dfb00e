/*
 * Builds the body of a message-list call, filtered by msgType. The constructor sets token and
 * language from AppUtils, and the caller supplies msgType. toJson gathers these into a JSONObject
 * and hands it to RequestBase.prepare. toJsonString returns the object's text, or "" when toJson
 * gives null.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class MessageListRequest extends RequestBase
{
	private String token;
	private String lang;
	private String msgType;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.MESSAGE_LIST_PATH;
	
	public MessageListRequest(Activity context)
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
			// When msgType is null, JSONObject.put drops the key, so the request goes out with
			// only token and lang.
			data.put("msgType", this.getMsgType());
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
		// The object is rebuilt for this null check and again for the returned text.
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
}
