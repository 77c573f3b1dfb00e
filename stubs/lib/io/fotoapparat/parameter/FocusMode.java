// Stand-in for Fotoapparat's FocusMode (camera library; the camera is a device, not here): the focus modes the selectors pick from.
package io.fotoapparat.parameter;

public abstract class FocusMode {
    private FocusMode() {
    }

    public static final class Fixed extends FocusMode {
        public static final Fixed INSTANCE = new Fixed();

        private Fixed() {
        }
    }

    public static final class Auto extends FocusMode {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
        }
    }

    public static final class ContinuousFocusPicture extends FocusMode {
        public static final ContinuousFocusPicture INSTANCE = new ContinuousFocusPicture();

        private ContinuousFocusPicture() {
        }
    }
}
