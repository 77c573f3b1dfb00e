/*
 * Builds the body of a receive-present call and checks its required inputs. The constructor fills
 * token and language from AppUtils. The caller sets eventId, name, cellphone and addressPhoto.
 * validate reports the first missing required value as a string resource id. toJson does not call
 * validate, so callers check it first; toJson then packs the fields into a JSONObject through
 * RequestBase.prepare.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

public class ReceivePresentRequest extends RequestBase
{
	private String token;
	private String lang;
	private String addressPhoto;
	private String cellphone;
	private String eventId;
	private String name;
	

	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.RECEIVE_PRESENT_PATH;
	
	public ReceivePresentRequest(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
		this.setToken(AppUtils.getToken(context));
	}
	
	// Returns the string resource id of the validation error, or 0 when the input is valid
	public int validate()
	{
		// Name is checked before cellphone. With both empty, the receiver message is returned, and
		// the phone message appears only once a name is present.
		if (StringUtils.isEmpty(name)) 
			return R.string.receive_present_receiver_null;
		else if (StringUtils.isEmpty(cellphone)) {
			return R.string.receive_present_phone_null;
		} 
		else 
		{
			// Only name and cellphone are required here. eventId and addressPhoto are not checked.
			return 0;
		}
	}
	
	public void setAddressPhoto(String addressPhoto)
	{
		this.addressPhoto=addressPhoto;
	}
	
	public String getAddressPhoto() {
		return addressPhoto;
	}

	public void setCellphone(String cellphone)
	{
		this.cellphone=cellphone;
	}
	
	public String getCellphone() {
		return cellphone;
	}

	public void setEventId(String eventId)
	{
		this.eventId=eventId;
	}
	
	public String getEventId() {
		return eventId;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}
	
	public String getLang() {
		return lang;
	}

	public void setName(String name) {
		this.name=name;
		
	}
	public String getName() {
		return name;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			data.put("token", this.getToken());
			data.put("lang", this.getLang());
			// The key is "eventID". If eventId or addressPhoto is null, that key is omitted.
			data.put("eventID", this.getEventId());
			data.put("name", this.getName());
			data.put("cellphone", this.getCellphone());
			data.put("addressPhoto", this.getAddressPhoto());
		}
		catch (Exception e)
		{
			// Null here becomes "" in toJsonString.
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
}
