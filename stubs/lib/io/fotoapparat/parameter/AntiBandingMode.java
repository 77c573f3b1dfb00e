// Stand-in for Fotoapparat's AntiBandingMode (camera library; the camera is a device, not here): the modes the selectors pick from.
package io.fotoapparat.parameter;

public abstract class AntiBandingMode {
    private AntiBandingMode() {
    }

    public static final class Auto extends AntiBandingMode {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
        }
    }

    public static final class HZ50 extends AntiBandingMode {
        public static final HZ50 INSTANCE = new HZ50();

        private HZ50() {
        }
    }

    public static final class HZ60 extends AntiBandingMode {
        public static final HZ60 INSTANCE = new HZ60();

        private HZ60() {
        }
    }

    public static final class None extends AntiBandingMode {
        public static final None INSTANCE = new None();

        private None() {
        }
    }
}
