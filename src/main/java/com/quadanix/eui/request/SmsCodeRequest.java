/*
 * Builds the JSON body of an SMS code request. Only the language comes from the Activity; codeID
 * and smsCode are set by the caller before serializing. buildJson runs the fields through
 * RequestBase.prepare, and toRequestString turns them into plain JSON text for the endpoint from
 * getUrl.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SmsCodeRequest extends RequestBase
{	
	private String lang;
	private String smsCode;
	private String codeID;
	private final Boolean encrypt = false;
	private String	url	= AppConstants.SMS_CODE_URL;
	
	public SmsCodeRequest(final Activity context)
	{
		setLang(AppUtils.getLanguageName(context));
	}
	
	public String getCodeID() {
		return codeID;
	}
	
	public void setCodeID(final String codeID) {
		this.codeID = codeID;
	}
	
	/**
	 * Returns null if a put throws; a null codeID or smsCode leaves its key out of the object.
	 */
	public JSONObject buildJson()
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("lang", this.getLang());
			json.put("codeID", this.getCodeID());
			json.put("smsCode", this.getSmsCode());
		}
		catch (final Exception e)
		{
			return null;
		}
		
		RequestBase.prepare(json);
		return json;
	}
	
	public void setLang(final String lang) {
		this.lang = lang;
	}
	
	/**
	 * Empty when building fails; otherwise plain JSON, since encrypt is fixed at false.
	 */
	public String toRequestString() {
		if(buildJson() == null)
			return "";
		
		return encrypt ? RequestBase.toCompactString(buildJson()) : buildJson().toString();
	}
	
	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
	public String getLang() {
		return lang;
	}
	public String getSmsCode() {
		return smsCode;
	}
	public String getUrl() {
		return url;
	}
}
