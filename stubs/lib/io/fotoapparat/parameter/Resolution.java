// Stand-in for Fotoapparat's Resolution (camera library; the camera is a device, not here): a width and height in pixels.
package io.fotoapparat.parameter;

public final class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
