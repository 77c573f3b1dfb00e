// Stand-in for Fotoapparat's CameraExecutor (camera library; the camera is a device, not here): only a parameter type of the Fotoapparat constructor.
package io.fotoapparat.concurrent;

public class CameraExecutor {
}
