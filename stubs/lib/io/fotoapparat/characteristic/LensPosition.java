// Stand-in for Fotoapparat's LensPosition (camera library; the camera is a device, not here): the lens values the selectors pick from.
package io.fotoapparat.characteristic;

public abstract class LensPosition {
    private LensPosition() {
    }

    public static final class Back extends LensPosition {
        public static final Back INSTANCE = new Back();

        private Back() {
        }
    }

    public static final class Front extends LensPosition {
        public static final Front INSTANCE = new Front();

        private Front() {
        }
    }
}
