/*
 * Builds the body of an external-id call. The constructor sets token and language from AppUtils,
 * and setExternalId supplies the one call-specific value. toJson builds a fresh JSONObject from
 * these fields and passes it to RequestBase.prepare. toJsonString gives its text, or "" when
 * toJson returns null.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class ExternalIdRequest extends RequestBase
{
	private String token;
	private String lang;
	private String externalId;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.EXTERNAL_ID_PATH;
	
	public ExternalIdRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	public String getExternalId()
	{
		return externalId;
	}
	
	public void setExternalId(String externalId)
	{
		this.externalId=externalId;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			// The key is spelled "externalID". If the id is unset, its null value means the key is
			// omitted rather than sent empty.
			data.put("externalID", this.getExternalId());
		}
		catch (Exception e)
		{
			// A failure here surfaces to toJsonString callers only as an empty string.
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
