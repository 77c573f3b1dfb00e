package com.quadanix.eui.camera;

import android.hardware.Camera;

import com.quadanix.eui.util.Logger;

/**
 * Watches one camera's preview settings. update() is called after each start and stop of the
 * preview; it reads the preview size and focus mode and logs them when they differ from the
 * last reading.
 */
public class CameraStateMonitor {

    private final Camera camera;
    private String lastState;

    public CameraStateMonitor(Camera camera) {
        this.camera = camera;
    }

    public void update() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        String state = "preview " + size.width + "x" + size.height + ", focus " + parameters.getFocusMode();
        if (!state.equals(lastState)) {
            lastState = state;
            Logger.logInfo("camera " + state);
        }
    }
}
