// Stand-in for Fotoapparat's Logger (camera library; the camera is a device, not here): where the stand-in camera writes its messages.
package io.fotoapparat.log;

public interface Logger {
    void log(String message);
}
