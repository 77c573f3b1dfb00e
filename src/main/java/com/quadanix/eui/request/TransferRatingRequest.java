/*
 * Builds the JSON body of a transfer rating request. Token and language come from the Activity.
 * The caller sets transferID and may override the default rating and the created-flag, while os
 * stays fixed. buildJson runs the fields through RequestBase.prepare, and toRequestString
 * serializes them for the endpoint from getUrl.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;

import org.json.JSONObject;

public class TransferRatingRequest extends RequestBase
{
	private String	token;
	private String	lang;
	private String	transferID;
	private final Boolean encrypt = false;
	private String		url	= AppConstants.TRANSFER_RATING_URL;
	private String os = "ANDROID";
	private boolean isFromCreate = false;
	/**
	 * Sent as the rating whenever setRating is not called.
	 */
	private int		rating =7;

	public TransferRatingRequest(Activity context)
	{
		setLang(AppUtils.getLanguageName(context));
		setToken(AppUtils.getToken(context));
	}

	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		// Returns null if a put throws; a null transferID drops its key, while os, rating and
		// isFromCreate are always present.
		try {
			json.put("token", this.getToken());
			json.put("lang", this.getLang());
			json.put("transferID", this.getTransferID());
			json.put("os", this.getOs());
			json.put("rating", this.getRating());
			// The boolean is sent as an integer, so setFromCreate(true) yields "isFromCreate":1
			// and the default gives 0.
			json.put("isFromCreate", isFromCreate() ? 1 :0);
		} catch (Exception e) {
			return null;
		}

		RequestBase.prepare(json);
		return json;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}
	
	
	public void setLang(String lang) {
		this.lang = lang;
	}
	public void setFromCreate(boolean isFromCreate) {
		this.isFromCreate = isFromCreate;
	}
	/**
	 * encrypt is fixed at false, so this is plain JSON, or "" when building fails.
	 */
	public String toRequestString() {
		if(buildJson() == null)
			return "";

		return encrypt ? RequestBase.toCompactString(buildJson()) : buildJson().toString();
	}

	public void setToken(String token) {
		this.token = token;
	}
	public String getLang() {
		return lang;
	}
	public void setTransferID(String transferID) {
		this.transferID = transferID;
	}
	
	public String getOs() {
		return os;
	}
	public int getRating() {
		return rating;
	}
	public String getToken() {
		return token;
	}
	public String getTransferID() {
		return transferID;
	}
	public String getUrl() {
		return url;
	}
	public boolean isFromCreate() {
		return isFromCreate;
	}
}
