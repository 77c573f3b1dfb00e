/*
 * Runs the back camera as a live preview for CameraScanAty and feeds each preview frame to the
 * PreviewCallback given at construction. open() releases any earlier device, opens the back lens
 * or else the first device, configures it through CameraConfigurer and starts the preview through
 * the inner surface callback. That callback re-attaches the frame callback on every start and
 * restarts the preview whenever the surface changes. Tap-to-focus maps a touch into the camera's
 * -1000..1000 area space and runs one auto focus before restoring the earlier focus mode.
 * Diagnostics go through log(), which prints only when debugEnabled is set.
 */
package com.quadanix.eui.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class ScanCameraManager {
    private boolean debugEnabled = false;

    /**
     * The constructor sets this to true, so startPreview installs previewCallback.
     */
    private Boolean previewCallbackEnabled = false;//默认关

    private Camera.PreviewCallback previewCallback;
    private SurfaceView surfaceView;
    private PreviewSurfaceCallback surfaceCallback;

    /**
     * Null until open() succeeds and again after release2().
     */
    private Camera camera;
    private CameraConfigurer configurer;
    private Matrix previewMatrix = new Matrix();

    /** 哪个镜头（前或者后）. */
    public int facing;

    private CameraScanAty activity;

    private CameraStateMonitor previewMonitor;

    public ScanCameraManager(CameraScanAty activity, Camera.PreviewCallback previewCallback,SurfaceView  surfaceView) {
        this.activity = activity;
        configurer = new CameraConfigurer(activity);
        // Back-facing by default; facing is public, so it can be changed before open().
        facing = Camera.CameraInfo.CAMERA_FACING_BACK;

        this.surfaceView =surfaceView;
        surfaceCallback = new PreviewSurfaceCallback();

        this.previewCallback = previewCallback;
        this.previewCallbackEnabled = true;
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Same mapping as in PhotoCameraManager: a square of side 100*score in -1000..1000
     * coordinates, clamped to stay inside. A point at the preview center gives (-50,-50,50,50) for
     * score 1.
     */
    private static Rect getFocusRect(float x, float y, float score,Camera.Size previewSize) {
        Float Radius = Float.valueOf(100 * score);
        // convert touch coordinate (left/top origin) to camera coordinate (center origin,-1000~1000)
        int centerX = (int) (x / previewSize.width  * 2000 - 1000);
        int centerY = (int) (y / previewSize.height * 2000 - 1000);

        int left   = clamp(centerX - Radius.intValue() / 2, Radius.intValue() - 1000, 1000 - Radius.intValue());
        int top    = clamp(centerY - Radius.intValue() / 2, Radius.intValue() - 1000, 1000 - Radius.intValue());

        RectF rf = new RectF(left, top, left + Radius.intValue(), top + Radius.intValue());
        return new Rect(Math.round(rf.left), Math.round(rf.top), Math.round(rf.right), Math.round(rf.bottom));
    }


    private static String getFacingName(int facing) {
        return (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "front" : "back";
    }

    /**
     * Silent unless debugEnabled is true, and nothing in this class sets it.
     */
    private void log(String s) {
        if (debugEnabled) Log.i("ScanCameraManager", s);
    }

    /**
     * 打开相机设备&浏览跟踪器.
     * <p>
     *  这个必须先调用
     * </p>
     *
     * @return 成功，返回相机设备；否则返回null
     */
    public Camera open() {
        // Release camera before use
        release2();

        log("open the " + getFacingName(facing) + " camera");
        // Any facing other than the two CameraInfo constants is reset to back before the lens
        // search.
        if (facing != Camera.CameraInfo.CAMERA_FACING_BACK && facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            log("invalid facing " + facing + ", use default CAMERA_FACING_BACK");
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        int number = Camera.getNumberOfCameras();
        // Returns null without opening anything when the device reports no cameras.
        if (number == 0) {
            return null;
        }

        int index;
        for (index = 0; index < number; index++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            if (info.facing == facing) {
                break;
            }
        }

        // Falls back to device 0 when no lens matched; configuration runs before the preview and
        // frame callback start.
        camera = index < number ? Camera.open(index) : Camera.open(0);
        configurer.configure(camera);
        surfaceCallback.startPreview();

        return camera;
    }

    /**
     * Shows a 100-pixel focus box for one second, aims focus and a 1.5 times larger metering area
     * at the touch, and always returns false; errors are only logged.
     */
    public boolean onTouchFocus(MotionEvent event){
        log("eventX:"+event.getX()+",Y:"+event.getY());
        try {
            // 绘制自动聚焦的边框
            activity.touchFocusView.setFocusArea(true,new Rect(Math.round(event.getX() - 50),Math.round(event.getY() -50),Math.round(event.getX() + 50),Math.round(event.getY() + 50)));
            activity.touchFocusView.invalidate();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run(){
                    activity.touchFocusView.setFocusArea(false,new Rect(0,0,0,0));
                    activity.touchFocusView.invalidate();
                }
            }, 1000); // 1秒后清空绘图

            // 设置聚焦在点击区域
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            // Y and mirrored X are passed in swapped order because the preview is shown rotated 90 degrees.
            Rect focusRect = getFocusRect(event.getY(), previewSize.height - event.getX(), 1.0f, previewSize);
            // Stops any focus run in progress before the areas change.
            camera.cancelAutoFocus();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(focusRect, 800));
                parameters.setFocusAreas(focusAreas);
            } else {
                log("focus areas not supported");
            }
            Rect meteringRect = getFocusRect(event.getY(), previewSize.height - event.getX(), 1.5f, previewSize);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 800));
                parameters.setMeteringAreas(meteringAreas);
            } else {
                log("metering areas not supported");
            }

            // Saves whichever mode was active so the callback can restore it after this single
            // auto-focus run.
            final String focusMode =parameters.getFocusMode();
            parameters.setFocusMode("auto");
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback(){
                @Override
                public void onAutoFocus(boolean success,Camera camera){
                    try{
                        Camera.Parameters parameters =camera.getParameters();
                        parameters.setFocusMode(focusMode);
                        camera.setParameters(parameters);
                    }catch (Exception e){log(e.toString());
                    }
                }
            });
        } catch (Exception e){log(e.toString());
        }
        return false;
    }

    /**
     * Stops the preview and detaches the frame callback before releasing the device; camera
     * becomes null so open() can run again, and with no camera held nothing happens.
     */
    public void release2() {
        // Release preview surface & camera resource.
        if(camera!=null){
            surfaceCallback.stopPreview();
            //配置了preview callback 就要清除掉，否则会崩溃
            camera.setPreviewCallback(null);
            camera.release();
            camera =null;
        }

    }

    public void releaseSurface(){
        if(this.surfaceCallback.holder.getSurface()!=null) {
            log("release");
            this.surfaceCallback.holder.getSurface().release();
        }
        else{log("releaseNull");
        }

    }

    /**
     * 预览收录的回调函数
     */
    private class PreviewSurfaceCallback implements SurfaceHolder.Callback {
        private SurfaceHolder holder;

        public PreviewSurfaceCallback() {
            holder = ScanCameraManager.this.surfaceView.getHolder();

            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Unlike the photo version, this installs previewCallback on each start, so frames resume
         * after every restart; failures are only logged.
         */
        public void startPreview() {
            try {

                camera.setPreviewDisplay(this.holder);
                camera.setDisplayOrientation(90);
                camera.startPreview();

                log("startPreview");

                //是否开启预览回调
                if(previewCallbackEnabled) {
                    camera.setPreviewCallback(previewCallback);
                }
                else{
                    camera.setPreviewCallback(null);
                }

                Camera.Parameters parameters =camera.getParameters();
                //连续对焦
                if(parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }else if(parameters.getSupportedFocusModes().contains(
                        Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)){
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                camera.setParameters(parameters);


                previewMonitor = new CameraStateMonitor(camera);
                previewMonitor.update();

            } catch (Exception e) {log(e.toString());
            }
        }

        /**
         * Exceptions, such as no monitor before the first successful start, are logged and
         * swallowed.
         */
        public void stopPreview() {
            try {
                camera.stopPreview();
                previewMonitor.update();

            } catch (Exception error) {log(error.toString());
            }
        }

        /**
         * Only restarts the preview; the orientation stays at the fixed 90 degrees set in
         * startPreview.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.

            if (holder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            //如果目前预览状态为preview，则stop preview
            stopPreview();

            //重新启动
            startPreview();
        }

        public void surfaceCreated(SurfaceHolder holder) {
        }

        /**
         * Releases the Surface when the view's surface goes away.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if(holder!=null) {
                holder.getSurface().release();
                log("surfaceDestroyed");
            }
        }
    }
}
