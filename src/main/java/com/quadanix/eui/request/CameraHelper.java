package com.quadanix.eui.request;

import android.graphics.Bitmap;

/**
 * Hands the photos taken on the camera screen back to the issue-transfer form: one slot per photo
 * type. Each slot is null until its photo is set.
 */
public class CameraHelper {

    private Bitmap frontPhoto;
    private Bitmap backPhoto;
    private Bitmap passportPhoto;
    private Bitmap personPhoto;

    /**
     * The photo handed in last, whatever its type.
     */
    private Bitmap lastPhoto;

    public void setFrontPhoto(Bitmap bitmap) {
        frontPhoto = bitmap;
        lastPhoto = bitmap;
    }

    public void setBackPhoto(Bitmap bitmap) {
        backPhoto = bitmap;
        lastPhoto = bitmap;
    }

    public void setPassportPhoto(Bitmap bitmap) {
        passportPhoto = bitmap;
        lastPhoto = bitmap;
    }

    public void setPersonPhoto(Bitmap bitmap) {
        personPhoto = bitmap;
        lastPhoto = bitmap;
    }

    /**
     * ARC front photo.
     */
    public Bitmap getPreview() {
        return frontPhoto;
    }

    /**
     * ARC back photo.
     */
    public Bitmap getBackImage() {
        return backPhoto;
    }

    /**
     * Passport photo.
     */
    public Bitmap getOriginal() {
        return passportPhoto;
    }

    public Bitmap getPersonImage() {
        return personPhoto;
    }

    public Bitmap getScaled() {
        return lastPhoto;
    }
}
