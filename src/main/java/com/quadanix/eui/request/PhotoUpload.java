/*
 * Describes a single-photo multipart upload. The caller sets the photo File, the upload type and
 * the temporary auth id; the language comes from the activity. An uploader combines getEndpoint,
 * getPhotoKey with getPhoto, getMimeType, and the text fields from getParams.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoUpload extends RequestBase {

	private String endpoint = AppConstants.PHOTO_UPLOAD_URL;
	
	/* PRIVATE PROPERTIES */
	private final Boolean encodeBody = false;
	
	/* Request Fields */
	private File photo;
	private String lang;
	private String tempAuthId;
	private String uploadType;
	
	/* CONSTRUCTOR */
	public PhotoUpload(Activity activity)
	{
		setLang(AppUtils.getLanguageName(activity));
	}
	
	/* REQUEST FILES */
	public String getPhotoKey()
	{
		return "photo";
	}
	
	/* REQUEST FILES SETTERS */
	public void setPhoto(File photo)
	{
		this.photo = photo;
	}
	
	/* REQUEST PARAMETER SETTERS */	
	public void setLang(String lang)
	{
		this.lang = lang;
	}

	public void setUploadType(String uploadType)
	{
		this.uploadType = uploadType;
	}
	
	public void setTempAuthId(String tempAuthId)
	{
		this.tempAuthId = tempAuthId;
	}
	
	/* REQUEST FILES MIME TYPE */
	public String getMimeType()
	{
		// The same type is reported whatever the photo File holds; it is the content type declared
		// for the file part.
		return "image/png";
	}
	
	/* REQUEST FILES GETTERS */	
	public File getPhoto()
	{
		return photo;
	}

	/* REQUEST FILE & PARAMETERS GETTERS */
	public Map<String, String> getParams()
	{
		// HashMap accepts null values, so unset fields are added as null entries instead of being
		// skipped. The text keys are "lang", "tempAuthID" and "uploadType"; note the capital ID in
		// the second key.
		Map<String, String> params = new HashMap<String, String>();
		
		try
		{
			params.put("lang", getLang());			
			params.put("tempAuthID", getTempAuthId());
			params.put("uploadType", getUploadType());
			
			return params;
		}
		catch(Exception ex)
		{
			// On failure the error is logged and null is returned, so callers must handle a null
			// map.
			Logger.logError(ex.toString());
			
			return null;
		}
	}
	
	/* REQUEST PARAMETER GETTERS */
	public String getLang()
	{
		return lang;
	}

	public String getUploadType()
	{
		return uploadType;
	}
	
	public String getTempAuthId()
	{
		return tempAuthId;
	}

	public String getEndpoint() 
	{
		return endpoint;
	}
}
