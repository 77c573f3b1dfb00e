/*
 * Reports whether a preview frame has image bytes and a positive width and height.
 */
package app.image.util;

import kotlin.jvm.internal.Intrinsics;

public final class FrameValidKt {
    public static final boolean isNotEmpty(io.fotoapparat.preview.Frame frame) {
        Intrinsics.checkParameterIsNotNull(frame, "$this$isNotEmpty");
        return frame.getImage().length != 0 && frame.getSize().width > 0 && frame.getSize().height > 0;
    }
}
