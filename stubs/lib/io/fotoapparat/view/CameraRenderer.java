// Stand-in for Fotoapparat's CameraRenderer (camera library; the camera is a device, not here): the type of view a Fotoapparat draws into.
package io.fotoapparat.view;

public interface CameraRenderer {
}
