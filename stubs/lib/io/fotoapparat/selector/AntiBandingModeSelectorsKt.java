// Stand-in for Fotoapparat's anti-banding selectors (camera library; the camera is a device, not here): pick one anti-banding mode.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.AntiBandingMode;
import kotlin.jvm.functions.Function1;

public final class AntiBandingModeSelectorsKt {
    private AntiBandingModeSelectorsKt() {
    }

    public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> auto() {
        return SelectorsKt.<AntiBandingMode>single(AntiBandingMode.Auto.INSTANCE);
    }

    public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> hz50() {
        return SelectorsKt.<AntiBandingMode>single(AntiBandingMode.HZ50.INSTANCE);
    }

    public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> hz60() {
        return SelectorsKt.<AntiBandingMode>single(AntiBandingMode.HZ60.INSTANCE);
    }

    public static Function1<Iterable<? extends AntiBandingMode>, AntiBandingMode> none() {
        return SelectorsKt.<AntiBandingMode>single(AntiBandingMode.None.INSTANCE);
    }
}
