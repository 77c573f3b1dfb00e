// Stand-in for Fotoapparat's ScaleType (camera library; the camera is a device, not here): how the preview fills its view.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop
}
