/*
 * Drives one android.hardware.Camera for still capture in CameraTakeAty. open() releases any
 * earlier device, picks the lens chosen in the constructor, configures it through CameraConfigurer
 * and starts the preview on the SurfaceView through the inner surface callback. Tap-to-focus maps
 * a touch into the camera's -1000..1000 area space and runs a single auto focus. takePicture()
 * focuses and then captures; the JPEG bytes go to PhotoSaveTask, which rotates the image,
 * optionally crops and scales it, writes it to a timestamped file and hands that file to the
 * activity. The takingPicture flag, shared by the focus and picture callbacks, limits capture to
 * one shot at a time, and open() has to run before any focus or capture call.
 */
package com.quadanix.eui.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoCameraManager {

    private SurfaceView surfaceView;
    private TakeSurfaceCallback surfaceCallback;
    /**
     * Null until open() succeeds, and null again after release3(); takePicture() and
     * onTouchFocus() dereference it without a null check.
     */
    private Camera camera;

    private CameraConfigurer configurer;
    private Matrix previewMatrix = new Matrix();
    /** 哪个镜头（前或者后）. */
    public int facing;
    private CameraTakeAty activity;
    private CameraStateMonitor previewMonitor;

    /**
     * Capture gate: set by open() and by each finished picture, cleared once a capture is
     * requested, so focus callbacks that arrive while a shot is pending are ignored.
     */
    private boolean takingPicture = false;

    public PhotoCameraManager(CameraTakeAty activity, SurfaceView surfaceView, boolean isDomePhoto) {
        this.activity = activity;
        configurer = new CameraConfigurer(activity);
        // true selects the back lens and false the front; open() falls back to the first device if
        // no camera has the chosen facing.
        if(isDomePhoto){
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }else {
            facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }

        this.surfaceView = surfaceView;
        surfaceCallback = new TakeSurfaceCallback();
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

    /**
     * Maps a point in preview pixels to a square of side 100*score in the -1000..1000 area space
     * and keeps the square inside it. With a 1280x720 preview and point (640, 360) the center is
     * (0, 0), and left/top = clamp(-50, -900, 900) = -50, giving (-50,-50,50,50); score 1.5 gives
     * side 150 and (-75,-75,75,75). A point at x=0 would give left -1050, which is clamped to
     * -900.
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
     * Scales uniformly so the width becomes newWidth, keeping the aspect ratio, and recycles
     * origin, so callers must use only the returned bitmap. Example: 2000x2500 scaled to 1024 uses
     * factor 0.512 and gives 1024x1280.
     */
    public Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);

        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        origin.recycle();
        return newBM;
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
        release3();

        Logger.logInfo("open the " + getFacingName(facing) + " camera");
        // Any facing other than the two CameraInfo constants is reset to back before the lens
        // search.
        if (facing != Camera.CameraInfo.CAMERA_FACING_BACK && facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Logger.logInfo("invalid facing " + facing + ", use default CAMERA_FACING_BACK");
            facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        int number = Camera.getNumberOfCameras();
        // Without camera hardware it returns null without opening anything, and camera stays null.
        if (number == 0) {
            return null;
        }

        int index;
        // Stops at the first device whose facing matches; if none matches, index ends equal to
        // number.
        for (index = 0; index < number; index++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(index, info);
            if (info.facing == facing) {
                break;
            }
        }

        // Falls back to device 0 when no lens matched; configuration runs before the preview is
        // started.
        camera = index < number ? Camera.open(index) : Camera.open(0);
        configurer.configure(camera);
        surfaceCallback.startPreview();

        // Arms the capture gate so the first takePicture() will shoot.
        takingPicture = true;

        return camera ;
    }

    /**
     * Draws a 100-pixel square around the touch on the activity's focus view and clears it one
     * second later, then aims focus and metering at the touched spot and runs one auto focus.
     * Always returns false; any error, including a camera that is not open, is caught and only
     * logged.
     */
    public boolean onTouchFocus(MotionEvent event){
        Logger.logInfo("eventX:"+event.getX()+",Y:"+event.getY());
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
            // Y and mirrored X in swapped order because the preview is displayed rotated 90 degrees.
            Rect focusRect = getFocusRect(event.getY(), previewSize.height - event.getX(), 1.0f, previewSize);
            // Stops any focus run in progress before the areas change.
            camera.cancelAutoFocus();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                // A single area with weight 800; the Camera API accepts weights from 1 to 1000.
                focusAreas.add(new Camera.Area(focusRect, 800));
                parameters.setFocusAreas(focusAreas);
            } else { Logger.logInfo("focus areas not supported");
            }
            // Metering uses a square 1.5 times larger (side 150) around the same point.
            Rect meteringRect = getFocusRect(event.getY(), previewSize.height - event.getX(), 1.5f, previewSize);
            if (parameters.getMaxNumMeteringAreas() > 0) {
                List<Camera.Area> meteringAreas = new ArrayList<>();
                meteringAreas.add(new Camera.Area(meteringRect, 800));
                parameters.setMeteringAreas(meteringAreas);
            } else { Logger.logInfo("metering areas not supported");
            }

            // Saves the active mode so the callback below can put it back once this single
            // auto-focus run ends.
            final String focusMode =parameters.getFocusMode();
            parameters.setFocusMode("auto");
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback(){
                @Override
                public void onAutoFocus(boolean success,Camera camera){
                    // Runs whether focus succeeded or not; if restoring fails, the failure is
                    // logged and the camera stays in auto mode.
                    try{
                        Camera.Parameters parameters =camera.getParameters();
                        parameters.setFocusMode(focusMode);
                        camera.setParameters(parameters);
                    }catch (Exception e){Logger.logInfo( e.toString());
                    }
                }
            });
        } catch (Exception e){Logger.logInfo( e.toString());
        }
        return false;
    }

    /**
     * Stops the preview, detaches any preview callback and releases the device, then nulls camera
     * so open() can run again; with no camera held it does nothing, so repeated calls are
     * harmless.
     */
    public void release3() {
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
        // Releases the holder's Surface object only while the holder still has one.
        if(this.surfaceCallback.holder.getSurface()!=null) {
            Logger.logInfo("release");
            this.surfaceCallback.holder.getSurface().release();
        }
        else{
            Logger.logInfo("releaseNull");
        }

    }
    /**
     * Requests an auto focus and captures from its callback whether focus succeeded or not; it
     * needs a camera from open().
     */
    public void takePicture(){
        Logger.logInfo("Take");
        camera.autoFocus(new Camera.AutoFocusCallback(){
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                // Only the first callback while the gate is open captures; clearing the gate right
                // after takePicture() blocks a second shot until pictureCallback reopens it.
                if(takingPicture) {
                    if (success) {
                        Logger.logInfo("success");
                        //不管成功还是失败都拍照
                        camera.setPreviewCallback(null);
                    } else {

                        Logger.logInfo("FAILETAKE");

                    }

                    camera.takePicture(null, null, pictureCallback);
                    takingPicture = false;
                }
            }
        });
    }

    /**
     * Reopens the capture gate first, so the user can retry even after an empty result; empty data
     * shows a toast and stops there. Otherwise the preview is stopped and the bytes are saved off
     * the UI thread.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            takingPicture = true;
            if (data == null || data.length == 0){

                AppUtils.showShortToast(activity, activity.getResources().getString(R.string.camera_takephoto_faild));
                Logger.logInfo("No media data returned");
                return;
            }
            camera.setPreviewCallback(null);
            camera.stopPreview();
            new PhotoSaveTask(data).execute();
        }
    };

    /**
     * Decodes the JPEG bytes in the background and picks a rotation from lens facing and
     * activity.rotation. It then saves either the whole frame (person type) or a crop scaled to
     * 1024 wide, and passes the file to activity.showCapturedPhoto before returning "OK".
     */
    private class PhotoSaveTask extends AsyncTask<Void, Void, String> {
        private byte[] data;
        PhotoSaveTask(byte[] data) {
            this.data = data;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Bitmap srcBmp = BitmapFactory.decodeByteArray(data, 0, data.length);

            // Starting value only; both switches below overwrite it, and rotations outside 0 to 3
            // give 0.
            int angle = 90;

            // Back lens: rotation 0, 1, 2, 3 maps to 90, 0, 270, 180 degrees. The front table
            // (270, 180, 90, 0) is the back one offset by 180.
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                switch (activity.rotation) {
                    case 0:
                        angle = 90;
                        break;
                    case 1:
                        angle = 0;
                        break;
                    case 2:
                        angle = 270;
                        break;
                    case 3:
                        angle = 180;
                        break;
                    default:
                        angle = 0;
                        break;
                }
            }else{
                switch (activity.rotation){
                    case 0:
                        angle=270;
                        break;
                    case 1:
                        angle =180;
                        break;
                    case 2:
                        angle =90;
                        break;
                    case 3:
                        angle = 0;
                        break;
                    default:
                        angle = 0;
                        break;
                }
            }

            Matrix matrix = new Matrix();
            matrix.reset();
            if(1==facing){
                matrix.setScale(1, -1);//沿X轴翻转
            }
            else {
                matrix.setScale(1, 1);//保持原状
            }
            matrix.setRotate(angle);//沿中心旋转角度
            Bitmap dstBmp;

            //log
            Logger.logDebug("TakeCamera srcBmp:"+ BitmapUtils.getSizeInKb(srcBmp)+"Height:"+srcBmp.getHeight()+",Width:"+srcBmp.getWidth());

            // One new timestamped jpg file per capture; both branches write into it.
            File imageFile = ImageFileUtil.createTimestampedFile(activity,"jpg");

            // Person photos keep the whole frame, rotated with filtering on.
            if(activity.cameraType.equals("PHOTO_TYPE_PERSON")){
                dstBmp = Bitmap.createBitmap(srcBmp, 0, 0,
                        srcBmp.getWidth(), srcBmp.getHeight(), matrix,
                        true);
                ImageFileUtil.saveBitmap(dstBmp, Uri.fromFile(imageFile));

                Logger.logDebug("TakeCamera Size:"+ImageFileUtil.formatFileSize(imageFile));
            }else {


                // The crop maps the on-screen area to bitmap pixels with the axes swapped: screen
                // height scales bitmap width, screen width scales bitmap height, and areaY and
                // areaX give the left and top offsets. An area half as tall as the screen yields a
                // crop half the bitmap's width.
                double dstWidth= activity.areaHeight /activity.screenHeight*srcBmp.getWidth();
                double dstHeight= activity.areaWidth /activity.screenWidth*srcBmp.getHeight();
                float Width= (float) (activity.areaX/activity.screenWidth*srcBmp.getHeight()*1.0);
                float Height=(float) (activity.areaY /activity.screenHeight*srcBmp.getWidth()*1.0);

                // Bitmap.createBitmap throws if the crop runs past the source edges, so the area
                // must lie inside the screen bounds.
                dstBmp = Bitmap.createBitmap(srcBmp, (int)(Height),(int)(Width), (int)dstWidth,(int)dstHeight, matrix,
                        true);
                // Rescales the crop to 1024 wide and recycles the unscaled crop.
                dstBmp=scaleBitmap(dstBmp,1024);

                //log
                Logger.logDebug("TakeCamera dstBmp:"+BitmapUtils.getSizeInKb(dstBmp)+"Height:"+dstBmp.getHeight()+",Width:"+dstBmp.getWidth());

                ImageFileUtil.saveBitmap(dstBmp, Uri.fromFile(imageFile));
            }

            // Only the output bitmap is recycled here; the activity receives the file on disk.
            dstBmp.recycle();
            activity.showCapturedPhoto(imageFile);

            return "OK";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.i("onPostExecute", "onPostExecute");
        }
    }

    /**
     * 预览收录的回调函数
     */
    private class TakeSurfaceCallback implements SurfaceHolder.Callback {
        /**
         * Holder of the SurfaceView, taken once at construction; both the preview and
         * releaseSurface() use it.
         */
        private SurfaceHolder holder;

        /**
         * Registers for surface events at once, so surfaceChanged restarts the preview whenever
         * the surface changes.
         */
        public TakeSurfaceCallback() {
            holder = PhotoCameraManager.this.surfaceView.getHolder();

            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        /**
         * Binds the preview to the holder, shows it rotated 90 degrees and starts it. It prefers
         * continuous-picture focus, then continuous-video, and otherwise keeps the current mode,
         * then creates a fresh CameraStateMonitor. Any failure, including no open camera, is only
         * logged.
         */
        public void startPreview() {
            try {

                camera.setPreviewDisplay(this.holder);

                //摄像头90度显示
                camera.setDisplayOrientation(90);

                camera.startPreview();

                // In photo mode no preview frames are delivered anywhere.
                camera.setPreviewCallback(null);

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

            } catch (Exception e) {Logger.logInfo( e.toString());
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
            } catch (Exception error) {Logger.logInfo( error.toString());
            }
        }
        /**
         * Sets the display orientation from lens facing and activity.rotation, using the same
         * tables as PhotoSaveTask, then restarts the preview; it returns early when the holder has
         * no surface.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // If your preview can change or rotate, take care of those events here.
            // Make sure to stop the preview before resizing or reformatting it.
            if (holder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            // 不是后置背景，显示 正好反过来
            try {
                // Rotation values outside 0 to 3 leave the orientation unchanged.
                if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                    switch (activity.rotation) {
                        case 0:
                            camera.setDisplayOrientation(90);
                            break;
                        case 1:
                            camera.setDisplayOrientation(0);
                            break;
                        case 2:
                            camera.setDisplayOrientation(270);
                            break;
                        case 3:
                            camera.setDisplayOrientation(180);
                            break;
                    }

                } else {
                    switch (activity.rotation) {
                        case 0:
                            camera.setDisplayOrientation(270);
                            break;
                        case 1:
                            camera.setDisplayOrientation(180);
                            break;
                        case 2:
                            camera.setDisplayOrientation(90);
                            break;
                        case 3:
                            camera.setDisplayOrientation(0);
                            break;
                    }
                }
            }
            catch (Exception error) {Logger.logInfo( error.toString());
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
               Logger.logInfo("surfaceDestroyed");
            }
        }

    }
}
