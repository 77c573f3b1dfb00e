package com.quadanix.eui.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog3;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

/**
 * Records a short verification video with the front camera. A notice comes first and its OK
 * starts recording; recording stops by itself after RECORD_SECONDS into the PHOTO_TYPE_VIDEO_TEMP
 * file. ConfirmDialog3 then asks: OK moves the file to PHOTO_TYPE_VIDEO and ends this screen with
 * RESULT_OK and "ifConfirm" true; cancel records again.
 */
public class CameraVideoAty extends BaseScreenActivity {
    private static final int RECORD_SECONDS = 5;

    private SurfaceView previewView;
    private TextView timeView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private int cameraId = 0;
    private MediaRecorder recorder;
    private CountDownTimer recordTimer;
    private ConfirmDialog3 confirmDialog;
    private boolean noticeShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_video);
        previewView = findViewById(R.id.sfv_camera_video_preview);
        timeView = findViewById(R.id.tv_camera_video_time);
        previewView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                openCamera();
                if (!noticeShown) {
                    showNotice();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                releaseCamera();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111 && surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (surfaceHolder != null) {
            openCamera();
            if (!noticeShown) {
                showNotice();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (recorder != null) {
            // An unfinished recording is dropped; the notice is shown again on return.
            noticeShown = false;
            timeView.setVisibility(View.INVISIBLE);
        }
        releaseCamera();
    }

    private void showNotice() {
        noticeShown = true;
        confirmDialog = new ConfirmDialog3(CameraVideoAty.this);
        confirmDialog.setPhotoCamera(CameraVideoAty.this)
                .setTitleText(getString(R.string.camera_video_title))
                .setContentText(getString(R.string.camera_video_notice))
                .setOkText(getString(R.string.camera_video_start))
                .setCancelText(getString(R.string.tools_cancle))
                .setDismissible(false)
                .show();
    }

    /** Opens the front camera (the first one if there is no front camera) on the preview. */
    private void openCamera() {
        if (camera != null) return;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Logger.logError(e.toString());
            camera = null;
        }
    }

    /**
     * Records RECORD_SECONDS of video into the PHOTO_TYPE_VIDEO_TEMP file, then asks whether to
     * keep it.
     */
    public void startRecording() {
        if (camera == null) openCamera();
        try {
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(640, 480);
            recorder.setVideoEncodingBitRate(1000000);
            // The front camera's picture is upside down in portrait without this.
            recorder.setOrientationHint(270);
            recorder.setOutputFile(ImageFileUtil.getPhotoFileByType(this, "PHOTO_TYPE_VIDEO_TEMP").getAbsolutePath());
            recorder.setPreviewDisplay(surfaceHolder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Logger.logError(e.toString());
            releaseRecorder();
            AppUtils.showShortToast(this, getString(R.string.camera_video_failed));
            return;
        }
        timeView.setVisibility(View.VISIBLE);
        recordTimer = new CountDownTimer(RECORD_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timeView.setVisibility(View.INVISIBLE);
                stopRecording();
            }
        }.start();
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        releaseRecorder();
        confirmDialog = new ConfirmDialog3(this);
        confirmDialog.setVideoCamera(this)
                .setTitleText(getString(R.string.camera_video_title))
                .setContentText(getString(R.string.camera_video_done))
                .setOkText(getString(R.string.tools_ok))
                .setCancelText(getString(R.string.camera_video_retake))
                .setDismissible(false)
                .show();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) camera.lock();
        }
    }

    private void releaseCamera() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        releaseRecorder();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_video_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
