/*
 * Builds the body of an SMS code verification call. The constructor only sets the language from
 * AppUtils, and no token is sent. The caller sets codeId and smsCode. toJson writes the three
 * values into a JSONObject and passes it through RequestBase.prepare, and toJsonString returns
 * that as text or "" on failure.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class SmsVerifyRequest2 extends RequestBase 
{
	private String lang;
	private String codeId;
	private String smsCode;
	
	// Meta data
	private final Boolean encrypt = false;
	private String apiPath = AppConstants.SMS_VERIFY_PATH;
	
	public SmsVerifyRequest2(Activity context)
	{
		this.setLang(AppUtils.getLanguageName(context));
	}
	
	public String getCodeId()
	{
		return codeId;
	}
	
	public void setCodeId(String codeId)
	{
		this.codeId = codeId;
	}
	
	public JSONObject toJson()
	{
		JSONObject data = new JSONObject();
		try
		{
			// The key is "codeID". A null codeId or smsCode drops that key instead of sending
			// null.
			data.put("codeID", this.getCodeId());
			data.put("smsCode", this.getSmsCode());
			data.put("lang", this.getLang());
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
		// With encrypt fixed at false, the plain toString form of a freshly built object is
		// returned.
		return (encrypt) ? RequestBase.toCompactString(this.toJson()) : this.toJson().toString();
	}

	public String getApiPath()
	{
		return apiPath;
	}
	
	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
	
	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}
}
