package com.quadanix.eui.vision;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Robolectric's recorder, which on stop writes what a test set as the recording into the output file. */
@Implements(MediaRecorder.class)
public class ShadowVideoRecorder extends ShadowMediaRecorder {
    static byte[] recording = "video".getBytes(StandardCharsets.US_ASCII);

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(recording);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
