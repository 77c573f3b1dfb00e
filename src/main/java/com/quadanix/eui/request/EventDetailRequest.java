/*
 * Builds the body of an event-detail call. The constructor takes token and language from AppUtils,
 * and the caller adds eventId. toJson packs the three values into a JSONObject and passes it to
 * RequestBase.prepare. toJsonString returns that object as text, or an empty string when building
 * fails.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class EventDetailRequest extends RequestBase
{
	private String token;
	private String lang;
	private String eventId;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.EVENT_DETAIL_PATH;
	
	public EventDetailRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	public String getEventId()
	{
		return eventId;
	}
	
	public void setEventId(String eventId)
	{
		this.eventId=eventId;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			// The JSON key is "eventID" with a capital ID, unlike the field name. A null eventId
			// leaves the key out, because JSONObject.put removes a key when the value is null.
			data.put("eventID", this.getEventId());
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
		// toJson is rebuilt here for the check and again for the output.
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
