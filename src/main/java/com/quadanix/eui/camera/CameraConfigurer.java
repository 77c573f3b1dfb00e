package com.quadanix.eui.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import com.quadanix.eui.util.Logger;

import java.util.List;

/**
 * Sets a freshly opened camera's sizes for a portrait screen: the preview size whose shape is
 * closest to the screen's (the largest of those), and the largest JPEG picture size of that
 * same shape.
 */
public class CameraConfigurer {

    private final Activity activity;

    public CameraConfigurer(Activity activity) {
        this.activity = activity;
    }

    public void configure(Camera camera) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The preview is shown rotated 90 degrees, so the camera's width runs along the screen's
        // long side.
        float screenRatio = (float) Math.max(dm.widthPixels, dm.heightPixels)
                / Math.max(1, Math.min(dm.widthPixels, dm.heightPixels));

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = closestSize(parameters.getSupportedPreviewSizes(), screenRatio);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
            Camera.Size picture = closestSize(parameters.getSupportedPictureSizes(),
                    (float) preview.width / preview.height);
            if (picture != null) {
                parameters.setPictureSize(picture.width, picture.height);
            }
            Logger.logInfo("preview " + preview.width + "x" + preview.height
                    + (picture != null ? ", picture " + picture.width + "x" + picture.height : ""));
        }
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setParameters(parameters);
    }

    /**
     * The size whose width/height is nearest ratio; among equally near ones, the largest.
     * Null for a null or empty list.
     */
    private static Camera.Size closestSize(List<Camera.Size> sizes, float ratio) {
        if (sizes == null) {
            return null;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - ratio);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }
}
