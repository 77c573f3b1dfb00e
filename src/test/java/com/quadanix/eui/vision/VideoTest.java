package com.quadanix.eui.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.PhoneCamera;
import com.quadanix.eui.R;
import com.quadanix.eui.camera.CameraVideoAty;
import com.quadanix.eui.util.ImageFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** V11: a verification video recorded with the front camera, kept and handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {PhoneCamera.class, ShadowVideoRecorder.class})
public class VideoTest extends VisionTestBase {

    @Test
    public void recordedVideoIsKeptAndHandedBack() throws Exception {
        PhoneCamera.picture = CardImages.jpeg(CardImages.face(0xffe0ac8c));
        ShadowVideoRecorder.recording = "five seconds of the member".getBytes();

        CameraVideoAty camera = (CameraVideoAty) AppDriver.launch(CameraVideoAty.class, new Intent());
        SurfaceView preview = camera.findViewById(R.id.sfv_camera_video_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The notice first; its OK starts recording.
        assertTrue(AppDriver.dialogShows(camera.getString(R.string.camera_video_notice)));
        latestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        AppDriver.next(Duration.ofSeconds(2));
        assertFalse(AppDriver.dialogShows(camera.getString(R.string.camera_video_done)));

        // It stops by itself after five seconds and asks whether to keep the video.
        AppDriver.next(Duration.ofSeconds(4));
        assertTrue(AppDriver.dialogShows(camera.getString(R.string.camera_video_done)));
        latestDialog().findViewById(R.id.btn_dialog_ok).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(shadowOf(camera).getResultIntent().getBooleanExtra("ifConfirm", false));
        File video = ImageFileUtil.getPhotoFileByType(camera, "PHOTO_TYPE_VIDEO");
        assertArrayEquals("five seconds of the member".getBytes(), Files.readAllBytes(video.toPath()));
        assertFalse(ImageFileUtil.getPhotoFileByType(camera, "PHOTO_TYPE_VIDEO_TEMP").exists());
    }
}
