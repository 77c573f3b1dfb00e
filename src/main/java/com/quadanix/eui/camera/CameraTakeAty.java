/*
 * Runs a full-screen camera capture screen whose layout, preview setup and result handling are
 * chosen by the CameraType and CameraFrom intent extras. onCreate calls resetState, which reads
 * the extras, stores the instance in the static currentActivity and sets the layout, then
 * initViews, which finds the views and builds the PhotoCameraManager. onResume opens the camera
 * once permission is held, and onPause and onDestroy release it through the controller. A shutter
 * press goes through takePhoto, which isTaking guards. showCapturedPhoto then shows a confirm
 * dialog or opens PhotoViewerAty, and onActivityResult for request 210 decodes the photo, hands
 * the bitmap to the screen picked by CameraFrom, mostly through static fields on those activities,
 * and finishes.
 */
package com.quadanix.eui.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.IssueTransferStep2DataAty;
import com.quadanix.eui.activity.MemberSimDataAty;
import com.quadanix.eui.activity.MemberSimRecordDetailAty;
import com.quadanix.eui.activity.RemitARCVerificationAty;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.dialog.ArcConfirmDialog;
import com.quadanix.eui.dialog.FaceScanNoticeDialog;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.TouchFocusDraw;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera基础Activity
 */
public class CameraTakeAty extends BaseScreenActivity {
    private PermissionChecker permissionManager;
    private ImageView takeAreaView;
    private SurfaceView previewView;
    private ArcConfirmDialog confirmDialog;
    private FaceScanNoticeDialog selfTakeDialog;
    /**
     * Set in resetState to the newest instance, so finishCurrentActivity can close this screen
     * from other classes, and code here can reach the activity from inner listeners and callbacks.
     */
    private static Activity currentActivity = null;
    private PhotoCameraManager cameraController;
    /**
     * Set true when a picture is requested and cleared only by onResume, by the retake button and
     * by a rejected photo in onActivityResult, so repeated shutter taps while a capture is pending
     * start no second capture.
     */
    private boolean isTaking = false;
    /**
     * Replaced in resetState by the CameraType extra; the switches on it throw a
     * NullPointerException if that extra is missing.
     */
    protected String cameraType = "";
    protected String cameraFrom;
    protected float screenWidth;
    protected float screenHeight;
    protected float areaWidth;
    protected float areaHeight;
    protected float areaX;
    protected float areaY;
    /**
     * Receives the window coordinates of the take-area view in updateAreaLayout; index 0 is x and
     * index 1 is y.
     */
    private int areaLocation[] = new int[2];
    protected Bitmap capturedBitmap = null;
    protected TouchFocusDraw touchFocusView;
    /**
     * Holds the last display rotation read in onConfigurationChanged, one of the
     * Surface.ROTATION_* values; it stays 0 until the first configuration change.
     */
    public int rotation = 0;

    public static void finishCurrentActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * Reads the screen size in pixels and the take area's size and window position into the
     * protected fields, then sets the area's layout params to its current size. It runs from
     * onWindowFocusChanged because a view reports width, height and location 0 before it is laid
     * out.
     */
    private void updateAreaLayout() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        takeAreaView.getLocationInWindow(areaLocation);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        areaWidth = takeAreaView.getWidth();
        areaHeight = takeAreaView.getHeight();
        areaX = areaLocation[0];
        areaY = areaLocation[1];
        // Casting the float sizes back to int is exact, since they came from the int results of
        // getWidth and getHeight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) areaWidth, (int) areaHeight);
        takeAreaView.setLayoutParams(layoutParams);
    }

    private void hideSystemUi() {
        // From KitKat on, the immersive-sticky flags hide the status and navigation bars, and the
        // layout flags let the preview draw under them. The bars come back briefly when swiped and
        // hide again by themselves.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        }
    }

    private void takePhoto() {
        try {
            // The flag is set before takePicture, so the guard is already closed if the capture
            // call throws. After an exception only onResume or a retake clears it.
            if (!isTaking) {
                isTaking = true;
                cameraController.takePicture();
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Runs after resetState, so cameraType, currentActivity and the layout must already be set.
     * The cast of currentActivity relies on resetState having stored this instance.
     */
    protected void initViews(Bundle savedInstanceState) {
        takeAreaView = findViewById(R.id.iv_camera_take_area);
        previewView = findViewById(R.id.sfv_camera_preview);
        touchFocusView = findViewById(R.id.touch_focus_view);
        touchFocusView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Touch focus runs only while the back-facing camera is active. The listener
                    // always returns true, so the focus view consumes every touch.
                    if (cameraController.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraController.onTouchFocus(event);
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                return true;
            }
        });

        // PHOTO_TYPE_PERSON and PERSON_PROFILE build the controller with false as the third
        // argument, and every other type passes true. PHOTO_TYPE_PERSON also shows a notice dialog
        // that cannot be dismissed by outside taps and closes only through its OK button.
        switch (cameraType) {
            case "PHOTO_TYPE_PERSON":
                cameraController = new PhotoCameraManager((CameraTakeAty) currentActivity, previewView, false);
                //纯自拍
                selfTakeDialog = new FaceScanNoticeDialog(currentActivity);
                selfTakeDialog.setDismissable(false).setOkAction(getString(R.string.camera_takephoto_arc_self_take), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selfTakeDialog.dismiss();
                    }
                }).show();
                break;
            case "PERSON_PROFILE":
                cameraController = new PhotoCameraManager((CameraTakeAty) currentActivity, previewView, false);
                break;
            default:
                cameraController = new PhotoCameraManager(this, previewView, true);
                break;
        }
    }

    /**
     * ARC front, back and person photos are confirmed in a dialog on the UI thread. Every other
     * type opens PhotoViewerAty for request 210, and onActivityResult handles what it sends back.
     */
    protected void showCapturedPhoto(final File photoFile) {
        Logger.logDebug("File:" + photoFile.getAbsolutePath());
        switch (cameraType) {
            case "PHOTO_TYPE_FRONT":
            case "PHOTO_TYPE_BACK":
            case "PHOTO_TYPE_PERSON":
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmDialog = new ArcConfirmDialog(currentActivity);
                        confirmDialog.setOk(getString(R.string.tools_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The result carries both CameraType and the photo file; except
                                // for the issue transfer, whose form reads the file, the photo
                                // also goes where the caller reads it, as on the viewer path.
                                ImageFileUtil.scanAlbumFolder(currentActivity);
                                confirmDialog.dismiss();
                                if (!"ISSUE_TRANSFER".equals(cameraFrom)) {
                                    onActivityResult(210, RESULT_OK, new Intent().putExtra("ifConfirm", true).putExtra("PHOTO_FILE", photoFile));
                                    return;
                                }
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("CameraType", cameraType);
                                bundle.putSerializable("PHOTO_FILE", photoFile);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                                overridePendingTransition(0, R.anim.slide_out_right);
                            }
                        }).setRetake(getString(R.string.dialog_arc_confirm_retake), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                // The controller may still be null here, and then it is rebuilt.
                                // In this path only PHOTO_TYPE_PERSON passes false, so a rebuilt
                                // PERSON_PROFILE controller would get true.
                                if (cameraController == null) {
                                    switch (cameraType) {
                                        case "PHOTO_TYPE_PERSON":
                                            cameraController = new PhotoCameraManager((CameraTakeAty) currentActivity, previewView, false);
                                            break;
                                        default:
                                            cameraController = new PhotoCameraManager((CameraTakeAty) currentActivity, previewView, true);
                                            break;
                                    }
                                }
                                cameraController.open();
                                // Clearing the flag after reopening the camera enables the shutter
                                // for the retake.
                                isTaking = false;
                            }
                        }).setPhotoFile(photoFile).setDismissable(false).show();
                    }
                });
                break;
            default:
                Intent intent = new Intent();
                intent.setClass(currentActivity, PhotoViewerAty.class);
                intent.putExtra("PHOTO_TYPE", cameraType);
                intent.putExtra("PHOTO_FILE", photoFile);
                startActivityForResult(intent, 210);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

        }

    }


    protected void onInitComplete() {
    }


    /**
     * Must run before initViews, because it sets the layout whose views initViews looks up. A
     * CameraType that matches no case here leaves the content view unset.
     */
    protected void resetState() {
        permissionManager = new PermissionChecker(this);
        currentActivity = this;
        cameraType = getIntent().getExtras().getString("CameraType");
        cameraFrom = getIntent().getExtras().getString("CameraFrom");

        switch (cameraType) {
            case "PHOTO_TYPE_PASSPORT":
                setContentView(R.layout.activity_camera_takephoto_passport);
                break;
            case "PHOTO_TYPE_FRONT":
                setContentView(R.layout.activity_camera_takephoto_arc_front);
                break;
            case "PHOTO_TYPE_BACK":
                setContentView(R.layout.activity_camera_takephoto_arc_back);
                break;
            case "PHOTO_TYPE_PERSON":
                setContentView(R.layout.activity_camera_takephoto_personal);
                break;
            case "PHOTO_TYPE_RECEIPT":
                setContentView(R.layout.activity_camera_takephoto_receipt);
                break;
            case "PHOTO_TYPE_BANNER":
                setContentView(R.layout.activity_camera_takephoto_banner);
                break;
            case "PERSON_PROFILE":
                setContentView(R.layout.activity_camera_takephoto_member_photo);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 finishes this screen when it comes back with result code 1.
        if (requestCode == 999 && resultCode == 1) {
            finish();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 210) {
            // Request 210 always comes with RESULT_OK. An ifConfirm of false means the photo was
            // rejected, so only the capture state is reset.
            boolean ifConfirm = data.getExtras().getBoolean("ifConfirm");
            if (ifConfirm) {
                File photoFile = (File) data.getSerializableExtra("PHOTO_FILE");
                capturedBitmap = BitmapUtils.decodeFile(photoFile);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Each CameraFrom branch either passes the bitmap on and breaks to the shared
                // finish at the end, or returns and leaves this screen open. For example,
                // SIM_RECEIPT_FROM_MEMBER with PHOTO_TYPE_RECEIPT stores the bitmap and finishes,
                // while any other type returns at once. An unknown CameraFrom returns without a
                // result, and a missing CameraFrom throws a NullPointerException.
                switch (cameraFrom) {
                    case "ISSUE_TRANSFER"://拍照返回
                        switch (cameraType) {
                            case "PHOTO_TYPE_PERSON":
                                // Only viewer results reach this point, such as passports, because
                                // confirmed ISSUE_TRANSFER front, back and person photos return
                                // from the dialog without entering this method.
                                IssueTransferStep2DataAty.cameraHelper.setPersonPhoto(capturedBitmap);
                                break;
                            case "PHOTO_TYPE_PASSPORT":
                                IssueTransferStep2DataAty.cameraHelper.setPassportPhoto(capturedBitmap);
                                break;
                            case "PHOTO_TYPE_BACK":
                                IssueTransferStep2DataAty.cameraHelper.setBackPhoto(capturedBitmap);
                                break;
                            case "PHOTO_TYPE_FRONT":
                                IssueTransferStep2DataAty.cameraHelper.setFrontPhoto(capturedBitmap);
                                break;
                        }
                        break;
                    case "ARC_VERIFICATION_SCAN":
                        File photoFile2;
                        switch (cameraType) {
                            // A person photo is neither saved nor stored here, but it still
                            // reaches the shared finish below.
                            case "PHOTO_TYPE_PERSON":
                                break;
                            case "PHOTO_TYPE_BACK":
                                photoFile2 = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                                Uri uri2 = Uri.fromFile(photoFile2);
                                ImageFileUtil.saveBitmap(capturedBitmap, uri2);
                                break;
                            case "PHOTO_TYPE_FRONT":
                                photoFile2 = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                                Uri uri = Uri.fromFile(photoFile2);
                                ImageFileUtil.saveBitmap(capturedBitmap, uri);
                                break;
                        }
                        break;
                    case "SIM_RECEIPT_FROM_MEMBER"://拍照返回
                        switch (cameraType) {
                            case "PHOTO_TYPE_RECEIPT":
                                MemberSimDataAty.receiptBitmap = capturedBitmap;
                                break;
                            default:
                                return;
                        }
                        break;
                    case "SIM_RECEIPT_FROM_DETIAL"://拍照返回
                        switch (cameraType) {
                            case "PHOTO_TYPE_RECEIPT":
                                MemberSimRecordDetailAty.receiptBitmap = capturedBitmap;
                                break;
                            default:
                                return;
                        }
                        break;
                    case "ARC_VERIFICATION"://拍照返回
                        switch (cameraType) {
                            case "PHOTO_TYPE_PERSON":
                                RemitARCVerificationAty.capturedPhotos.setOriginal(capturedBitmap);
                                break;
                            case "PHOTO_TYPE_BACK":
                                RemitARCVerificationAty.capturedPhotos.setPreview(capturedBitmap);
                                break;
                            case "PHOTO_TYPE_FRONT":
                                RemitARCVerificationAty.capturedPhotos.setThumbnail(capturedBitmap);
                                break;
                        }
                        break;
                    case "REGIST_VERIFY"://拍照返回
                        switch (cameraType) {
                            case "PHOTO_TYPE_PERSON":
                                //人脸进行压缩
                                File unprocessedPerson = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                                Uri uriPerson = Uri.fromFile(unprocessedPerson);
                                // Quality 50 is used when the size value is above 524288
                                // (512*1024), so 600000 gives 50 and 300 gives 90.
                                float size = BitmapUtils.getSizeInKb(capturedBitmap);
                                //图片大于512K则用较低质量压缩
                                ImageFileUtil.saveBitmapWithQuality(capturedBitmap, uriPerson,(size>512*1024)?50:90);
                                break;
                            default:
                                return;
                        }
                        break;
                    case "MEMBER_DATA_EDIT"://拍照返回
                        switch (cameraType) {
                            // Profile and banner photos go on to a crop screen, and this screen
                            // then returns without setting a result or finishing.
                            case "PERSON_PROFILE":
                                Intent passLicenseIntent = new Intent();
                                passLicenseIntent.setClass(currentActivity, PhotoCropHeadAty.class);
                                passLicenseIntent.putExtra("PHOTO_FILE", photoFile);
                                startActivity(passLicenseIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                                return;
                            case "PHOTO_TYPE_BANNER":
                                passLicenseIntent = new Intent();
                                passLicenseIntent.setClass(currentActivity, PhotoCropBannerAty.class);
                                passLicenseIntent.putExtra("PHOTO_FILE", photoFile);
                                startActivity(passLicenseIntent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
                // The result carries only CameraType. The photo itself reached the caller through
                // the static field or the file written above.
                bundle.putString("CameraType", cameraType);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            } else {
                // The screen stays open and the preview keeps running. Clearing isTaking lets the
                // user shoot again.
                capturedBitmap = null;
                isTaking = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Both back controls close the screen, and both shutter controls go through the isTaking guard
     * in takePhoto.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_camera_take_back:
            case R.id.iv_camera_take_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_camera_take:
            case R.id.iv_camera_take:
                takePhoto();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Only the rotation is recorded here. The layout and camera are left unchanged on a
        // configuration change.
        rotation = display.getRotation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetState();
        initViews(savedInstanceState);
        onInitComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            cameraController.releaseSurface();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            // Releasing on pause pairs with onResume, which reopens the camera each time the
            // screen comes back.
            cameraController.release3();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        switch (requestCode) {
            // Results for code 111 come from onStart's request and are handled here without being
            // passed to super. onResume checks the permission again.
            case 111:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {

                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the camera permission is denied, the camera is not opened and the shutter guard is
        // not reset. The request is made again on each resume.
        if (permissionManager.isPermissionDenied(AppConstants.CAMERA_PERMISSIONS)) {
            PermissionUtil.requestPermissions(this, AppConstants.CAMERA_PERMISSIONS);
        } else {
            hideSystemUi();
            // The controller is rebuilt only if it is null. Here only PHOTO_TYPE_PERSON passes
            // false as the third argument.
            if (cameraController == null) {
                switch (cameraType) {
                    case "PHOTO_TYPE_PERSON":
                        cameraController = new PhotoCameraManager((CameraTakeAty) currentActivity, previewView, false);
                        break;
                    default:
                        cameraController = new PhotoCameraManager(this, previewView, true);
                        break;
                }
            }
            cameraController.open();
            isTaking = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runtime permission checks exist only from API 23. Before that the camera permission is
        // granted at install time.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            int permissionCheckCamera = checkSelfPermission(Manifest.permission.CAMERA);
            if (permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 111);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes can bring the system bars back, so they are hidden again. By then the take
        // area is laid out, so its size and position can be measured.
        hideSystemUi();
        updateAreaLayout();
    }
}
