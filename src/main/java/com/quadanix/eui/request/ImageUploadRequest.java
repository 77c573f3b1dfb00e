/*
 * Holds what an image upload needs: a File, a fixed form field name and MIME type, three text
 * parameters from toParams, and the endpoint. The language comes from the activity. The caller
 * sets the file, tempRegistId and uploadType before building the upload. The file is not part of
 * toParams and is read separately through getFile.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadRequest extends RequestBase {
    private final Boolean encryptEnabled = false;
    private String endpoint = AppConstants.IMAGE_UPLOAD_API;
    private String lang;
    private String tempRegistId;
    private File file;
    private String uploadType;

    public ImageUploadRequest(Activity activity) {
        setLang(AppUtils.getLanguageName(activity));
    }

    /**
     * Every upload uses the field name "photo".
     */
    public String getFileFieldName() {
        return "photo";
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getMimeType() {
        // The type is always "image/png", whatever the actual content of the file.
        return "image/png";
    }

    public void setTempRegistId(String tempRegistId) {
        this.tempRegistId = tempRegistId;
    }

    /**
     * HashMap accepts null values, so unlike the JSON builders in this package an unset
     * tempRegistId or uploadType stays in the map as a key with a null value. On an exception the
     * error is logged and null is returned.
     */
    public Map<String, String> toParams() {
        Map<String, String> mHashMap = new HashMap<>();
        try {
            mHashMap.put("lang", getLang());
            // The wire key is "tempRegistID", with a capital ID.
            mHashMap.put("tempRegistID", getTempRegistId());
            mHashMap.put("uploadType", getUploadType());
        } catch (Exception e) {
            Logger.logError(e.toString());
            return null;
        }
        return mHashMap;
    }

    public void setUploadType(String uploadType) {
        this.uploadType = uploadType;
    }

    public String getLang() {
        return lang;
    }

    public File getFile() {
        return file;
    }

    public String getTempRegistId() {
        return tempRegistId;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getUploadType() {
        return uploadType;
    }
}
