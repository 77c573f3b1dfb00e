// Stand-in for Fotoapparat's FpsRange (camera library; the camera is a device, not here): a preview frame-rate range.
package io.fotoapparat.parameter;

public final class FpsRange {
    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
