/*
 * Builds the body of a display-photo call. The constructor fills token and language from AppUtils,
 * and the caller sets displayPhoto afterwards. The object is rebuilt from the fields on each
 * toJson or toJsonString call, so later setter calls show up in the next result. The filled
 * JSONObject goes through RequestBase.prepare before it is returned.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class DisplayPhotoRequest extends RequestBase
{
	private String token;
	private String lang;
	private String displayPhoto;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.DISPLAY_PHOTO_PATH;
	
	public DisplayPhotoRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	public String getDisplayPhoto()
	{
		return displayPhoto;
	}
	
	public void setDisplayPhoto(String displayPhoto)
	{
		this.displayPhoto = displayPhoto;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			// If displayPhoto was never set, its null value makes JSONObject.put remove the key
			// instead of storing it.
			data.put("displayPhoto", this.getDisplayPhoto());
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
		// toJson runs once for this null check and again for the text, and each run reads the
		// fields afresh.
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
