// Stand-in for Fotoapparat's selector combinators (camera library; the camera is a device, not here): firstAvailable over option selectors.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SelectorsKt {
    private SelectorsKt() {
    }

    /** The first selector that picks something from the available values wins. */
    @SafeVarargs
    public static <T> Function1<Iterable<? extends T>, T> firstAvailable(final Function1<? super Iterable<? extends T>, ? extends T>... functions) {
        return new Function1<Iterable<? extends T>, T>() {
            @Override
            public T invoke(Iterable<? extends T> available) {
                for (Function1<? super Iterable<? extends T>, ? extends T> function : functions) {
                    T picked = function.invoke(available);
                    if (picked != null) {
                        return picked;
                    }
                }
                return null;
            }
        };
    }

    /** A selector that picks the given value when it is among the available ones. */
    static <T> Function1<Iterable<? extends T>, T> single(final T wanted) {
        return new Function1<Iterable<? extends T>, T>() {
            @Override
            public T invoke(Iterable<? extends T> available) {
                for (T value : available) {
                    if (value == wanted) {
                        return value;
                    }
                }
                return null;
            }
        };
    }
}
