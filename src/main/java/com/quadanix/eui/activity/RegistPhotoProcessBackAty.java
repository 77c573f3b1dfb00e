/*
 * Captures, recompresses, previews and uploads the back side of the identity card for a
 * registration that already has a tempId. onCreate takes tempId from the launching intent and
 * opens the back scanner with request 502. The scan result rewrites each existing back file at a
 * chosen quality and previews the first one. From there the user can rescan, retake the first
 * photo with the camera (request 216), or confirm, which uploads all back files present; a status
 * 1 reply moves to the personal-photo screen with the returned tempID. Leaving goes through a
 * confirmation dialog, and the back files are deleted once the screen finishes.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.dialog.ConfirmArcDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.ArcPhotoRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.ui.arcscan.ArcScanNewActivity;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistPhotoProcessBackAty extends BaseScreenActivity {

    /**
     * This field is static and shared by every instance. It is set from DATA_TEMP_ID on creation
     * and replaced by the tempID in a successful upload reply, which is then passed on.
     */
    public static String tempId = "";
    private Activity activity;

    private String sequenceNum = "";
    private String arc = "";
    /**
     * Location of the first back photo as reported by the scanner; it is used only for the
     * preview.
     */
    private Uri photoUri;
    //SCREEN
    private ImageView backPhotoView;
    //REQUEST DATA
    private ArcPhotoRequest uploader;

    //EXTERNAL
    private ConfirmDialog2 leaveDialog;
    /**
     * Dialog that shows the first back photo before upload and offers send or retake.
     */
    private ConfirmArcDialog confirmDialog;

    //BACK
    private void submitBackPhotos() {
        // Sends the scanned number, the sequence number and tempId with every back file that
        // exists, in the order BACK, BACK2, BACK3. Files are decoded by BitmapUtils.decodeFile
        // with no size bound passed here, after the 502 result has already rewritten them at the
        // chosen quality. A missing file is skipped, so a lone BACK gives a one-entry array.
        showProgress(activity);
        uploader = new ArcPhotoRequest(activity);
        uploader.setArcSequenceNum(sequenceNum);
        uploader.setTempId(tempId);
        uploader.setResudeNum(arc);
        JSONArray pictureArray = new JSONArray();
        File photoBackFile1 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
        File photoBackFile2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK2");
        File photoBackFile3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK3");

        if (photoBackFile1.exists()) {
            Bitmap photoBackBmp1 = BitmapUtils.decodeFile(photoBackFile1);
            String photoBackBmp1Base64 = AppUtils.bitmapToBase64(photoBackBmp1);
            pictureArray.put(photoBackBmp1Base64);
        }

        if (photoBackFile2.exists()) {
            Bitmap photoBackBmp2 = BitmapUtils.decodeFile(photoBackFile2);
            String photoBackBmp2Base64 = AppUtils.bitmapToBase64(photoBackBmp2);
            pictureArray.put(photoBackBmp2Base64);
        }

        if (photoBackFile3.exists()) {
            Bitmap photoBackBmp3 = BitmapUtils.decodeFile(photoBackFile3);
            String photoBackBmp3Base64 = AppUtils.bitmapToBase64(photoBackBmp3);
            pictureArray.put(photoBackBmp3Base64);
        }

        uploader.setPhotoBase64(pictureArray);
        // Logs how many photos will be sent, from 0 to 3.
        Logger.logDebug("RegistPhotoProcessBackAty : " + pictureArray.length());
        String endpoint = uploader.getEndpoint();
        String payload = uploader.toPayload();

        // Status 1 hands off to the personal-photo screen with the new tempID and finishes this
        // screen. Status 0 only shows the server's alertMsg and keeps this screen open for another
        // try. Any other status does nothing beyond dismissing the progress indicator.
        HttpApi.post(endpoint, payload, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject response = new JSONObject(result);
                    int status = response.getInt("status");
                    switch (status) {
                        case 1:
                            try {
                                JSONObject jo = new JSONObject(response.getString("data"));
                                tempId = jo.optString("tempID");

                                Intent i_arc_verification_result = new Intent();
                                i_arc_verification_result.setClass(activity, RegistStep4PersonalPhotoAty.class);
                                i_arc_verification_result.putExtra("DATA_TEMP_ID", tempId);
                                startActivity(i_arc_verification_result);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                                finish();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // 003 marks a failure reading the nested data or starting the next
                                // screen. 004 below covers any other failure in handling the
                                // reply.
                                showDataError(activity, "003");
                            }
                            break;
                        case 0:
                            showNotice(activity, response.optString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure leaves the files and fields as they are, so pressing send
                // again repeats the same upload.
                showInternetError(activity);
            }
        });
    }

    //INIT
    @Override
    protected void initViews(Bundle savedInstanceState) {
        backPhotoView = findViewById(R.id.iv_regist_step4_arc_back_photo);
    }

    @Override
    protected void resetState() {
        activity = this;
        // Replaces the static id with the one the previous step passed. getStringExtra gives null
        // when that extra is absent.
        tempId = getIntent().getStringExtra("DATA_TEMP_ID");
    }

    //ARC SCAN
    @Override
    protected void startProcess() {
        ImageFileUtil.ensureAlbumDir(activity);
        Intent intent = new Intent();
        // Request 502 sends the scan result to the recompress-and-preview branch of
        // onActivityResult. The upload waits for the send button.
        intent.setClass(activity, ArcScanNewActivity.class);
        intent.putExtra("isFromAccountChange", true);
        intent.putExtra("isFirstOpen", false);
        intent.putExtra("photoTakeType", "PHOTO_TYPE_BACK");
        startActivityForResult(intent, 502);
    }

    /**
     * Asks before leaving. Confirming starts MainAty only when MainAty.currentActivity is null and
     * then finishes, and finishing makes onDestroy delete the back files.
     */
    public void showLeaveConfirm() {
        leaveDialog = new ConfirmDialog2(activity);
        leaveDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_comfirm_verification_lost))
                .setOkAction(getResources().getString(R.string.alert_confirm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (MainAty.currentActivity == null) {
                            Intent intent = new Intent();
                            intent.setClass(activity, MainAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.dialog_fadein, R.anim.no_amin);
                        }
                        finish();
                    }
                })
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, false)
                .setDismissible(true)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 with result 1 finishes this screen at once.
        if (requestCode == 999) {
            if (resultCode == 1) {
                finish();
                return;
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // This is the return from the camera retake. Only a PHOTO_TYPE_BACK result reloads
                // the preview, from the BACK file. Memory and disk caching are skipped so the
                // newly written file is read rather than a cached earlier image.
                case 216:
                    String cameraType = data.getExtras().getString("CameraType");
                    switch (cameraType) {
                        case "PHOTO_TYPE_BACK":
                            File file = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
                            Glide.with(activity)
                                    .load(file)
                                    .apply(new RequestOptions().skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                                    .into(backPhotoView);
                            break;
                    }
                    break;
                case 502:
                    // Stores the scanned fields for the later upload; photoUri keeps the first
                    // photo's location for the preview.
                    arc = data.getStringExtra("arc");
                    sequenceNum = data.getStringExtra("sequenceNum");
                    photoUri = data.getParcelableExtra("photoUrl");
                    Uri photoUri2 = data.getParcelableExtra("photoUrl2");
                    Uri photoUri3 = data.getParcelableExtra("photoUrl3");

                    File photoBackFile1 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
                    File photoBackFile2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK2");
                    File photoBackFile3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK3");

                    // Each existing back file is decoded, its size is logged before and after, and
                    // it is written back to the same file, so the later upload reads the
                    // recompressed version.
                    if (photoBackFile1.exists()) {
                        Bitmap photoBackBmp1 = BitmapUtils.decodeFile(photoBackFile1);

                        Logger.logDebug("Size Ori:" + ImageFileUtil.formatFileSize(photoBackFile1));

                        // Quality is 50 when BitmapUtils.getSizeInKb reports more than 1024 * 1024
                        // = 1,048,576, otherwise 90. For example, a reading of 2,000,000 saves at
                        // 50 and a reading of 800 saves at 90. The starting 50 is always replaced
                        // by one of the branches.
                        int quality = 50;
                        if (BitmapUtils.getSizeInKb(photoBackBmp1) > 1024 * 1024) {
                            quality = 50;
                        } else {
                            quality = 90;
                        }

                        ImageFileUtil.saveBitmapWithQuality(photoBackBmp1, Uri.fromFile(photoBackFile1), quality);

                        Logger.logDebug("Size Final:" + ImageFileUtil.formatFileSize(photoBackFile1));
                    }

                    // BACK2 gets the same treatment with its own quality choice.
                    if (photoBackFile2.exists()) {

                        Logger.logDebug("Size Ori 2:" + ImageFileUtil.formatFileSize(photoBackFile2));

                        Bitmap photoBackBmp2 = BitmapUtils.decodeFile(photoBackFile2);

                        int quality2 = 50;
                        if (BitmapUtils.getSizeInKb(photoBackBmp2) > 1024 * 1024) {
                            quality2 = 50;
                        } else {
                            quality2 = 90;
                        }

                        ImageFileUtil.saveBitmapWithQuality(photoBackBmp2, Uri.fromFile(photoBackFile2), quality2);
                        Logger.logDebug("Size Final 2:" + ImageFileUtil.formatFileSize(photoBackFile2));
                    }

                    // The same applies to BACK3, whose quality is chosen from its own bitmap.
                    if (photoBackFile3.exists()) {

                        Logger.logDebug("Size Ori 3:" + ImageFileUtil.formatFileSize(photoBackFile3));

                        Bitmap photoBackBmp3 = BitmapUtils.decodeFile(photoBackFile3);

                        int quality3 = 50;
                        if (BitmapUtils.getSizeInKb(photoBackBmp3) > 1024 * 1024) {
                            quality3 = 50;
                        } else {
                            quality3 = 90;
                        }

                        ImageFileUtil.saveBitmapWithQuality(photoBackBmp3, Uri.fromFile(photoBackFile3), quality3);
                        Logger.logDebug("Size Final 3:" + ImageFileUtil.formatFileSize(photoBackFile3));
                    }

                    // Previews the first scanned photo resized to 800, read without Glide's caches
                    // so that a rescan shows the new image.
                    Glide.with(activity)
                            .load(photoUri)
                            .apply(new RequestOptions().skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE).override(800))
                            .into(backPhotoView);
                    break;
                case 503:
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel with neither flag set, or with no data, leaves this screen open with
            // whatever photos it already has.
            if (data != null) {
                Intent intent = new Intent();
                if (data.getBooleanExtra("switchToNormal", false)) {
                    intent.setClass(activity, RemitARCVerificationAty.class);
                    intent.putExtra("IS_MAIN_ALIVE", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                    finish();
                    return;
                } else if (data.getBooleanExtra("switchToMain", false)) {
                    intent.setClass(activity, MainAty.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                    finish();
                    return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same leave confirmation as the on-screen back
        // arrow.
        showLeaveConfirm();
    }

    //LISTENERS
    public void onClick(View view) {
        // Handles the layout's click targets by view id; the Intent is only used by the rescan
        // branch.
        Intent intent = new Intent();
        switch (view.getId()) {
            // Rescanning repeats the 502 flow, which rewrites and recompresses every back file
            // present and refreshes the preview.
            case R.id.tv_regist_step4_arc_back_photo_retake:
                intent.setClass(activity, ArcScanNewActivity.class);
                intent.putExtra("isFromAccountChange", true);
                intent.putExtra("isFirstOpen", false);
                intent.putExtra("photoTakeType", "PHOTO_TYPE_BACK");
                startActivityForResult(intent, 502);
                break;
            case R.id.btn_regist_step4_arc_back_photo_send:
                // The confirm dialog previews only the BACK file, although the upload sends every
                // back file present.
                File imgFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
                confirmDialog = new ConfirmArcDialog(activity);
                confirmDialog.setPhotoFile(imgFile)
                        .setOkButton(getString(R.string.alert_confirm_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                submitBackPhotos();
                            }
                        })
                        .setRetakeButton(getString(R.string.dialog_arc_verification_confirm_take), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                                // Retaking from the dialog opens the camera screen for
                                // PHOTO_TYPE_BACK with request 216. Its result reloads only the
                                // BACK preview and leaves BACK2 and BACK3 untouched here.
                                Intent i_camera = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("CameraType", "PHOTO_TYPE_BACK");
                                bundle.putString("CameraFrom", "ARC_VERIFICATION_SCAN");
                                i_camera.putExtras(bundle);
                                i_camera.setClass(activity, CameraTakeAty.class);
                                startActivityForResult(i_camera, 216);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            }
                        })
                        .setDismissible(true)
                        .show();
                break;
            case R.id.iv_regist_step4_arc_back_photo_back:
                // The on-screen back arrow calls onBackPressed so that it gets the same
                // confirmation.
                onBackPressed();
                break;
        }
    }

    //LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist_step4_arc_back_photo);
        // resetState runs first so that activity and tempId are set before startProcess opens the
        // scanner and initViews has found the preview view before any result arrives.
        resetState();
        initViews(savedInstanceState);
        startProcess();
    }

    @Override
    public void onDestroy() {
        // Uploads include every back file that exists, so all three are deleted when the screen
        // finishes to keep a later capture from sending leftovers; a screen only recreated keeps
        // them. Deletion uses activity, so it runs before super.onDestroy().
        if (isFinishing()) {
            File photoBackFile1 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
            File photoBackFile2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK2");
            File photoBackFile3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK3");

            if (photoBackFile1.exists()) {
                photoBackFile1.delete();
            }
            if (photoBackFile2.exists()) {
                photoBackFile2.delete();
            }
            if (photoBackFile3.exists()) {
                photoBackFile3.delete();
            }
        }

        super.onDestroy();
    }
}
