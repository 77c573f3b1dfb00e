/*
 * Builds the JSON body of an account statement request. The constructor fills token and language
 * from the Activity, and the caller sets accountID and the start and end dates. buildJson
 * assembles the fields and passes them through RequestBase.prepare, and toRequestString serializes
 * the result. getUrl supplies the endpoint constant.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class AccountStatementRequest extends RequestBase
{
	private String		token;
	private String		lang;
	private String		accountID;
	private String		startDate;
	private String		endDate;
	/**
	 * Fixed at false, so toRequestString always uses plain toString and never toCompactString.
	 */
	private final Boolean	encrypt	= false;
	private String			url		= AppConstants.ACCOUNT_STATEMENT_URL;

	public AccountStatementRequest(final Activity context)
	{
		setLang(AppUtils.getLanguageName(context));
		setToken(AppUtils.getToken(context));
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns null if any put throws. With Android's JSONObject, putting a null value removes the
	 * key, so fields left unset are absent from the output.
	 */
	public JSONObject buildJson()
	{
		final JSONObject json = new JSONObject();
		try
		{
			json.put("token", this.getToken());
			json.put("lang", this.getLang());
			json.put("accountID", this.getAccountID());
			json.put("startDate", this.getStartDate());
			json.put("endDate", this.getEndDate());

		}
		catch (final Exception e)
		{
			return null;
		}

		RequestBase.prepare(json);
		return json;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * Calls buildJson up to twice, building and preparing a fresh object each time; it returns ""
	 * when building fails.
	 */
	public String toRequestString()
	{
		if(buildJson() == null)
			return "";

		return encrypt ? RequestBase.toCompactString(buildJson())
				: buildJson().toString();
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getLang()
	{
		return lang;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public String getToken()
	{
		return token;
	}

	public String getUrl()
	{
		return url;
	}
}
