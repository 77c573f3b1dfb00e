package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.StringUtils;

import org.json.JSONObject;

/**
 * Account transfer (issue) data with the ARC photos as Base64 text, sent once the card was
 * checked on the immigration page. Token and lang are read from the activity at construction.
 */
public class IssueTransferRequest extends RequestBase {

	private String endpoint = AppConstants.SERVER_URL + "api/issueTransfer";
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String token;
	private String lang;
	private String resudeNum;
	private String arcIssueDate;
	private String arcExpireDate;
	private String resudePhoto;
	private String resudePhotoBack;
	private String arcSequenceNum;
	/**
	 * Starts as an empty string, so realPhoto is sent as "" rather than left out when never set.
	 */
	private String realPhoto = "";
	private String passportPhoto;
	private String photo;
	
	/* CONSTRUCTOR */
	public IssueTransferRequest(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setToken(AppUtils.getToken(activity));
	}

	/* VALIDATE FIELDS */
	public int getErrorResId() 
	{
		// Returns the string resource for the first empty required field, in this order: number,
		// issue date, expiry date, sequence number, front, back, person photo. Returns 0 when all
		// are present. realPhoto and passportPhoto are not checked.
		if(StringUtils.isEmpty(resudeNum))
			return R.string.issue_transfer_step2_arcno_null;
		
		if(StringUtils.isEmpty(arcIssueDate))
			return R.string.issue_transfer_step2_approve_null;
		
		if(StringUtils.isEmpty(arcExpireDate))
			return R.string.issue_transfer_step2_endstay_null;
		
		if(StringUtils.isEmpty(arcSequenceNum))
			return R.string.issue_transfer_step2_serial_null;

		if(StringUtils.isEmpty(resudePhoto))
			return R.string.issue_transfer_step2_front_null;
		
		if(StringUtils.isEmpty(resudePhotoBack))
			return R.string.issue_transfer_step2_back_null;
		
		if(StringUtils.isEmpty(photo))
			return R.string.remit_arc_verification_person_null;
		
		return 0;
	}
	
	/* REQUEST FIELDS GETTERS AND SETTERS */	
	public void setArcExpireDate(String arcExpireDate) 
	{
		this.arcExpireDate = arcExpireDate;
	}
	
	public String getArcExpireDate() 
	{
		return arcExpireDate;
	}
	
	public void setArcIssueDate(String arcIssueDate) 
	{
		this.arcIssueDate = arcIssueDate;
	}

	public String getArcIssueDate() 
	{
		return arcIssueDate;
	}
	
	public void setArcSequenceNum(String arcSequenceNum)
	{
		this.arcSequenceNum = arcSequenceNum;
	}
	
	public String getArcSequenceNum() 
	{
		return arcSequenceNum;
	}
	
	/* REQUEST PARAMETER SETTERS */	
	public void setLang(String lang)
	{
		this.lang = lang;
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
			// JSONObject.put drops null values, so any unset field except realPhoto is left out of
			// the body.
			json.put("token", getToken());
			json.put("lang", getLang());
			json.put("resudeNum", getResudeNum());
			json.put("arcIssueDate", getArcIssueDate());
			json.put("arcExpireDate", getArcExpireDate());
			json.put("resudePhoto", getResudePhoto());
			json.put("resudePhotoBack", getResudePhotoBack());			
			json.put("photo", getPhoto());
			json.put("passportPhoto", getPassportPhoto());
			json.put("arcSequenceNum", getArcSequenceNum());
			json.put("realPhoto", getRealPhoto());
		}
		catch(Exception ex)
		{
			return null;
		}
		
		// prepare runs only on a fully built object. If any put fails, null is returned without
		// it.
		prepare(json);
		
		return json;
	}

	/* GET STRING BODY */
	public String toPayload() 
	{
		// A failed build gives an empty body. Each toJson() call makes and prepares a new object.
		if(toJson() == null)
			return "";
		
		return encodeBody ? toCompactString(toJson()) : toJson().toString();
	}

	public String getLang() {
		return lang;
	}

	public void setResudeNum(String resudeNum) {
		this.resudeNum = resudeNum;
	}

	public void setResudePhoto(String resudePhoto) {
		this.resudePhoto = resudePhoto;
	}

	public void setResudePhotoBack(String resudePhotoBack) {
		this.resudePhotoBack = resudePhotoBack;
	}

	public String getResudePhoto() {
		return resudePhoto;
	}

	public String getResudePhotoBack() {
		return resudePhotoBack;
	}

	public String getPhoto() 
	{
		return photo;
	}

	public void setToken(String token) 
	{
		this.token = token;
	}

	public void setPassportPhoto(String passportPhoto) {
		this.passportPhoto = passportPhoto;
	}

	public String getResudeNum() {
		return resudeNum;
	}

	public String getToken() 
	{
		return token;
	}

	public String getPassportPhoto() {
		return passportPhoto;
	}

	public void setPhoto(String photo) 
	{
		this.photo = photo;
	}

	public void setRealPhoto(String realPhoto) {
		this.realPhoto = realPhoto;
	}

	public String getRealPhoto() {
		return realPhoto;
	}
}
