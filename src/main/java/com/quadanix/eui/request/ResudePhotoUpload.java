/*
 * Describes a multipart upload of three residence images for a record: the card's front, the
 * card's back and a personal photo. Each image is supplied either as a File, sent as a file part,
 * or as a string value, sent as a text parameter. Both forms use the same key, "resudePhoto",
 * "resudePhotoBack" or "photo". The caller sets the record id and, for each image, a value and/or
 * a File. It calls validate, then passes getEndpoint, getMimeType, getFiles and getParams to the
 * uploader.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ResudePhotoUpload extends RequestBase {

	private String endpoint = AppConstants.RESUDE_PHOTO_UPLOAD_URL;

	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private String lang;
	private String token;
	private String recordId;

	/* Request Files */
	private File resudePhotoFile;
	private File resudePhotoBackFile;
	private File photoFile;
	
	/* Request Parameters */
	private String resudePhotoValue;
	private String resudePhotoBackValue;
	private String photoValue;
	
	/* CONSTRUCTOR */
	public ResudePhotoUpload(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
		setToken(AppUtils.getToken(activity));
	}
	
	/* VALIDATE FILES */
	public int validate()
	{
		// An image counts as supplied when its value string is non-empty or its File is set. For
		// example, a front value of "" with a front File present passes. The checks run front,
		// back, then personal, and the first image missing both forms decides the returned
		// resource id. The result is 0 when all three are present.
		if(getResudePhotoValue().equals("") && getResudePhotoFile() == null)
			return R.string.regist_step3_camera_arc_front;
		
		if(getResudePhotoBackValue().equals("") && getResudePhotoBackFile() == null)
			return R.string.regist_step3_camera_arc_back;
		
		if(getPhotoValue().equals("") && getPhotoFile() == null)
			return R.string.regist_step3_camera_personal_notice;
		
		return 0;
	}
	
	/* REQUEST FIELDS GETTERS AND SETTERS */	
	public void setRecordId(String recordId) 
	{
		this.recordId = recordId;
	}
	
	public String getRecordId() {
		return recordId;
	}
	
	/* REQUEST FILES */
	public String getPhotoKey()
	{
		return "photo";
	}
	
	public String getResudePhotoKey()
	{
		return "resudePhoto";
	}
	
	public String getResudePhotoBackKey()
	{
		return "resudePhotoBack";
	}
	
	/* REQUEST FILES SETTERS */
	public void setPhotoFile(File value)
	{
		photoFile = value;
	}
	
	public void setResudePhotoFile(File value)
	{
		resudePhotoFile = value;
	}
	
	public void setResudePhotoBackFile(File value)
	{
		resudePhotoBackFile = value;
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
	
	public void setPhotoValue(String value)
	{
		photoValue = value;
	}
	
	public void setResudePhotoValue(String value)
	{
		resudePhotoValue = value;
	}
	
	public void setResudePhotoBackValue(String value)
	{
		resudePhotoBackValue = value;
	}
	
	/* REQUEST FILES MIME TYPE */
	public String getMimeType()
	{
		return "image/png";
	}
	
	/* REQUEST FILES GETTERS */	
	public File getResudePhotoBackFile()
	{
		return resudePhotoBackFile;
	}
	
	public File getResudePhotoFile()
	{
		return resudePhotoFile;
	}
	
	public File getPhotoFile()
	{
		return photoFile;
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
	
	public String getPhotoValue()
	{
		return photoValue;
	}
	
	public String getResudePhotoValue()
	{
		return resudePhotoValue;
	}
	
	public String getResudePhotoBackValue()
	{
		return resudePhotoBackValue;
	}
	
	/* REQUEST FILE & PARAMETERS GETTERS */
	public Map<String, File> getFiles()
	{
		Map<String, File> files = new HashMap<String, File>();
		
		try
		{
			// Only images that have a File are added, so the map can hold anywhere from zero to
			// three entries.
			if(resudePhotoFile != null)
				files.put(getResudePhotoKey(), resudePhotoFile);
			
			if(resudePhotoBackFile != null)
				files.put(getResudePhotoBackKey(), resudePhotoBackFile);
			
			if(photoFile != null)
				files.put(getPhotoKey(), photoFile);
			
			return files;
		}
		catch(Exception ex)
		{
			Logger.logError(ex.toString());
			
			return null;
		}
	}
	
	public Map<String, String> getParams()
	{
		Map<String, String> params = new HashMap<String, String>();
		
		try
		{
			// token, lang and id are always added, and may be null because HashMap allows it. An
			// image value is added only when it is non-empty, so an image sent as a File has no
			// text twin under the same key.
			params.put("token", getToken());
			params.put("lang", getLang());
			params.put("id", getRecordId());
			
			if(!getResudePhotoValue().equals(""))
				params.put("resudePhoto", getResudePhotoValue());
			
			if(!getResudePhotoBackValue().equals(""))
				params.put("resudePhotoBack", getResudePhotoBackValue());

			if(!getPhotoValue().equals(""))
				params.put("photo", getPhotoValue());
			
			return params;
		}
		catch(Exception ex)
		{
			Logger.logError(ex.toString());
			
			// A failure is logged and null is returned instead of a partial map.
			return null;
		}
	}
	
	public String getEndpoint() 
	{
		return endpoint;
	}
}
