package com.quadanix.eui.remit;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera for the remit tests: Robolectric's camera that focuses at once, takes the
 * JPEG in {@link #picture} as its photo, and shows preview frames that a test hands it.
 */
@Implements(Camera.class)
public class CardCamera extends ShadowCamera {
    /** What the lens sees when a photo is taken (JPEG bytes). */
    static volatile byte[] picture;
    private static Camera previewing;
    private static Camera.PreviewCallback previewCallback;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    @Implementation
    @Override
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        if (callback != null) {
            previewing = camera;
            previewCallback = callback;
        }
    }

    /** The camera that shows its preview now. */
    static Camera previewing() {
        return previewing;
    }

    /** The preview shows one frame (NV21, in the camera's preview size). */
    static void showFrame(byte[] nv21) {
        previewCallback.onPreviewFrame(nv21, previewing);
    }
}
