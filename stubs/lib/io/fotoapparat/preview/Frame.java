// Stand-in for Fotoapparat's preview Frame (camera library; the camera is a device, not here): one NV21 preview image with its size.
package io.fotoapparat.preview;

import io.fotoapparat.parameter.Resolution;

public final class Frame {
    private final Resolution size;
    private final byte[] image;

    public Frame(Resolution size, byte[] image, int rotation) {
        this.size = size;
        this.image = image;
    }

    public Resolution getSize() {
        return size;
    }

    /** NV21 bytes: the Y plane, then interleaved V/U at half resolution. */
    public byte[] getImage() {
        return image;
    }
}
