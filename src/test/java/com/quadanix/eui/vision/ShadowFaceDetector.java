package com.quadanix.eui.vision;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The platform face detector on the host (its native library is not here), for plain face
 * pictures: a skin-coloured region with two dark eyes in its upper half. The face is found at the
 * point between the eyes, with their distance.
 */
@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    @RealObject
    FaceDetector real;

    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] px = new int[width * height];
        bitmap.getPixels(px, 0, width, 0, 0, width, height);
        int left = width;
        int right = -1;
        int top = height;
        int bottom = -1;
        int skin = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = px[y * width + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                if (r > 95 && g > 40 && b > 20 && r > g + 15 && r > b + 15) {
                    skin++;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (skin < width * height / 50) {
            return 0;
        }
        // Dark pixels in the upper half of the skin region: the left and the right eye.
        double[] sum = new double[6];
        int middle = (left + right) / 2;
        for (int y = top; y < (top + bottom) / 2; y++) {
            for (int x = left; x <= right; x++) {
                int c = px[y * width + x];
                int luma = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                if (luma < 80) {
                    int side = x < middle ? 0 : 3;
                    sum[side] += x;
                    sum[side + 1] += y;
                    sum[side + 2]++;
                }
            }
        }
        if (sum[2] == 0 || sum[5] == 0) {
            return 0;
        }
        float leftX = (float) (sum[0] / sum[2]);
        float leftY = (float) (sum[1] / sum[2]);
        float rightX = (float) (sum[3] / sum[5]);
        float rightY = (float) (sum[4] / sum[5]);
        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class, ClassParameter.from(FaceDetector.class, real));
        ReflectionHelpers.setField(face, "mMidPointX", (leftX + rightX) / 2);
        ReflectionHelpers.setField(face, "mMidPointY", (leftY + rightY) / 2);
        ReflectionHelpers.setField(face, "mEyesDist", (float) Math.hypot(rightX - leftX, rightY - leftY));
        ReflectionHelpers.setField(face, "mConfidence", 0.9f);
        faces[0] = face;
        return 1;
    }
}
