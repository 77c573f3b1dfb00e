// Stand-in for Fotoapparat's Flash (camera library; the camera is a device, not here): the flash modes the selectors pick from.
package io.fotoapparat.parameter;

public abstract class Flash {
    private Flash() {
    }

    public static final class Off extends Flash {
        public static final Off INSTANCE = new Off();

        private Off() {
        }
    }

    public static final class Auto extends Flash {
        public static final Auto INSTANCE = new Auto();

        private Auto() {
        }
    }

    public static final class AutoRedEye extends Flash {
        public static final AutoRedEye INSTANCE = new AutoRedEye();

        private AutoRedEye() {
        }
    }

    public static final class Torch extends Flash {
        public static final Torch INSTANCE = new Torch();

        private Torch() {
        }
    }
}
