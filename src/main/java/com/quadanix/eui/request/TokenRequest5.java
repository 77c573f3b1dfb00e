/*
 * Builds a JSON request body holding only the session token and the language, taken from the
 * Activity at construction. buildJson runs them through RequestBase.prepare, and toRequestString
 * serializes them for the endpoint constant returned by getUrl.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TokenRequest5 extends RequestBase
{

	private String	token;
	private String	lang;
	private final Boolean encrypt = false;
	private String	url	= AppConstants.TOKEN_REQUEST5_URL;

	public TokenRequest5(final Activity context)
	{
		setLang(AppUtils.getLanguageName(context));
		setToken(AppUtils.getToken(context));
	}

	public void setLang(final String lang) {
		this.lang = lang;
	}

	/**
	 * Returns null if a put throws; a null token or language leaves its key out.
	 */
	public JSONObject buildJson()
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("token", this.getToken());
			json.put("lang", this.getLang());
		}
		catch (final Exception e)
		{
			return null;
		}

		RequestBase.prepare(json);
		return json;
	}

	/**
	 * Builds the object up to twice; the result is "" on failure or plain JSON, since encrypt
	 * stays false.
	 */
	public String toRequestString() {
		if(buildJson() == null)
			return "";

		return encrypt ? RequestBase.toCompactString(buildJson()) : buildJson().toString();
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public String getLang() {
		return lang;
	}

	public String getToken() {
		return token;
	}

	public String getUrl() {
		return url;
	}

}
