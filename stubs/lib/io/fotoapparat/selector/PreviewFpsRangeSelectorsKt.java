// Stand-in for Fotoapparat's preview-fps selectors (camera library; the camera is a device, not here): pick the fastest range.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FpsRange;
import kotlin.jvm.functions.Function1;

public final class PreviewFpsRangeSelectorsKt {
    private PreviewFpsRangeSelectorsKt() {
    }

    /** The range with the highest maximum; on a tie, the higher minimum. */
    public static Function1<Iterable<? extends FpsRange>, FpsRange> highestFps() {
        return new Function1<Iterable<? extends FpsRange>, FpsRange>() {
            @Override
            public FpsRange invoke(Iterable<? extends FpsRange> available) {
                FpsRange best = null;
                for (FpsRange range : available) {
                    if (best == null || range.max > best.max || (range.max == best.max && range.min > best.min)) {
                        best = range;
                    }
                }
                return best;
            }
        };
    }
}
