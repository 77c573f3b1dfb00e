/*
 * Carries what an image upload needs: a File, a fixed part name photo, a fixed content type, and
 * form parameters lang, tempMigrateID and uploadType. The constructor sets the URL from
 * AppConstants.PHOTO_UPLOAD_URL and lang from the Activity. The file, temp id and upload type are
 * left to the caller's setters. No JSON is built; the values are given out as a String map by
 * getParams.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PhotoUploadRequest2 extends RequestBase {

    private String lang ;
    private String tempMigrateId ;
    private String uploadType;

    private File file;

    private String url;

    public PhotoUploadRequest2(Activity activity) {
        url = AppConstants.PHOTO_UPLOAD_URL;
        setLang(AppUtils.getLanguageName(activity));
    }

    public String getPartName(){
        return "photo";
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }


    public void setTempMigrateId(String tempMigrateId) {
        this.tempMigrateId = tempMigrateId;
    }

    public String getUrl() {
        return this.url;
    }

    public String getContentType(){
        return  "image/png";
    }

    /**
     * Returns a new HashMap on every call. HashMap accepts null values, so unset fields appear as
     * null entries instead of being left out. If an exception occurs, it is logged through Logger
     * and null is returned instead of a map.
     */
    public Map<String, String> getParams(){
        Map<String, String> params = new HashMap<>();
        try {
            params.put("lang",   getLang());
            params.put("tempMigrateID", getTempMigrateId());
            params.put("uploadType", getUploadType());
            return params;
        }catch (Exception e){
            Logger.logError(e.toString());
            return null;
        }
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

    public String getTempMigrateId() {
        return tempMigrateId;
    }

    public String getUploadType() {
        return uploadType;
    }
}
