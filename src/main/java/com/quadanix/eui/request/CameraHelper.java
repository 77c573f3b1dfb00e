package com.quadanix.eui.request;

import android.graphics.Bitmap;

/**
 * Hands the photo taken on the camera screen back to the issue-transfer form. It is null until a
 * photo is set.
 */
public class CameraHelper {

    /**
     * The photo handed in last, whatever its type.
     */
    private Bitmap lastPhoto;

    public void setFrontPhoto(Bitmap bitmap) {
        lastPhoto = bitmap;
    }

    public void setBackPhoto(Bitmap bitmap) {
        lastPhoto = bitmap;
    }

    public void setPassportPhoto(Bitmap bitmap) {
        lastPhoto = bitmap;
    }

    public void setPersonPhoto(Bitmap bitmap) {
        lastPhoto = bitmap;
    }

    public Bitmap getScaled() {
        return lastPhoto;
    }
}
