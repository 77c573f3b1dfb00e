/*
 * Runs the registration step for the front of the card. On creation it opens the scan screen right
 * away. The scan result supplies three dates and up to three photos, which are recompressed in
 * place on disk and previewed. The send button asks for confirmation and also offers a retake
 * through the camera screen. Once confirmed, each front photo file that exists is Base64-encoded
 * and posted with the dates. A success reply stores the returned temp ID, opens the back-photo
 * step and closes this screen. Scan, camera, preview, upload and cleanup all reach the same three
 * files by type through ImageFileUtil.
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
import com.quadanix.eui.request.ArcDetailsRequest;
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

public class RegistPhotoProcessFrontAty extends BaseScreenActivity {

    private ImageView frontPhotoView;
    private Activity activity;
    private Uri photoUri;
    /**
     * Static and public, so it is shared by every instance and readable from other classes.
     * resetState clears it on each creation, and only a status-1 submit reply sets it again.
     */
    public static String tempId = "";
    /**
     * Read from the launching intent, defaulting to true, and passed on only to the first scan
     * started by start(). The retake scan in onClick does not pass it.
     */
    private boolean showCancel = true;
    private ConfirmArcDialog photoDialog;
    private ConfirmDialog2 leaveDialog;
    /**
     * These three stay empty strings until a RESULT_OK scan result with request code 501 fills
     * them. submitPhotos sends whatever they hold at that moment.
     */
    private String birthDate = "";
    private String expiryDate = "";
    private String issueDate = "";

    private ArcDetailsRequest requestData;

    /**
     * Builds the upload from two sources: the dates cached by the last 501 result, and the photo
     * files now on disk. Because it reads the files and not the dates' source, a later camera
     * retake (request 216) changes the photo that is sent but keeps the scanned dates.
     */
    private void submitPhotos() {
        showProgress(activity);
        requestData = new ArcDetailsRequest(activity);
        requestData.setArcBirthday(birthDate);
        requestData.setArcExpireDate(expiryDate);
        requestData.setArcIssueDate(issueDate);

        // Files are appended in the order FRONT, FRONT2, FRONT3, and missing ones are skipped, so
        // the array holds 0 to 3 entries. If only FRONT and FRONT3 exist, for example, the array
        // has two entries and FRONT3 sits at index 1.
        JSONArray photoList = new JSONArray();
        File frontPhoto = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
        File frontPhoto2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT2");
        File frontPhoto3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT3");

            if (frontPhoto.exists()) {
                Bitmap bitmap = BitmapUtils.decodeFile(frontPhoto);
                photoList.put(AppUtils.bitmapToBase64(bitmap));
            }
            if(frontPhoto2.exists()){
                Bitmap bitmap = BitmapUtils.decodeFile(frontPhoto2);
                photoList.put(AppUtils.bitmapToBase64(bitmap));
            }
            if(frontPhoto3.exists()){
                Bitmap bitmap = BitmapUtils.decodeFile(frontPhoto3);
                photoList.put(AppUtils.bitmapToBase64(bitmap));
            }
        requestData.setPhotoBase64(photoList);
        Logger.logDebug("RegistPhotoProcessFrontAty : " +  photoList.length());
        HttpApi.post(requestData.getEndpoint(), requestData.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                // The progress indicator is dismissed before any parsing, so it closes even when
                // the reply is malformed.
                try {
                    dismissProgress();
                    JSONObject resultJson = new JSONObject(result);
                    int status = resultJson.getInt("status");
                    // Only statuses 0 and 1 are handled. Any other status value does nothing
                    // beyond dismissing the progress indicator.
                    switch (status) {
                        case 0:
                            String alertMessage = resultJson.optString("alertMsg");
                            showNotice(activity, alertMessage);
                            break;
                        case 1:
                            try {
                                // The "data" member is read as a string and parsed a second time.
                                // A failure at this point reports code "001", while a failure to
                                // parse the outer reply reports "002".
                                JSONObject dataJson = new JSONObject(resultJson.getString("data"));
                                tempId = dataJson.optString("tempID");
                                Intent intent = new Intent();
                                intent.setClass(activity, RegistPhotoProcessBackAty.class);
                                // The temp ID goes to the back-photo screen both as this extra and
                                // through the static tempId field.
                                intent.putExtra("DATA_TEMP_ID", tempId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                                finish();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                showDataError(activity, "001");
                            }
                            break;
                    }

                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Unlike onSuccess, this path does not call dismissProgress.
                showInternetError(activity);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regist_step4_arc_front_photo);
        // resetState has to run first, because start() uses the activity field it sets. bindViews
        // comes after setContentView so that findViewById can locate the preview view.
        resetState();
        bindViews(savedInstanceState);
        start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 with result code 1 closes this screen before any other handling. The
        // RESULT_OK branches below expect a non-null data intent.
        if ((requestCode == 999) && (resultCode == 1)) {
            finish();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Bundle data1;
            switch (requestCode) {
                // Returned by the camera screen started from the retake button. The photo has
                // already been written to the FRONT file, so it is reloaded from disk with both
                // Glide caches skipped; otherwise a cached copy of the earlier photo could be
                // shown instead.
                case 216:
                    data1 = data.getExtras();
                    String cameraType = data1.getString("CameraType");
                    File file;
                    // Only the PHOTO_TYPE_FRONT camera type updates the preview. Any other type is
                    // ignored.
                    switch (cameraType) {
                        case "PHOTO_TYPE_FRONT":
                            file = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
                            Glide.with(activity)
                                    .load(file)
                                    .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                                    .into(frontPhotoView);
                            break;
                    }
                    break;
                // Returned by the scan screen, both from the first launch in start() and from the
                // retake link. The dates replace the cached ones, and photoUri is what gets
                // previewed.
                case 501:
                    expiryDate = data.getStringExtra("dateOfExpiry");
                    issueDate = data.getStringExtra("dateOfIssue");
                    birthDate = data.getStringExtra("dateOfBirth");
                    photoUri = data.getParcelableExtra("photoUrl");
                    Uri photoUri2 = data.getParcelableExtra("photoUrl2");
                    Uri photoUri3 = data.getParcelableExtra("photoUrl3");
                    File frontPhoto = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
                    File frontPhoto2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT2");
                    File frontPhoto3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT3");
                    // Larger bitmaps are recompressed at a lower quality
                    if (frontPhoto.exists()) {
                        Bitmap bitmap = BitmapUtils.decodeFile(frontPhoto);
                        Logger.logDebug("Size Ori:" + ImageFileUtil.formatFileSize(frontPhoto));
                        // The quality is chosen by comparing BitmapUtils.getSizeInKb against
                        // 1048576. For example, a bitmap for which it returns 2,000,000 is
                        // rewritten at quality 50, and one returning 500,000 at quality 90. The
                        // result overwrites the same file that submitPhotos later reads.
                        ImageFileUtil.saveBitmapWithQuality(bitmap, Uri.fromFile(frontPhoto), BitmapUtils.getSizeInKb(bitmap) > 1048576f ? 50 : 90);
                        Logger.logDebug("Size Final:" + ImageFileUtil.formatFileSize(frontPhoto));
                    }
                    if (frontPhoto2.exists()) {
                        Logger.logDebug("Size Ori 2:" + ImageFileUtil.formatFileSize(frontPhoto2));
                        Bitmap bitmap = BitmapUtils.decodeFile(frontPhoto2);
                        ImageFileUtil.saveBitmapWithQuality(bitmap, Uri.fromFile(frontPhoto2), BitmapUtils.getSizeInKb(bitmap) > 1048576f ? 50 : 90);
                        Logger.logDebug("Size Final 2:" + ImageFileUtil.formatFileSize(frontPhoto2));
                    }

                    if (frontPhoto3.exists()) {
                        Logger.logDebug("Size Ori 3:" + ImageFileUtil.formatFileSize(frontPhoto3));
                        Bitmap bitmap = BitmapUtils.decodeFile(frontPhoto3);
                        ImageFileUtil.saveBitmapWithQuality(bitmap, Uri.fromFile(frontPhoto3), BitmapUtils.getSizeInKb(bitmap) > 1048576f ? 50 : 90);
                        Logger.logDebug("Size Final 3:" + ImageFileUtil.formatFileSize(frontPhoto3));
                    }

                    // The preview comes from the URI the scanner returned, not from the
                    // recompressed file. override(800) caps the decoded size for display only.
                    Glide.with(activity)
                            .load(photoUri)
                            .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(800))
                            .into(frontPhotoView);
                    break;
            }
        } else if ((resultCode == Activity.RESULT_CANCELED) && (data != null)) {
            Intent intent = new Intent();
            boolean mainPage = data.getBooleanExtra("switchToNormal", false);
            if (mainPage) {
                intent.setClass(activity, RemitARCVerificationAty.class);
                intent.putExtra("IS_MAIN_ALIVE", false);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                finish();
                return;
            }
            mainPage = data.getBooleanExtra("switchToMain", false);
            if (mainPage) {
                intent.setClass(activity, MainAty.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                finish();
                return;
            }
        }
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        frontPhotoView = (ImageView) findViewById(R.id.iv_regist_step4_arc_front_photo);
    }

    @Override
    protected void resetState() {
        activity = this;
        Intent mIntent = getIntent();
        // Defaults to true when the launching intent lacks the extra.
        showCancel = mIntent.getBooleanExtra("PHOTO_SHOW_CANCEL", true);
        tempId = "";
    }

    /**
     * Makes sure the album directory exists before the scanner runs, then starts the scan for
     * request code 501, whose result fills the dates and photos.
     */
    protected void start() {
        ImageFileUtil.ensureAlbumDir(activity);
        Intent intent = new Intent();
        intent.setClass(activity, ArcScanNewActivity.class);
        intent.putExtra("isFromAccountChange", false);
        intent.putExtra("isFirstOpen", true);
        intent.putExtra("PHOTO_SHOW_CANCEL", showCancel);
        intent.putExtra("photoTakeType", "PHOTO_TYPE_FRONT");
        startActivityForResult(intent, 501);
    }

    @Override
    public void onDestroy() {
        // This runs however the screen ends, including after a successful submit or a confirmed
        // leave, so no front photo outlives this screen; a screen only recreated keeps them.
        if (isFinishing()) {
            File photoToDelete = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
            File photoToDelete2 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT2");
            File photoToDelete3 = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT3");
            if (photoToDelete.exists()) {
                photoToDelete.delete();
            }
            if (photoToDelete2.exists()) {
                photoToDelete2.delete();
            }
            if (photoToDelete3.exists()) {
                photoToDelete3.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.iv_regist_step4_personal_photo_back:
                onBackPressed();
                break;
            // The dialog previews the FRONT file only, even though up to three files may be
            // uploaded.
            case R.id.btn_regist_step4_arc_front_photo_send:
                File frontPhoto = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
                photoDialog = new ConfirmArcDialog(activity);
                photoDialog.setPhotoFile(frontPhoto)
                        .setOkButton(getString(R.string.alert_confirm_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoDialog.dismiss();
                                // The dialog is dismissed before the upload starts, and
                                // submitPhotos then shows its own progress indicator.
                                submitPhotos();
                            }
                        })
                        .setRetakeButton(getString(R.string.dialog_arc_verification_confirm_take), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                photoDialog.dismiss();
                                Intent cameraIntent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("CameraType", "PHOTO_TYPE_FRONT");
                                bundle.putString("CameraFrom", "ARC_VERIFICATION_SCAN");
                                cameraIntent.putExtras(bundle);
                                cameraIntent.setClass(activity, CameraTakeAty.class);
                                // Its result comes back as request 216 with CameraType
                                // PHOTO_TYPE_FRONT, which the preview reload in onActivityResult
                                // expects.
                                startActivityForResult(cameraIntent, 216);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            }
                        })
                        .setDismissible(true)
                        .show();
                break;
            // Unlike start(), this marks the scan as coming from an account change and does not
            // forward showCancel. The result returns through the same 501 path.
            case R.id.tv_regist_step4_arc_front_photo_retake:
                intent.setClass(activity, ArcScanNewActivity.class);
                intent.putExtra("isFromAccountChange", true);
                intent.putExtra("isFirstOpen", true);
                intent.putExtra("photoTakeType", "PHOTO_TYPE_FRONT");
                startActivityForResult(intent, 501);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; the user has to confirm in the leave dialog.
        showLeaveDialog();
    }

    public void showLeaveDialog() {
        leaveDialog = new ConfirmDialog2(activity);
        leaveDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_comfirm_verification_lost))
                .setOkAction(getResources().getString(R.string.alert_confirm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If no main screen is recorded in MainAty.currentActivity, one is started
                        // first so that finishing this screen does not leave nothing behind it.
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
}
