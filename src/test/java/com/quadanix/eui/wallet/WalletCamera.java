package com.quadanix.eui.wallet;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, which remembers the camera the app opened (the tests feed its preview
 * frames) and takes as a picture the JPEG the test holds up (Robolectric's takes an empty one).
 */
@Implements(Camera.class)
public class WalletCamera extends ShadowCamera {
    static Camera opened;
    static byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (jpeg != null) {
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** A back camera, as a phone has. */
    static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
    }
}
