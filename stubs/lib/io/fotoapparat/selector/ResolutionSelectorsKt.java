// Stand-in for Fotoapparat's resolution selectors (camera library; the camera is a device, not here): pick the largest area.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;
import kotlin.jvm.functions.Function1;

public final class ResolutionSelectorsKt {
    private ResolutionSelectorsKt() {
    }

    public static Function1<Iterable<? extends Resolution>, Resolution> highestResolution() {
        return new Function1<Iterable<? extends Resolution>, Resolution>() {
            @Override
            public Resolution invoke(Iterable<? extends Resolution> available) {
                Resolution best = null;
                for (Resolution resolution : available) {
                    if (best == null || (long) resolution.width * resolution.height > (long) best.width * best.height) {
                        best = resolution;
                    }
                }
                return best;
            }
        };
    }
}
