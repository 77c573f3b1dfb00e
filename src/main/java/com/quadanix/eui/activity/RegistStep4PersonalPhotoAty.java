/*
 * Runs the registration step where the user takes a personal photo, previews it and uploads it,
 * then opens one of two step-five screens depending on the server's verdict. onCreate reads the
 * temp id, binds the views and calls refreshPhotoState, which uses hasPhoto to choose between the
 * untaken and taken layouts. openCamera starts the camera screen with request code 216.
 * onActivityResult then reloads the saved file, re-saves it at a lower quality when the bitmap is
 * large, shows it, and sets hasPhoto. The static currentActivity serves as the context for
 * dialogs, intents and file lookups. The photo files are deleted in onDestroy once the screen is
 * finishing.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.PersonalSampleDialog;
import com.quadanix.eui.request.PhotoUploadRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep4PersonalPhotoAty extends BaseScreenActivity {

    private ImageView photoImage;
    private LinearLayout takenLayout;
    private LinearLayout untakenLayout;
    private Button sendButton;
    private ImageView takePhotoImage;

    /**
     * Assigned in resetState to the current instance, so it refers to whichever instance of this
     * screen was created last; every dialog, intent and ImageFileUtil lookup below uses it as the
     * context.
     */
    public static Activity currentActivity;

    private PersonalSampleDialog sampleDialog;
    private Bitmap photoBitmap;
    private ConfirmDialog2 leaveConfirmDialog;
    private PhotoUploadRequest uploadRequest;

    /**
     * Drives refreshPhotoState; it is set from whether the person photo file exists, both after a
     * camera result and when send is tapped.
     */
    private boolean hasPhoto = false;
    /**
     * Taken from the "DATA_TEMP_ID" intent extra and sent with the upload; getStringExtra gives
     * null when the extra is absent, replacing the empty default.
     */
    private String tempId = "";

    private PermissionChecker permissionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step4_personal_photo);
        // resetState must run before the views are used because it sets currentActivity and
        // permissionChecker; initState must run after bindViews because refreshPhotoState touches
        // the bound views and would throw on null.
        resetState();
        bindViews(savedInstanceState);
        initState();
    }


    protected void bindViews(Bundle savedInstanceState) {
        untakenLayout = (LinearLayout) findViewById(R.id.ll_regist_step4_personal_photo_untake);
        takenLayout = (LinearLayout) findViewById(R.id.ll_regist_step4_personal_photo);
        sendButton = (Button) findViewById(R.id.btn_regist_step4_personal_photo_send);
        photoImage = (ImageView) findViewById(R.id.iv_regist_step4_personal_photo);
        takePhotoImage = (ImageView) findViewById(R.id.iv_regist_step4_personal_photo_take);
    }

    protected void resetState() {
        tempId = getIntent().getStringExtra("DATA_TEMP_ID");
        permissionChecker = new PermissionChecker(this);
        currentActivity = this;
    }

    protected void initState() {
        refreshPhotoState();
    }

    /* --------- 離開 ---------- */

    public void showLeaveDialog() {
        // Warns that leaving loses the verification; OK finishes this screen, cancel keeps the
        // user here.
        leaveConfirmDialog = new ConfirmDialog2(currentActivity);
        leaveConfirmDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_comfirm_verification_lost))
                .setOkAction(getResources().getString(R.string.alert_confirm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When no MainAty instance is recorded, MainAty is started first, so
                        // finishing this screen still leaves the user on the main screen.
                        if (MainAty.currentActivity == null) {
                            Intent it = new Intent();
                            it.setClass(currentActivity, MainAty.class);
                            startActivity(it);
                            overridePendingTransition(R.anim.dialog_fadein, R.anim.no_amin);
                        }
                        finish();
                    }
                })
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, false)
                .setDismissible(true).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 1 for request 999 closes this screen directly; any other result is
        // handled only when it is RESULT_OK.
        if (requestCode == 999 && resultCode == 1) {
            finish();
        } else {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                // 216 matches the request code used by openCamera; the returned extras must carry
                // "CameraType", and only "PHOTO_TYPE_PERSON" is handled.
                if (requestCode == 216) {
                    String cameraType = data.getExtras().getString("CameraType");
                    switch (cameraType) {
                        case "PHOTO_TYPE_PERSON":
                            File filePerson = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                            Logger.logDebug("filePerson Size Ori:" + ImageFileUtil.formatFileSize(filePerson));
                            hasPhoto = filePerson.exists();
                            photoBitmap = BitmapUtils.decodeFile(filePerson);
                            // Starts at quality 90 and drops to 50 when the bitmap size is over
                            // 1f*1024*1024 (1,048,576); for example, a size of 2,000,000 is saved
                            // at 50 and 800,000 at 90. The file is overwritten in place.
                            int quality = 90;
                            float personSize = BitmapUtils.getSize(photoBitmap);
                            if (personSize > 1f * 1024 * 1024) {
                                quality = 50;
                            }
                            ImageFileUtil.saveBitmapWithQuality(photoBitmap, Uri.fromFile(filePerson), quality);

                            Logger.logDebug("filePerson Size Final:" + ImageFileUtil.formatFileSize(filePerson));
                            // Memory and disk caching are skipped because every capture rewrites
                            // the same file path, so a cached copy would show the previous photo.
                            Glide.with(this).load(filePerson)
                                    .apply(new RequestOptions().skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                                    .into(photoImage);
                            Glide.with(currentActivity).load(R.drawable.icon_camera_yellow).into(takePhotoImage);

                            refreshPhotoState();
                            break;
                    }
                }
            }
        }
    }

    private void refreshPhotoState() {
        // With a photo the button reads as send and the taken layout shows; without one it reads
        // as take photo and the untaken layout shows.
        sendButton.setText(getString(hasPhoto ? R.string.tools_send : R.string.regist_photo_take));
        untakenLayout.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
        takenLayout.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Closes the sample dialog first so the leave dialog does not stack on top of it.
        if (sampleDialog != null && sampleDialog.isShowing()) {
            sampleDialog.dismiss();
        }
        showLeaveDialog();
    }

    /**
     * Picks the action from the clicked view's id; both photo images retake the photo.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.iv_regist_step4_personal_photo:
            case R.id.iv_regist_step4_personal_photo_take:
                openCamera("PHOTO_TYPE_PERSON");
                break;
            case R.id.btn_regist_step4_personal_photo_send:
                final String filePath = "PHOTO_TYPE_PERSON";
                File file = ImageFileUtil.getPhotoFileByType(currentActivity, filePath);
                // Checks the file on disk again rather than trusting hasPhoto, so send either
                // uploads an existing file or falls back to opening the camera.
                hasPhoto = file.exists();
                if (hasPhoto) {
                    uploadPhoto();
                } else {
                    openCamera(filePath);
                }
                break;
            case R.id.iv_regist_step4_personal_photo_back:
                showLeaveDialog();
                break;
            case R.id.tv_regist_step4_personal_photo_sample:
                sampleDialog = new PersonalSampleDialog(currentActivity);
                sampleDialog.setDismissible(false).show();
                break;
        }
    }

    /**
     * Decodes the saved person photo, Base64-encodes it and posts it with tempId, keeping the
     * loading indicator up until a callback dismisses it.
     */
    private void uploadPhoto() {
        showLoading(currentActivity);
        File filePerson = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
        Logger.logDebug("filePerson Size:" + ImageFileUtil.formatFileSize(filePerson));

        uploadRequest = new PhotoUploadRequest(currentActivity);
        uploadRequest.setPhotoBase64(AppUtils.bitmapToBase64(BitmapUtils.decodeFile(filePerson)));
        uploadRequest.setTempId(tempId);
        HttpApi.post(uploadRequest.getEndpoint(), uploadRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissLoading();
                    JSONObject resObj = new JSONObject(result);
                    // Status 1 parses the nested "data" string; status 0 shows the server's
                    // alertMsg; any other status only dismisses the loading indicator.
                    int status = resObj.getInt("status");
                    switch (status) {
                        case 1:
                            try {
                                JSONObject data = new JSONObject(resObj.getString("data"));
                                Intent intent = new Intent();
                                // A true "passedArcValidate" leads to the complete screen and
                                // anything else to the uncomplete screen; both branches finish
                                // this screen, and finishing triggers the photo deletion in
                                // onDestroy.
                                if (JsonUtil.getBoolean(data, "passedArcValidate")) {
                                    intent.setClass(currentActivity, RegistStep5CompleteNewAty.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                    finish();
                                } else {
                                    intent.setClass(currentActivity, RegistStep5UnCompleteNewAty.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                    finish();
                                }
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // "001" marks a failure reading the nested data, while "002" below
                                // marks a failure reading the outer response.
                                showDataError(currentActivity, "001");
                            }
                            break;
                        case 0:
                            showNotice(currentActivity, resObj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "002");
                }

            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissLoading();
                showInternetErrorDialog(currentActivity, true);
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        // delete the captured photo files when the screen is left, not when it is only recreated
        try {
            // Removes the front, back and person photo files, not only the person photo; any
            // exception is logged so that super.onDestroy still runs.
            if (isFinishing()) {
                File profileFront = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                File profileBack = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                File profilePerson = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                BitmapUtils.deleteFile(profileFront);
                BitmapUtils.deleteFile(profileBack);
                BitmapUtils.deleteFile(profilePerson);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Permissions are checked again on every resume, so a permission revoked while the app was
        // in the background is requested again.
        super.onResume();
        //check for permission
        if (permissionChecker.isPermissionDenied(AppConstants.PERMISSIONS))
            PermissionUtil.requestPermissions(this, AppConstants.PERMISSIONS);
    }

    /**
     * Only "PHOTO_TYPE_PERSON" launches the camera, with request code 216 and the "REGIST_VERIFY"
     * origin; any other type does nothing.
     */
    private void openCamera(String type) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        switch (type) {
            case "PHOTO_TYPE_PERSON":
                bundle.putString("CameraType", type);
                bundle.putString("CameraFrom", "REGIST_VERIFY");
                intent.putExtras(bundle);
                intent.setClass(currentActivity, CameraTakeAty.class);
                startActivityForResult(intent, 216);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
        }
    }
}
