/*
 * Carries a signature image upload: a File, the fixed part name signature, a fixed image/png
 * content type and a single form parameter, lang. The constructor sets the URL from
 * AppConstants.SIGNATURE_UPLOAD_URL and lang from the Activity. The caller must supply the file
 * through setFile. Unlike the JSON requests here, no body is built; the values are given out by
 * the getters.
 */
package com.quadanix.eui.request;

import android.app.Activity;

import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SignatureUploadRequest extends RequestBase {

    private String lang ;
    private File file;

    private String url;

    public SignatureUploadRequest(Activity activity) {
        url = AppConstants.SIGNATURE_UPLOAD_URL;
        setLang(AppUtils.getLanguageName(activity));
    }

    public String getPartName(){
        return "signature";
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getUrl() {
        return this.url;
    }

    public String getContentType(){
        return  "image/png";
    }

    /**
     * Returns a new map holding only lang, which may be null since HashMap accepts null values. If
     * an exception occurs, it is logged and null is returned.
     */
    public Map<String, String> getParams(){
        Map<String, String> params = new HashMap<>();
        try {
            params.put("lang",   getLang());
            return params;
        }catch (Exception e){
            Logger.logError(e.toString());
            return null;
        }
    }

    public String getLang() {
        return lang;
    }



    public File getFile() {
        return file;
    }

    public void setUnused(String tag){
    }

}
