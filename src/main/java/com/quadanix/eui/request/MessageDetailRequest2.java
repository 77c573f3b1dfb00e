/*
 * Builds the body of a message-detail call. The constructor fills token and language from
 * AppUtils, and setMsgId adds the message id. toJson writes the three values into a JSONObject and
 * passes it through RequestBase.prepare. toJsonString returns the text, or "" when building fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class MessageDetailRequest2 extends RequestBase
{
	private String token;
	private String lang;
	private String msgId;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.MESSAGE_DETAIL_PATH;
	
	public MessageDetailRequest2(Activity context)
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
			// Sent under the key "msgID". An unset id is null, so the key is simply absent.
			data.put("msgID", this.getMsgId());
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

	/**
	 * The parameter is named msgID but fills the field msgId.
	 */
	public void setMsgId(String msgID)
	{
		this.msgId=msgID;
	}
	
	public String getMsgId() {
		return msgId;
	}
}
