/*
 * Sends a scanned QR code together with the session token and language. The constructor reads the
 * token and language from the activity, and the caller sets the code with setQrCode. toJson writes
 * "token", "lang" and "qrCode", then runs the base class's prepare.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class QrCodeRequest extends RequestBase {

	private String endpoint = AppConstants.QR_CODE_URL;
	
	/* Request Fields */
	private String lang;
	private String token;
	private String qrCode;
	
	/* CONSTRUCTOR */
	public QrCodeRequest(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setToken(AppUtils.getToken(activity));
	}
	
	/* REQUEST FIELD SETTERS */
	public void setQrCode(String qrCode) 
	{
		this.qrCode = qrCode;
	}	
	
	/* REQUEST FIELD GETTERS */
	public String getQrCode()
	{
		return qrCode;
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
			// If setQrCode was never called, qrCode is null and the "qrCode" key is left out of
			// the object.
			json.put("qrCode", getQrCode());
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
		// This serializes the JSONObject directly. There is no encodeBody switch here and no ""
		// fallback as there is in the other requests.
		return toJson().toString();
	}
}
