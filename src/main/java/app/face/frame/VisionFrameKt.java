/*
 * Turns a FrameWrapper into a Google Play services vision Frame with the wrapper's buffer, width,
 * height and a rotation. The $default variant substitutes rotation 1 when bit 1 of the mask is
 * set.
 */
package app.face.frame;

import com.google.android.gms.vision.Frame;

import kotlin.jvm.internal.Intrinsics;

public final class VisionFrameKt {
    public static Frame toVisionFrame$default(FrameWrapper frameWrapper, int rotation, int mask, Object obj) {
        if ((mask & 1) != 0) {
            rotation = 1;
        }
        return toVisionFrame(frameWrapper, rotation);
    }

    public static final Frame toVisionFrame(FrameWrapper frameWrapper, int rotation) {
        Intrinsics.checkParameterIsNotNull(frameWrapper, "$this$toVisionFrame");
        // The vision frame reuses the wrapper's buffer instead of copying it, so changes to that
        // buffer show up in the frame.
        Frame build = new Frame.Builder().setImageData(frameWrapper.getImageBuffer(), frameWrapper.getWidth(), frameWrapper.getHeight(), 17).setRotation(rotation).build();
        Intrinsics.checkExpressionValueIsNotNull(build, "GmsFrame.Builder()\n    .…on(rotation)\n    .build()");
        return build;
    }
}
