package com.quadanix.eui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/**
 * The phone's camera for the tests: Robolectric's camera with a back (0) and a front (1) lens,
 * whose focus succeeds at once, whose shutter gives the JPEG in {@link #picture}, and whose
 * preview shows the frames a test hands it.
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    /** What the lens sees when a photo is taken (JPEG bytes); Robolectric's own takes none. */
    public static byte[] picture = new byte[0];
    /** The camera the app opened last. */
    public static Camera opened;

    @RealObject
    private Camera camera;

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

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

    /** The preview shows one frame (NV21, in the camera's preview size). */
    public static void showFrame(byte[] nv21) {
        shadowOf(opened).invokePreviewCallback(nv21);
    }

    /** The preview shows the picture's grey levels (scaled to the preview size). */
    public static void showFrame(Bitmap sensor) {
        Camera.Size size = opened.getParameters().getPreviewSize();
        Bitmap frame = Bitmap.createScaledBitmap(sensor, size.width, size.height, true);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int c = frame.getPixel(x, y);
                nv21[y * size.width + x] = (byte) ((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000);
            }
        }
        showFrame(nv21);
    }
}
