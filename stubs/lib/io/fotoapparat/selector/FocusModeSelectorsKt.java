// Stand-in for Fotoapparat's focus selectors (camera library; the camera is a device, not here): pick one focus mode.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;
import kotlin.jvm.functions.Function1;

public final class FocusModeSelectorsKt {
    private FocusModeSelectorsKt() {
    }

    public static Function1<Iterable<? extends FocusMode>, FocusMode> autoFocus() {
        return SelectorsKt.<FocusMode>single(FocusMode.Auto.INSTANCE);
    }

    public static Function1<Iterable<? extends FocusMode>, FocusMode> continuousFocusPicture() {
        return SelectorsKt.<FocusMode>single(FocusMode.ContinuousFocusPicture.INSTANCE);
    }

    public static Function1<Iterable<? extends FocusMode>, FocusMode> fixed() {
        return SelectorsKt.<FocusMode>single(FocusMode.Fixed.INSTANCE);
    }
}
