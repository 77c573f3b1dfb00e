// Stand-in for Fotoapparat's flash selectors (camera library; the camera is a device, not here): pick one flash mode.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;
import kotlin.jvm.functions.Function1;

public final class FlashSelectorsKt {
    private FlashSelectorsKt() {
    }

    public static Function1<Iterable<? extends Flash>, Flash> autoFlash() {
        return SelectorsKt.<Flash>single(Flash.Auto.INSTANCE);
    }

    public static Function1<Iterable<? extends Flash>, Flash> autoRedEye() {
        return SelectorsKt.<Flash>single(Flash.AutoRedEye.INSTANCE);
    }

    public static Function1<Iterable<? extends Flash>, Flash> off() {
        return SelectorsKt.<Flash>single(Flash.Off.INSTANCE);
    }

    public static Function1<Iterable<? extends Flash>, Flash> torch() {
        return SelectorsKt.<Flash>single(Flash.Torch.INSTANCE);
    }
}
