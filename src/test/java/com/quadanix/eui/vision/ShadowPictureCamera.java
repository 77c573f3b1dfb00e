package com.quadanix.eui.vision;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, whose focus succeeds at once and whose shutter gives the JPEG a test sets. */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    static byte[] picture;
    /** The camera whose preview runs, and where its frames go. */
    static Camera previewing;
    static Camera.PreviewCallback previewCallback;

    @RealObject
    Camera camera;

    static void install(byte[] jpeg) {
        picture = jpeg;
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        previewing = camera;
        previewCallback = callback;
    }

    /** Shows the preview one frame: the picture's grey levels (NV21, the size the camera was set to). */
    static void showFrame(android.graphics.Bitmap sensor) {
        Camera.Size size = previewing.getParameters().getPreviewSize();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createScaledBitmap(sensor, size.width, size.height, true);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int c = frame.getPixel(x, y);
                nv21[y * size.width + x] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
            }
        }
        previewCallback.onPreviewFrame(nv21, previewing);
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }
}
