package app.image.util;

import kotlin.jvm.internal.Intrinsics;

public final class FrameValidKt {
    public static final boolean isNotEmpty(d.b.l.a_2 frame) {
        Intrinsics.checkParameterIsNotNull(frame, "$this$isNotEmpty");
        // True only when the data array is non-empty and both dimensions are positive.
        return frame.a().length != 0 && frame.b().e > 0 && frame.b().f_3 > 0;
    }
}
