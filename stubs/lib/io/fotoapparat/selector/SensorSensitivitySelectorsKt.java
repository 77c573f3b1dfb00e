// Stand-in for Fotoapparat's ISO selectors (camera library; the camera is a device, not here): pick the highest sensitivity.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SensorSensitivitySelectorsKt {
    private SensorSensitivitySelectorsKt() {
    }

    public static Function1<Iterable<? extends Integer>, Integer> highestSensorSensitivity() {
        return new Function1<Iterable<? extends Integer>, Integer>() {
            @Override
            public Integer invoke(Iterable<? extends Integer> available) {
                Integer best = null;
                for (Integer iso : available) {
                    if (best == null || iso > best) {
                        best = iso;
                    }
                }
                return best;
            }
        };
    }
}
