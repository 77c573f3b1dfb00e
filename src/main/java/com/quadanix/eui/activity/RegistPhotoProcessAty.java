/*
 * Runs the identity-card capture and upload sequence for registration, one step for each value of
 * photoType. onCreate reads the starting type and calls startProcess. That method opens the
 * scanner for the front (request 501) or the back (request 502), or hands off to the
 * personal-photo step. Each scan result comes back through onActivityResult, which stores the
 * scanned fields and uploads the matching photos. A status 1 reply saves the server's tempID,
 * moves photoType from front to back to person, and calls startProcess again, so the static tempId
 * carries the front upload's id into the back upload and then to the next screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.request.ArcDetailsRequest;
import com.quadanix.eui.request.ArcPhotoRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.GifImageView;
import com.quadanix.euicv.ui.arcscan.ArcScanNewActivity;

import java.io.File;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistPhotoProcessAty extends BaseScreenActivity {

    /**
     * This field is static, so every instance shares it and it outlives the screen. resetState
     * clears it on each creation. Each status 1 upload reply overwrites it with the returned
     * tempID before the next step reads it.
     */
    public static String tempId = "";

    /**
     * These dates are copied from the front scan result (request 501) and sent with the front
     * upload. They stay empty until that result arrives.
     */
    private String dateOfBirth = "";
    private String dateOfExpiry = "";
    private String dateOfIssue = "";
    /**
     * sequenceNum and arc come from the back scan result (request 502) and go into the back upload
     * request.
     */
    private String sequenceNum = "";
    /**
     * Selects the branch startProcess takes. It is set from the launching intent, then changed to
     * PHOTO_TYPE_BACK and then PHOTO_TYPE_PERSON by successful uploads.
     */
    private String photoType = "";
    private String arc = "";

    private Activity activity;
    /**
     * Created only when the back upload gets status 0. The front status 0 branch dismisses it if
     * it is still set.
     */
    private CompleteDialog noticeDialog;
    //INIT
    private GifImageView loadingView;
    //REQUEST DATA
    private ArcDetailsRequest frontUploader;
    private ArcPhotoRequest backUploader;

    private void submitBackPhotos() {
        // Uploads the back photos with the scanned number, the sequence number and the tempId from
        // the front upload. Each of BACK, BACK2 and BACK3 is added only if its file exists,
        // decoded by AppUtils.decodeFileScaled with 800 and Base64-encoded in that order. The
        // array therefore holds zero to three entries; if only BACK and BACK3 are present, it
        // holds two.
        showProgress(activity);
        backUploader = new ArcPhotoRequest(activity);
        backUploader.setArcSequenceNum(sequenceNum);
        backUploader.setTempId(tempId);
        backUploader.setResudeNum(arc);
        JSONArray pictureArray = new JSONArray();
        File photoBackFile1 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
        File photoBackFile2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK2");
        File photoBackFile3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK3");

        if (photoBackFile1.exists()) {
            Bitmap photoBackBmp1 = AppUtils.decodeFileScaled(photoBackFile1, 800);
            String photoBackBmp1Base64 = AppUtils.bitmapToBase64(photoBackBmp1);
            pictureArray.put(photoBackBmp1Base64);
        }

        if (photoBackFile2.exists()) {
            Bitmap photoBackBmp2 = AppUtils.decodeFileScaled(photoBackFile2, 800);
            String photoBackBmp2Base64 = AppUtils.bitmapToBase64(photoBackBmp2);
            pictureArray.put(photoBackBmp2Base64);
        }

        if (photoBackFile3.exists()) {
            Bitmap photoBackBmp3 = AppUtils.decodeFileScaled(photoBackFile3, 800);
            String photoBackBmp3Base64 = AppUtils.bitmapToBase64(photoBackBmp3);
            pictureArray.put(photoBackBmp3Base64);
        }

        backUploader.setPhotoBase64(pictureArray);
        String endpoint = backUploader.getEndpoint();
        String payload = backUploader.toPayload();
        // The reply arrives asynchronously. Status 0 shows the server's alertMsg in a dialog set
        // as not dismissable, whose button returns to MainAty. Status 1 moves on to the
        // personal-photo step. Any other status does nothing beyond dismissing the progress
        // indicator.
        HttpApi.post(endpoint, payload, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject response = new JSONObject(result);
                    int status = response.getInt("status");
                    switch (status) {
                        case 0:
                            noticeDialog = new CompleteDialog(activity);
                            noticeDialog.setTitleText(getString(R.string.tools_notice))
                                    .setContent(response.getString("alertMsg"))
                                    .setDismissable(false)
                                    .setButtonText(getString(R.string.tools_ok))
                                    .setOkListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            noticeDialog.dismiss();
                                            Intent i_main = new Intent();
                                            i_main.setClass(activity, MainAty.class);
                                            startActivity(i_main);
                                            overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                                            finish();
                                        }
                                    }).show();
                            break;
                        case 1:
                            try {
                                JSONObject jo = new JSONObject(response.getString("data"));
                                // The returned tempID replaces the shared static value, and
                                // startProcess passes it to the personal-photo screen as
                                // DATA_TEMP_ID.
                                tempId = jo.optString("tempID");

                                photoType = "PHOTO_TYPE_PERSON";
                                startProcess();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // 003 marks a failure reading the nested data string or its
                                // tempID. 004 in the outer catch covers any other failure in
                                // handling the reply, such as a body that is not JSON or a missing
                                // status.
                                showDataError(activity, "003");
                            }

                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // A network failure only shows the internet error; photoType keeps its value and
                // nothing is retried here.
                showInternetError(activity);

            }
        });
    }

    private void submitFrontPhotos() {
        // Uploads the front photos with the three dates from the front scan. FRONT, FRONT2 and
        // FRONT3 are each added only if present, decoded with 800 and Base64-encoded, so the array
        // length equals the number of files present.
        showProgress(activity);
        frontUploader = new ArcDetailsRequest(activity);
        frontUploader.setArcBirthday(dateOfBirth);
        frontUploader.setArcExpireDate(dateOfExpiry);
        frontUploader.setArcIssueDate(dateOfIssue);
        JSONArray pictureArray = new JSONArray();
        File photoFrontFile1 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
        File photoFrontFile2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT2");
        File photoFrontFile3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT3");

        if (photoFrontFile1.exists()) {
            Bitmap photoBackBmp1 = AppUtils.decodeFileScaled(photoFrontFile1, 800);
            String photoBackBmp1Base64 = AppUtils.bitmapToBase64(photoBackBmp1);
            pictureArray.put(photoBackBmp1Base64);
        }

        if (photoFrontFile2.exists()) {
            Bitmap photoBackBmp2 = AppUtils.decodeFileScaled(photoFrontFile2, 800);
            String photoBackBmp2Base64 = AppUtils.bitmapToBase64(photoBackBmp2);
            pictureArray.put(photoBackBmp2Base64);
        }

        if (photoFrontFile3.exists()) {
            Bitmap photoBackBmp3 = AppUtils.decodeFileScaled(photoFrontFile3, 800);
            String photoBackBmp3Base64 = AppUtils.bitmapToBase64(photoBackBmp3);
            pictureArray.put(photoBackBmp3Base64);
        }

        frontUploader.setPhotoBase64(pictureArray);
        String endpoint = frontUploader.getEndpoint();
        String payload = frontUploader.toPayload();
        HttpApi.post(endpoint, payload, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject response = new JSONObject(result);
                    int status = response.getInt("status");
                    switch (status) {
                        // Status 0 ends the sequence here and returns to MainAty, first dismissing
                        // any notice dialog that is still set.
                        case 0:
                            if (noticeDialog != null) {
                                noticeDialog.dismiss();
                            }
                            Intent i_main = new Intent();
                            i_main.setClass(activity, MainAty.class);
                            startActivity(i_main);
                            overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                            finish();
                            break;

                        case 1:
                            try {
                                JSONObject jo = new JSONObject(response.getString("data"));
                                tempId = jo.optString("tempID");

                                // Setting photoType before startProcess makes it open the back
                                // scan with request 502. The tempID just stored goes into that
                                // later back upload.
                                photoType = "PHOTO_TYPE_BACK";
                                startProcess();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // 001 marks a failure in the nested data, and 002 below marks a
                                // failure reading the outer reply.
                                showDataError(activity, "001");
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                showInternetError(activity);
            }
        });
    }

    //INIT
    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadingView = findViewById(R.id.iv_regist_photo_process_loading);
    }

    @Override
    protected void resetState() {
        // activity must be set here because startProcess, both uploads and the dialogs all use it.
        activity = this;
        // Clearing the static id keeps a value from an earlier run out of the back upload until
        // the front reply supplies a new one.
        tempId = "";
        // The launcher supplies PHOTO_TYPE, which decides whether the sequence starts at the
        // front, back or person step.
        photoType = getIntent().getStringExtra("PHOTO_TYPE");
    }

    //ARC SCAN
    // Opens the next capture step for the current photo type
    @Override
    protected void startProcess() {
        // The animated logo plays in loadingView while this screen waits between scans and
        // uploads.
        Glide.with(activity).asGif().load(R.raw.eui_logo_loadimg).into(loadingView);
        ImageFileUtil.ensureAlbumDir(activity);
        Intent intent = new Intent();
        switch (photoType) {
            case "PHOTO_TYPE_FRONT":
                intent.setClass(activity, ArcScanNewActivity.class);
                // isFirstOpen is true only for the front scan; the back scan passes false.
                intent.putExtra("isFromAccountChange", true);
                intent.putExtra("isFirstOpen", true);
                intent.putExtra("photoTakeType", "PHOTO_TYPE_FRONT");
                // Request codes 501 and 502 tell onActivityResult which upload to run with the
                // returned data.
                startActivityForResult(intent, 501);
                break;
            case "PHOTO_TYPE_BACK":
                intent.setClass(activity, ArcScanNewActivity.class);
                intent.putExtra("isFromAccountChange", true);
                intent.putExtra("isFirstOpen", false);
                intent.putExtra("photoTakeType", "PHOTO_TYPE_BACK");
                startActivityForResult(intent, 502);
                break;
            case "PHOTO_TYPE_PERSON":
                intent.setClass(activity, RegistStep4PersonalPhotoAty.class);
                intent.putExtra("DATA_TEMP_ID", tempId);
                startActivity(intent);
                // Asks ArcScanNewActivity.ActivityHolder to finish the scanner, then finishes this
                // screen, leaving the personal-photo screen in their place.
                ArcScanNewActivity.ActivityHolder.INSTANCE.finishActivity();
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 with result 1 ends this screen at once, before any result-code handling
        // below.
        if (requestCode == 999) {
            if (resultCode == 1) {
                finish();
                return;
            }
        }
        // On success the scan fields are copied into this activity's fields, because the upload
        // methods read them from there rather than from data.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 501:
                    dateOfExpiry = data.getStringExtra("dateOfExpiry");
                    dateOfIssue = data.getStringExtra("dateOfIssue");
                    dateOfBirth = data.getStringExtra("dateOfBirth");

                    submitFrontPhotos();
                    break;

                case 502:
                    arc = data.getStringExtra("arc");
                    sequenceNum = data.getStringExtra("sequenceNum");

                    submitBackPhotos();
                    break;
                case 503:
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            // The scanner can ask for a change of flow through boolean extras. switchToNormal
            // opens the ARC verification screen and returns. switchToMain opens MainAty and
            // finishes without returning, so the request-code switch below still runs.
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
                }
            }
            // Cancelling any scan ends the sequence. A new MainAty is started first only when
            // MainAty.currentActivity is null.
            switch (requestCode) {
                case 501:
                case 502:
                case 503:
                    if (MainAty.currentActivity == null) {
                        Intent i_main = new Intent();
                        i_main.setClass(activity, MainAty.class);
                        startActivity(i_main);
                        overridePendingTransition(R.anim.dialog_fadein, R.anim.no_amin);
                    }
                    finish();
                    break;
            }
        }
    }

    //LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so the window is set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist_photo_process);
        // resetState, initViews and startProcess run in this order because startProcess uses
        // activity and photoType from resetState and loadingView from initViews.
        resetState();
        initViews(savedInstanceState);
        startProcess();
    }
}
