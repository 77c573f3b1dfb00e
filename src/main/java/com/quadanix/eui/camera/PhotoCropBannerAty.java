package com.quadanix.eui.camera;

import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.BackgroundImageRequest;

/**
 * Same as PhotoCropHeadAty, with a wide 2:1 frame: the crop is uploaded as the background image,
 * saved as the PHOTO_TYPE_BANNER file and marked with "isHaveUploadBG".
 */
public class PhotoCropBannerAty extends PhotoCropHeadAty {

    @Override
    protected float getAspect() {
        return 2f;
    }

    @Override
    protected int getOutputWidth() {
        return 1080;
    }

    @Override
    protected String getPhotoType() {
        return "PHOTO_TYPE_BANNER";
    }

    @Override
    protected String getUploadedKey() {
        return "isHaveUploadBG";
    }

    @Override
    protected void upload(String photoBase64, ApiCallback.StringCallback callback) {
        BackgroundImageRequest request = new BackgroundImageRequest(activity);
        request.setBackgroundImg(photoBase64);
        HttpApi.post(request.getEndpoint(), request.toPayload(), callback);
    }
}
