/*
 * Drives a screen where the user photographs the front and back of a card plus a personal photo,
 * in one of four modes read from the "ARC_UPLOAD_TYPE" extra. A tap opens CameraTakeAty; its
 * result goes through onActivityResult to onPhotoCaptured. In the issue, regist and resend modes,
 * onPhotoCaptured starts OCR into ocrData and uploads that one photo right away. In return mode it
 * only attaches the file to arcSubmission. Each path sets one of three shared uploaded flags,
 * which refreshPhotoState reads to update the buttons. When the send button is tapped with all
 * three flags set, it opens ArcUploadDataAty with the OCR JSON or, in return mode, sends one
 * multipart submission.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.face.frame.ArcBackSide;
import app.face.frame.ArcFrontSide;
import app.ocr.ArcScanner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.PersonalSampleDialog;
import com.quadanix.eui.request.AccountRequest;
import com.quadanix.eui.request.ImageUploadRequest;
import com.quadanix.eui.request.JsonRequestBuilder;
import com.quadanix.eui.request.PhotoUpload;
import com.quadanix.eui.request.PhotoUploadRequest2;
import com.quadanix.eui.request.ResidentCardInfo;
import com.quadanix.eui.request.ResudePhotoUpload;
import com.quadanix.eui.request.TokenRequest4;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

public class ArcUploadAty extends BaseScreenActivity {
    /**
     * Holds the most recently created instance, set in resetState and cleared when it is
     * destroyed. The callbacks, dialogs and Glide calls below use it as their context, and
     * finishIfActive uses it to close this screen from elsewhere.
     */
    public static Activity currentActivity;
    /**
     * Created in bindViews; onResume uses it to see whether any required permission is still
     * denied.
     */
    private PermissionChecker permissionHelper;

    // UI Components
    private ImageView closeImage, backImage, processingImage;
    private ScrollView scrollView;
    private RelativeLayout frontArea, backArea, personalArea;
    private ImageView frontPhoto, frontTakeButton;
    private ImageView backPhoto, backTakeButton;
    private ImageView personalPhoto, personalTakeButton;
    private TextView frontRejectText, backRejectText, personalRejectText, skipText;
    private Button sendButton;

    // Dialogs
    private ConfirmDialog2 leaveDialog;
    private PersonalSampleDialog sampleDialog;

    // Request objects
    private ResidentCardInfo ocrData;
    /**
     * One request object per mode: issueUploader for issue, registUploader for regist and
     * arcUploader for resend. Each is replaced on every upload, so its success callback reads the
     * file from whichever request is current.
     */
    private PhotoUploadRequest2 issueUploader;
    private ImageUploadRequest registUploader;
    private PhotoUpload arcUploader;
    /**
     * Used only in return mode. applyArcData creates it from the server record, onPhotoCaptured
     * adds retaken files to it, and submitArc sends it, so applyArcData must have run before the
     * other two.
     */
    private ResudePhotoUpload arcSubmission;
    /**
     * tempIdQuery fetches the temporary id in resend mode and statusQuery fetches the existing
     * record in return mode; both are started from initViewsByType.
     */
    private AccountRequest tempIdQuery;
    private TokenRequest4 statusQuery;

    // State fields
    private String uploadType = "", tempUploadId = "";
    /**
     * One flag per photo, set once the server has accepted it or, in return mode, once a photo
     * exists for it. refreshPhotoState reads all three to decide the send button colour, whether
     * skipping is allowed and whether to advance.
     */
    boolean frontUploaded = false, backUploaded = false, personalUploaded = false;
    /**
     * The three empty flags are set only by applyArcData, in return mode, and mark which photos
     * the server record lacks; onClick opens the camera in return mode only for those. skipAllowed
     * is recomputed in refreshPhotoState and stays true only while no photo is uploaded.
     */
    boolean frontEmpty = false, backEmpty = false, personalEmpty = false, skipAllowed = true;

    /**
     * Scrolls so the bottom edge of the given photo view (0 front, 1 back, 2 personal) is at the
     * top of the scroll view. Any other step value leaves the scroll position unchanged.
     */
    private void scrollToSection(int step) {
        switch (step) {
            case 0: scrollView.smoothScrollTo(0, frontPhoto.getBottom()); break;
            case 1: scrollView.smoothScrollTo(0, backPhoto.getBottom()); break;
            case 2: scrollView.smoothScrollTo(0, personalPhoto.getBottom()); break;
        }
    }

    /**
     * Resend-mode upload of one photo. photoKind is the server-side kind ("ARC_TOP", "ARC_BOTTOM"
     * or "SELF_PHOTO"), and a null photoFile falls back to the stored file for the matching camera
     * type. On success it marks that photo uploaded, shows the local file in its preview and
     * refreshes the buttons without moving on. The same structure repeats in uploadRegistPhoto and
     * uploadIssuePhoto, with a different request class and error code.
     */
    private void uploadArcPhoto(final String photoKind, File photoFile) {
        showProgress(currentActivity);
        arcUploader = new PhotoUpload(currentActivity);
        arcUploader.setTempAuthId(tempUploadId);
        arcUploader.setUploadType(photoKind);

        // Maps each server kind back to the camera type that saved the file. For an unknown kind
        // photoFile is left as given.
        switch (photoKind) {
            case "ARC_TOP":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                break;
            case "ARC_BOTTOM":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                break;
            case "SELF_PHOTO":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                break;
        }

        arcUploader.setPhoto(photoFile);
        Logger.logDebug("File Size:" + arcUploader.getPhoto().length());

        // Sends the photo as one multipart part, with the request parameters built to JSON beside
        // it. The progress indicator shown above is dismissed in both callbacks.
        HttpApi.postMultipart(arcUploader.getEndpoint(), arcUploader.getPhoto(),
                arcUploader.getPhotoKey(), arcUploader.getMimeType(),
                JsonRequestBuilder.build(arcUploader.getParams()), new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply can arrive after the screen is gone, and touching views or
                        // showing dialogs then is avoided by returning early.
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        try {
                            JSONObject resp = new JSONObject(result);
                            // A "status" of 0 shows the server's alert and 1 is success; any other
                            // value only closes the progress indicator. A reply that is not JSON
                            // or lacks "status", "alertTitle" or "alertMsg" lands in the catch
                            // below.
                            switch (resp.getInt("status")) {
                                case 0:
                                    showAlert(currentActivity, resp.getString("alertTitle"), resp.getString("alertMsg"));
                                    break;
                                case 1:
                                    switch (photoKind) {
                                        case "ARC_TOP":
                                            frontUploaded = true;
                                            // Caching is turned off in both memory and disk, so a
                                            // newer capture stored in the same file is not shown
                                            // from a cached copy. The placeholder is the
                                            // empty-front artwork.
                                            Glide.with(currentActivity).load(arcUploader.getPhoto())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_photo_positive).skipMemoryCache(true))
                                                    .into(frontPhoto);
                                            break;
                                        case "ARC_BOTTOM":
                                            backUploaded = true;
                                            Glide.with(currentActivity).load(arcUploader.getPhoto())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_photo_rear).skipMemoryCache(true))
                                                    .into(backPhoto);
                                            break;
                                        case "SELF_PHOTO":
                                            personalUploaded = true;
                                            Glide.with(currentActivity).load(arcUploader.getPhoto())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_picture_gary).skipMemoryCache(true))
                                                    .into(personalPhoto);
                                            break;
                                    }
                                    // true keeps the user on this section. Only the send button
                                    // passes false, which can scroll or advance the flow.
                                    refreshPhotoState(true);
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.toString());
                            // Each upload and request path passes its own code here, so the logged
                            // failure can be told apart.
                            showDataError(currentActivity, "010");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception error) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        showNetworkError(currentActivity, error);
                    }
                });
    }

    /**
     * Return-mode setup from the record fetched in fetchArcStatus. A photo value that is an empty
     * string counts as missing and must be retaken. For example, if "resudePhoto" is "" while the
     * other two hold values, frontEmpty is true and frontUploaded is false. The front area then
     * gets the ff0000 frame and shows its camera button and reject text, and only the back and
     * personal images are loaded from their values.
     */
    private void applyArcData(JSONObject data) {
        try {
            arcSubmission = new ResudePhotoUpload(currentActivity);
            // "id" is required and getString throws without it. The three photo values use
            // optString, so a missing key gives "" and is treated as an empty photo. A null data
            // object also ends in the catch.
            arcSubmission.setRecordId(data.getString("id"));
            arcSubmission.setResudePhotoValue(data.optString("resudePhoto"));
            arcSubmission.setResudePhotoBackValue(data.optString("resudePhotoBack"));
            arcSubmission.setPhotoValue(data.optString("photo"));

            frontEmpty = arcSubmission.getResudePhotoValue().equals("");
            backEmpty = arcSubmission.getResudePhotoBackValue().equals("");
            personalEmpty = arcSubmission.getPhotoValue().equals("");

            // Photos the record already has count as uploaded, so the send button can turn active
            // once only the missing ones are retaken.
            frontUploaded = !frontEmpty;
            backUploaded = !backEmpty;
            personalUploaded = !personalEmpty;

            frontArea.setBackgroundResource(frontEmpty ? R.drawable.bg_rect_frame_ff0000 : R.drawable.bg_rect_frame_ececec);
            backArea.setBackgroundResource(backEmpty ? R.drawable.bg_rect_frame_ff0000 : R.drawable.bg_rect_frame_ececec);
            personalArea.setBackgroundResource(personalEmpty ? R.drawable.bg_rect_frame_ff0000 : R.drawable.bg_rect_frame_ececec);

            // In return mode initViewsByType hides all camera buttons; here only the ones for
            // missing photos are shown again, which matches the check in onClick.
            frontTakeButton.setVisibility(frontEmpty ? View.VISIBLE : View.GONE);
            backTakeButton.setVisibility(backEmpty ? View.VISIBLE : View.GONE);
            personalTakeButton.setVisibility(personalEmpty ? View.VISIBLE : View.GONE);
            frontRejectText.setVisibility(frontEmpty ? View.VISIBLE : View.GONE);
            backRejectText.setVisibility(backEmpty ? View.VISIBLE : View.GONE);
            personalRejectText.setVisibility(personalEmpty ? View.VISIBLE : View.GONE);

            // The stored values are handed to Glide as they are, with default caching, unlike the
            // local-file previews.
            if (!frontEmpty) Glide.with(currentActivity).load(arcSubmission.getResudePhotoValue()).into(frontPhoto);
            if (!backEmpty) Glide.with(currentActivity).load(arcSubmission.getResudePhotoBackValue()).into(backPhoto);
            if (!personalEmpty) Glide.with(currentActivity).load(arcSubmission.getPhotoValue()).into(personalPhoto);

        } catch (Exception ex) {
            Logger.logError(ex.toString());
            showDataErrorDialog(currentActivity, "005", true);
        }
    }

    /**
     * Opens CameraTakeAty for the given type. The type is passed back with the result and read in
     * onActivityResult under request code 209.
     */
    private void openCamera(String type) {
        Intent cameraIntent = new Intent();
        Bundle extras = new Bundle();
        switch (type) {
            case "PHOTO_TYPE_FRONT":
            case "PHOTO_TYPE_BACK":
            case "PHOTO_TYPE_PERSON":
                break;
        }
        extras.putString("CameraType", type);
        // The same "CameraFrom" value is sent in every mode.
        extras.putString("CameraFrom", "ISSUE_TRANSFER");
        cameraIntent.putExtras(extras);
        cameraIntent.setClass(currentActivity, CameraTakeAty.class);
        startActivityForResult(cameraIntent, 209);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    /**
     * Regist-mode counterpart of uploadArcPhoto. It sets the temporary regist id instead, uses its
     * own request's field names, and reports code "002" when the reply cannot be parsed.
     */
    private void uploadRegistPhoto(final String photoKind, File photoFile) {
        showProgress(currentActivity);
        registUploader = new ImageUploadRequest(currentActivity);
        registUploader.setTempRegistId(tempUploadId);
        registUploader.setUploadType(photoKind);

        switch (photoKind) {
            case "ARC_TOP":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                break;
            case "ARC_BOTTOM":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                break;
            case "SELF_PHOTO":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                break;
        }

        registUploader.setFile(photoFile);
        // The part name and MIME type come from the request object, so a change in what the server
        // expects is made there and not here.
        HttpApi.postMultipart(registUploader.getEndpoint(), registUploader.getFile(),
                registUploader.getFileFieldName(), registUploader.getMimeType(),
                JsonRequestBuilder.build(registUploader.toParams()), new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        try {
                            JSONObject resp = new JSONObject(result);
                            switch (resp.getInt("status")) {
                                case 0:
                                    showAlert(currentActivity, resp.getString("alertTitle"), resp.getString("alertMsg"));
                                    break;
                                case 1:
                                    switch (photoKind) {
                                        case "ARC_TOP":
                                            frontUploaded = true;
                                            Glide.with(currentActivity).load(registUploader.getFile())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_photo_positive).skipMemoryCache(true))
                                                    .into(frontPhoto);
                                            break;
                                        case "ARC_BOTTOM":
                                            backUploaded = true;
                                            Glide.with(currentActivity).load(registUploader.getFile())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_photo_rear).skipMemoryCache(true))
                                                    .into(backPhoto);
                                            break;
                                        case "SELF_PHOTO":
                                            personalUploaded = true;
                                            Glide.with(currentActivity).load(registUploader.getFile())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_picture_gary).skipMemoryCache(true))
                                                    .into(personalPhoto);
                                            break;
                                    }
                                    refreshPhotoState(true);
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.toString());
                            showDataError(currentActivity, "002");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception error) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        showNetworkError(currentActivity, error);
                    }
                });
    }

    /**
     * Recomputes the button states from the three uploaded flags and, when keepCurrent is false,
     * either scrolls to the first missing photo or moves on. For example, with only the front
     * uploaded, the send button gets the d8d8d8 background, skipAllowed becomes false and the skip
     * text turns 777777. A send tap then scrolls to step 1 (the back photo).
     */
    private void refreshPhotoState(boolean keepCurrent) {
        // An uploaded photo gets the gray camera icon; one still needed gets the yellow one.
        Glide.with(currentActivity).load(frontUploaded ? R.drawable.icon_camera_gray : R.drawable.icon_camera_yellow).into(frontTakeButton);
        Glide.with(currentActivity).load(backUploaded ? R.drawable.icon_camera_gray : R.drawable.icon_camera_yellow).into(backTakeButton);
        Glide.with(currentActivity).load(personalUploaded ? R.drawable.icon_camera_gray : R.drawable.icon_camera_yellow).into(personalTakeButton);

        // The send button takes the d30000 colour only when all three photos are uploaded.
        sendButton.setBackgroundResource((frontUploaded && backUploaded && personalUploaded) ? R.color.bg_red_d30000 : R.color.bg_gray_d8d8d8);
        // The assignment inside the condition updates skipAllowed as a side effect: it is true
        // only while none of the three photos is uploaded, and onClick checks it before skipping.
        skipText.setTextColor(AppUtils.getColorCompat(currentActivity,
                (skipAllowed = !frontUploaded && !backUploaded && !personalUploaded) ? R.color.text_blue_4a90e2 : R.color.text_gray_777777));

        // Upload callbacks and return-mode captures stop here, so they refresh the buttons but
        // never scroll or leave the screen.
        if (keepCurrent) return;

        // Missing photos are checked in front, back, personal order, so the user is taken to the
        // first one still needed.
        if (!frontUploaded) scrollToSection(0);
        else if (!backUploaded) scrollToSection(1);
        else if (!personalUploaded) scrollToSection(2);
        else {
            // Reached only when all three flags are true. The three upload modes hand over to the
            // data-entry screen, and return mode submits its collected files instead.
            switch (uploadType) {
                case "UPLOAD_TYPE_ISSUE": case "UPLOAD_TYPE_REGIST": case "UPLOAD_TYPE_RESEND":
                    Intent step2Intent = new Intent();
                    step2Intent.setClass(currentActivity, ArcUploadDataAty.class);
                    step2Intent.putExtra("ARC_UPLOAD_TYPE", uploadType);
                    step2Intent.putExtra("DATA_UPLOAD_TEMP_ID", tempUploadId);
                    // The OCR result collected so far goes along as a JSON string; the skip path
                    // in onClick sends "" under the same key.
                    step2Intent.putExtra("DATA_ARC_OCR", ocrData.toJson().toString());
                    startActivity(step2Intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                    break;
                case "UPLOAD_TYPE_RETURN":
                    submitArc();
                    break;
            }
        }
    }

    /**
     * Issue-mode counterpart of uploadArcPhoto. It sets the temporary migrate id, uses this
     * request's URL, part name and content-type getters, and reports code "003" on a bad reply.
     */
    private void uploadIssuePhoto(final String photoKind, File photoFile) {
        showProgress(currentActivity);
        issueUploader = new PhotoUploadRequest2(currentActivity);
        issueUploader.setTempMigrateId(tempUploadId);
        issueUploader.setUploadType(photoKind);

        switch (photoKind) {
            case "ARC_TOP":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                break;
            case "ARC_BOTTOM":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                break;
            case "SELF_PHOTO":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                break;
        }

        issueUploader.setFile(photoFile);
        HttpApi.postMultipart(issueUploader.getUrl(), issueUploader.getFile(),
                issueUploader.getPartName(), issueUploader.getContentType(),
                JsonRequestBuilder.build(issueUploader.getParams()), new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        try {
                            JSONObject resp = new JSONObject(result);
                            switch (resp.getInt("status")) {
                                case 0:
                                    showAlert(currentActivity, resp.getString("alertTitle"), resp.getString("alertMsg"));
                                    break;
                                case 1:
                                    switch (photoKind) {
                                        case "ARC_TOP":
                                            frontUploaded = true;
                                            Glide.with(currentActivity).load(issueUploader.getFile())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_photo_positive).skipMemoryCache(true))
                                                    .into(frontPhoto);
                                            break;
                                        case "ARC_BOTTOM":
                                            backUploaded = true;
                                            Glide.with(currentActivity).load(issueUploader.getFile())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_photo_rear).skipMemoryCache(true))
                                                    .into(backPhoto);
                                            break;
                                        case "SELF_PHOTO":
                                            personalUploaded = true;
                                            Glide.with(currentActivity).load(issueUploader.getFile())
                                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                                            .placeholder(R.drawable.icon_arc_picture_gary).skipMemoryCache(true))
                                                    .into(personalPhoto);
                                            break;
                                    }
                                    refreshPhotoState(true);
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.toString());
                            // Parse or field errors in the reply end here after the progress
                            // indicator has already been dismissed.
                            showDataError(currentActivity, "003");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception error) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        showNetworkError(currentActivity, error);
                    }
                });
    }

    /**
     * Starts OCR on a captured card photo and copies the fields it finds into ocrData. Results
     * arrive later through a LiveData observer, so this returns before ocrData is filled. A
     * personal photo gets no OCR.
     */
    private void runPhotoOcr(String type, File photoFile) {
        // Runs before the scanner is created; both use the application context instead of the
        // activity.
        ImageFileUtil.scanAlbumFolder(getApplicationContext());
        // A new scanner is built for every capture, and its observer is attached before detection
        // starts so the result is not missed.
        ArcScanner ocrScanner = new ArcScanner(getApplicationContext());

        switch (type) {
            case "PHOTO_TYPE_FRONT":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                // observeForever takes no lifecycle owner, so this callback runs whenever the
                // scanner posts a result, even when the screen is not visible. A null result is
                // ignored.
                ocrScanner.getFrontResult().observeForever(new Observer<ArcFrontSide>() {
                    @Override
                    public void onChanged(ArcFrontSide front) {
                        Logger.logError("PhotoOCR Content onChanged");
                        if (front != null) {
                            try {
                                // Front results pass false and back results pass true as the
                                // second argument, and the two sides write different extra fields,
                                // so a front and a back capture fill in complementary parts of
                                // ocrData.
                                ocrData.updatePassport(front.getPassport(), false);
                                ocrData.updateResidentNum(front.getArc(), false);
                                ocrData.updateName(front.getArcName(), false);
                                ocrData.setBirthday(front.getDateOfBirth());
                                ocrData.setIssueDate(front.getDateOfIssue());
                                ocrData.setExpireDate(front.getDateOfExpiry());
                                Logger.logDebug("PhotoOCR ------------ Data Front:");
                                Logger.logDebug("PhotoOCR Passport:" + front.getPassport());
                                Logger.logDebug("PhotoOCR ARC:" + front.getArc());
                                Logger.logDebug("PhotoOCR Arc Name:" + front.getArcName());
                                Logger.logDebug("PhotoOCR Birthday:" + front.getDateOfBirth());
                                Logger.logDebug("PhotoOCR ISSUE:" + front.getDateOfIssue());
                                Logger.logDebug("PhotoOCR Expire:" + front.getDateOfExpiry());
                            } catch (Exception ex) {
                                // An OCR field error is only logged, so the upload that runs in
                                // parallel is not affected.
                                Logger.logError("OCR Content:" + ex.toString());
                            }
                        }
                    }
                });
                ocrScanner.detectFront(photoFile);
                break;
            case "PHOTO_TYPE_BACK":
                if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                // Same pattern as the front side, but from the back-result LiveData and with
                // detectBack.
                ocrScanner.getBackResult().observeForever(new Observer<ArcBackSide>() {
                    @Override
                    public void onChanged(ArcBackSide back) {
                        Logger.logError("PhotoOCR Content onChanged");
                        if (back != null) {
                            try {
                                ocrData.updatePassport(back.getPassport(), true);
                                ocrData.updateResidentNum(back.getArc(), true);
                                ocrData.updateName(back.getArcName(), true);
                                ocrData.setOldResidentNum(back.getArcOld());
                                ocrData.setSequenceNum(back.getSerial());
                                Logger.logDebug("PhotoOCR ------------ Data:");
                                Logger.logDebug("PhotoOCR Passport:" + back.getPassport());
                                Logger.logDebug("PhotoOCR ARC:" + back.getArc());
                                Logger.logDebug("PhotoOCR arc Old:" + back.getArcOld());
                                Logger.logDebug("PhotoOCR Arc Name:" + back.getArcName());
                                Logger.logDebug("PhotoOCR Serial:" + back.getSerial());
                            } catch (Exception ex) {
                                Logger.logError("OCR Content:" + ex.toString());
                            }
                        }
                    }
                });
                ocrScanner.detectBack(photoFile);
                break;
            // The personal photo is uploaded but not scanned.
            case "PHOTO_TYPE_PERSON":
                break;
        }
    }

    /**
     * Routes a captured photo by mode. The issue, regist and resend modes scan it and upload it at
     * once, mapping PHOTO_TYPE_FRONT, PHOTO_TYPE_BACK and PHOTO_TYPE_PERSON to "ARC_TOP",
     * "ARC_BOTTOM" and "SELF_PHOTO". Return mode uploads nothing here and only attaches the file
     * for submitArc.
     */
    private void onPhotoCaptured(String type, File photoFile) {
        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                // The OCR call comes first but only starts work; the upload below runs alongside
                // it, and each finishes on its own.
                runPhotoOcr(type, photoFile);
                switch (type) {
                    case "PHOTO_TYPE_FRONT": uploadIssuePhoto("ARC_TOP", photoFile); break;
                    case "PHOTO_TYPE_BACK": uploadIssuePhoto("ARC_BOTTOM", photoFile); break;
                    case "PHOTO_TYPE_PERSON": uploadIssuePhoto("SELF_PHOTO", photoFile); break;
                }
                break;
            case "UPLOAD_TYPE_REGIST":
                runPhotoOcr(type, photoFile);
                switch (type) {
                    case "PHOTO_TYPE_FRONT": uploadRegistPhoto("ARC_TOP", photoFile); break;
                    case "PHOTO_TYPE_BACK": uploadRegistPhoto("ARC_BOTTOM", photoFile); break;
                    case "PHOTO_TYPE_PERSON": uploadRegistPhoto("SELF_PHOTO", photoFile); break;
                }
                break;
            case "UPLOAD_TYPE_RESEND":
                runPhotoOcr(type, photoFile);
                switch (type) {
                    case "PHOTO_TYPE_FRONT": uploadArcPhoto("ARC_TOP", photoFile); break;
                    case "PHOTO_TYPE_BACK": uploadArcPhoto("ARC_BOTTOM", photoFile); break;
                    case "PHOTO_TYPE_PERSON": uploadArcPhoto("SELF_PHOTO", photoFile); break;
                }
                break;
            // No OCR and no network call in this mode. The file goes onto arcSubmission, and the
            // photo counts as done as soon as it is taken, so the server checks it only when
            // submitArc sends everything together.
            case "UPLOAD_TYPE_RETURN":
                switch (type) {
                    case "PHOTO_TYPE_FRONT":
                        if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                        // A null file falls back to the stored front file, as in the upload
                        // methods.
                        arcSubmission.setResudePhotoFile(photoFile);
                        // Caching is off here too, so retaking the photo into the same file shows
                        // the new image.
                        Glide.with(currentActivity).load(photoFile).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(frontPhoto);
                        frontUploaded = true; frontRejectText.setVisibility(View.GONE);
                        // Clears the ff0000 frame that applyArcData set for a missing photo, now
                        // that one has been taken.
                        frontArea.setBackgroundResource(R.drawable.bg_rect_frame_ececec);
                        // Only updates the buttons; the user still taps send to submit.
                        refreshPhotoState(true);
                        break;
                    case "PHOTO_TYPE_BACK":
                        if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                        arcSubmission.setResudePhotoBackFile(photoFile);
                        Glide.with(currentActivity).load(photoFile).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(backPhoto);
                        backUploaded = true; backRejectText.setVisibility(View.GONE);
                        backArea.setBackgroundResource(R.drawable.bg_rect_frame_ececec);
                        refreshPhotoState(true);
                        break;
                    case "PHOTO_TYPE_PERSON":
                        if (photoFile == null) photoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                        arcSubmission.setPhotoFile(photoFile);
                        Glide.with(currentActivity).load(photoFile).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(personalPhoto);
                        personalUploaded = true; personalRejectText.setVisibility(View.GONE);
                        personalArea.setBackgroundResource(R.drawable.bg_rect_frame_ececec);
                        refreshPhotoState(true);
                        break;
                }
                break;
        }
    }

    /**
     * Static so other screens can close this one. It does nothing when no instance is alive.
     */
    public static void finishIfActive() {
        if (currentActivity != null) {
            currentActivity.finish();
            // Uses the close animation that slides the screen out to the right.
            currentActivity.overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    /**
     * Resend mode only: asks the server for a temporary id and stores it in tempUploadId for the
     * uploads and the hand-off. The request is sent while the screen is being set up.
     */
    private void fetchTempId() {
        showProgress(currentActivity);
        tempIdQuery = new AccountRequest(currentActivity);
        HttpApi.post(tempIdQuery.getEndpoint(), tempIdQuery.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (ArcUploadAty.this.isDestroyed()) return;
                try {
                    dismissProgress();
                    JSONObject resp = new JSONObject(result);
                    switch (resp.getInt("status")) {
                        case 0:
                            // A status of 0 shows the server message with options; any other value
                            // except 1 leaves tempUploadId as it came from the intent.
                            showNoticeWithOptions(currentActivity, resp.getString("alertMsg"), true, false);
                            break;
                        case 1:
                            JSONObject data = resp.getJSONObject("data");
                            // Overwrites the id from the intent; a reply without "tempAuthID" goes
                            // to the catch and leaves the old value.
                            tempUploadId = data.getString("tempAuthID");
                            Logger.logDebug("strUploadTempID:" + tempUploadId);
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    showDataErrorDialog(currentActivity, "008", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception error) {
                if (ArcUploadAty.this.isDestroyed()) return;
                dismissProgress();
                // A network failure leaves tempUploadId unchanged.
                showInternetErrorDialog(currentActivity, false);
            }
        });
    }

    /**
     * Return mode only: fetches the existing record so applyArcData can mark which photos are
     * missing.
     */
    private void fetchArcStatus() {
        showProgress(currentActivity);
        statusQuery = new TokenRequest4(currentActivity);
        HttpApi.post(statusQuery.getUrl(), statusQuery.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (ArcUploadAty.this.isDestroyed()) return;
                try {
                    dismissProgress();
                    JSONObject resp = new JSONObject(result);
                    switch (resp.getInt("status")) {
                        case 0:
                            showNotice(currentActivity, resp.getString("alertMsg"));
                            break;
                        case 1:
                            // optJSONObject gives null when "data" is missing or not an object,
                            // and applyArcData then fails inside its own try and shows its own
                            // error dialog.
                            applyArcData(resp.optJSONObject("data"));
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    // This and the network failure below pass true as the last argument, while
                    // fetchTempId passes false.
                    showDataErrorDialog(currentActivity, "006", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception error) {
                if (ArcUploadAty.this.isDestroyed()) return;
                dismissProgress();
                showInternetErrorDialog(currentActivity, true);
            }
        });
    }

    /**
     * Return-mode submission of the record with its new photos. It is reached from
     * refreshPhotoState once all three flags are set.
     */
    private void submitArc() {
        showProgress(currentActivity);
        // validate returns 0 when the request is complete; otherwise its result is used as a
        // string resource id for the notice. The progress indicator is closed first because
        // nothing is sent.
        if (arcSubmission.validate() != 0) {
            dismissProgress();
            showNotice(currentActivity, getResources().getString(arcSubmission.validate()));
            return;
        }

        // This call puts the submission's file collection first and passes null in the last
        // argument position, unlike the single-photo uploads.
        HttpApi.postMultipart(arcSubmission.getEndpoint(), arcSubmission.getFiles(),
                arcSubmission.getMimeType(), JsonRequestBuilder.build(arcSubmission.getParams()),
                null, new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        try {
                            JSONObject resp = new JSONObject(result);
                            switch (resp.getInt("status")) {
                                case 0:
                                    showAlert(currentActivity, resp.getString("alertTitle"), resp.getString("alertMsg"));
                                    break;
                                case 1:
                                    // The analytics event is logged only on a successful
                                    // submission, before the result dialog opens.
                                    AnalyticsLogger.initFirebaseAnalytics(currentActivity)
                                            .logEvent("generate_lead", AnalyticsLogger.methodBundle(AnalyticsLogger.statusReupload));
                                    showAlertWithOptions(currentActivity, resp.getString("alertTitle"),
                                            resp.getString("alertMsg"), true, false);
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.toString());
                            showDataError(currentActivity, "007");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception error) {
                        if (ArcUploadAty.this.isDestroyed()) return;
                        dismissProgress();
                        showNetworkError(currentActivity, error);
                    }
                });
    }

    /**
     * Runs on every destroy. In issue mode it also closes IssueTransferStep1PolicyAty; the other
     * modes take no action here.
     */
    private void resetIssueFlow() {
        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                IssueTransferStep1PolicyAty.closeActivity();
                break;
            case "UPLOAD_TYPE_REGIST":
                break;
            case "UPLOAD_TYPE_RESEND":
                break;
            case "UPLOAD_TYPE_RETURN":
                break;
        }
    }

    /**
     * Hides all mode-specific controls first and then shows the ones for the current mode, so each
     * view has a known state even for an unexpected mode value. The resend and return modes also
     * start their network request here.
     */
    private void initViewsByType() {
        closeImage.setVisibility(View.INVISIBLE);
        backImage.setVisibility(View.INVISIBLE);
        processingImage.setVisibility(View.GONE);
        frontTakeButton.setVisibility(View.VISIBLE);
        backTakeButton.setVisibility(View.VISIBLE);
        personalTakeButton.setVisibility(View.VISIBLE);
        skipText.setVisibility(View.GONE);

        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                processingImage.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.VISIBLE);
                break;
            case "UPLOAD_TYPE_REGIST":
                backImage.setVisibility(View.VISIBLE);
                skipText.setVisibility(View.VISIBLE);
                break;
            case "UPLOAD_TYPE_RESEND":
                closeImage.setVisibility(View.VISIBLE);
                // The temporary id is requested as soon as the screen is built.
                fetchTempId();
                break;
            case "UPLOAD_TYPE_RETURN":
                closeImage.setVisibility(View.VISIBLE);
                // Return mode starts with every camera button hidden; applyArcData shows only
                // those for missing photos when the record arrives.
                frontTakeButton.setVisibility(View.GONE);
                backTakeButton.setVisibility(View.GONE);
                personalTakeButton.setVisibility(View.GONE);
                fetchArcStatus();
                break;
        }
    }

    /**
     * Finds every view used by the other methods and creates ocrData; it must run before setupUi,
     * because initViewsByType touches these views.
     */
    protected void bindViews(Bundle savedInstanceState) {
        permissionHelper = new PermissionChecker(this);
        closeImage = findViewById(R.id.iv_arc_upload_close);
        backImage = findViewById(R.id.iv_arc_upload_back);
        processingImage = findViewById(R.id.iv_arc_upload_processing);
        scrollView = findViewById(R.id.sv_arc_upload);
        frontArea = findViewById(R.id.rl_arc_upload_photo_front_area);
        backArea = findViewById(R.id.rl_arc_upload_photo_back_area);
        personalArea = findViewById(R.id.rl_arc_upload_photo_personal_area);
        frontPhoto = findViewById(R.id.iv_arc_upload_photo_front);
        frontTakeButton = findViewById(R.id.iv_arc_upload_take_front);
        backPhoto = findViewById(R.id.iv_arc_upload_photo_back);
        backTakeButton = findViewById(R.id.iv_arc_upload_take_back);
        personalPhoto = findViewById(R.id.iv_arc_upload_photo_personal);
        personalTakeButton = findViewById(R.id.iv_arc_upload_take_personal);
        frontRejectText = findViewById(R.id.tv_arc_upload_photo_front_reject);
        backRejectText = findViewById(R.id.tv_arc_upload_photo_back_reject);
        personalRejectText = findViewById(R.id.tv_arc_upload_photo_personal_reject);
        skipText = findViewById(R.id.tv_arc_upload_take_skip);
        sendButton = findViewById(R.id.btn_arc_upload_send);
        // ocrData is created once per instance, so OCR results from all captures on this screen
        // add to the same object.
        ocrData = new ResidentCardInfo();
    }

    /**
     * Reads the mode and temporary id from the launching intent. Setting currentActivity here
     * first matters because every later step uses it as its context.
     */
    protected void resetState() {
        currentActivity = this;
        uploadType = getIntent().getStringExtra("ARC_UPLOAD_TYPE");
        tempUploadId = getIntent().getStringExtra("DATA_UPLOAD_TEMP_ID");
    }

    /**
     * Shows the controls for the mode and makes sure the album folder exists before any capture.
     */
    protected void setupUi() {
        initViewsByType();
        ImageFileUtil.ensureAlbumDir(currentActivity);
    }

    /**
     * Confirmation used by the resend and return modes on back or close; it is set to finish the
     * screen when OK is chosen.
     */
    public void showLeaveDialog() {
        leaveDialog = new ConfirmDialog2(currentActivity);
        leaveDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_confirm_data_uncompleted))
                .setOkText(getResources().getString(R.string.alert_confirm_ok))
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, false).setDismissible(true).show();
    }

    /**
     * Code 999 with result 1 closes this screen. A RESULT_OK under code 209 is a photo from the
     * camera screen opened by openCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == 1) {
            finish();
        } else if (resultCode == RESULT_OK) {
            new Intent();
            switch (requestCode) {
                case 209:
                    // The camera screen sends back both the type it was opened with and the saved
                    // file; both are read from the result extras.
                    String type = data.getExtras().getString("CameraType");
                    File photoFile = (File) data.getExtras().getSerializable("PHOTO_FILE");
                    onPhotoCaptured(type, photoFile);
                    break;
            }
        }
    }

    /**
     * Back never calls the default handler, so the screen closes only through the dialogs shown
     * here. Issue and regist open the SMS-cancel dialog with their own code type; resend and
     * return use the leave dialog.
     */
    @Override
    public void onBackPressed() {
        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                SmsCodeCancelDialog.showSmsCancelDialog(currentActivity, "SMS_CODE_TYPE_TRANSFER_ACCOUNT", true);
                break;
            case "UPLOAD_TYPE_REGIST":
                SmsCodeCancelDialog.showSmsCancelDialog(currentActivity, "SMS_CODE_TYPE_NORMAL_REGIST", true);
                break;
            case "UPLOAD_TYPE_RESEND": case "UPLOAD_TYPE_RETURN":
                showLeaveDialog();
                break;
        }
    }

    /**
     * Central click handler for the screen's buttons and photo areas. It is not marked as an
     * override here, so it is presumably bound from the layout or the base class.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        String photoType = "";
        switch (v.getId()) {
            case R.id.btn_arc_upload_send:
                // false here lets refreshPhotoState scroll to the first missing photo or move on
                // when all three are done.
                refreshPhotoState(false);
                break;
            case R.id.iv_arc_upload_close:
            case R.id.iv_arc_upload_back:
                // Close and back icons behave the same as the system back button.
                onBackPressed();
                break;
            case R.id.tv_arc_upload_take_person_sample:
                sampleDialog = new PersonalSampleDialog(currentActivity);
                sampleDialog.setDismissible(false).show();
                break;
            case R.id.tv_arc_upload_take_skip:
                // Skipping works only while no photo has been uploaded yet. The next screen then
                // gets an empty OCR string and the skip flag, which is true at that point.
                if (!skipAllowed) return;
                intent.setClass(currentActivity, ArcUploadDataAty.class);
                intent.putExtra("ARC_UPLOAD_TYPE", uploadType);
                intent.putExtra("DATA_UPLOAD_TEMP_ID", tempUploadId);
                intent.putExtra("DATA_ARC_OCR", "");
                intent.putExtra("DATA_ARC_PHOTO_SKIP", skipAllowed);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.iv_arc_upload_photo_front:
            case R.id.iv_arc_upload_take_front:
                // In return mode the camera opens only for photos the server record lacks. For
                // example, if backEmpty is false, tapping the back area does nothing. In the other
                // modes any photo can be retaken.
                if (!uploadType.equals("UPLOAD_TYPE_RETURN") || frontEmpty) {
                    photoType = "PHOTO_TYPE_FRONT";
                } else return;
                openCamera(photoType);
                break;
            case R.id.iv_arc_upload_photo_back:
            case R.id.iv_arc_upload_take_back:
                if (!uploadType.equals("UPLOAD_TYPE_RETURN") || backEmpty) {
                    photoType = "PHOTO_TYPE_BACK";
                } else return;
                openCamera(photoType);
                break;
            case R.id.iv_arc_upload_photo_personal:
            case R.id.iv_arc_upload_take_personal:
                if (!uploadType.equals("UPLOAD_TYPE_RETURN") || personalEmpty) {
                    photoType = "PHOTO_TYPE_PERSON";
                } else return;
                openCamera(photoType);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arc_upload);
        // resetState must run first: it sets currentActivity and uploadType, and the following
        // steps use both.
        resetState();
        bindViews(savedInstanceState);
        setupUi();
    }

    @Override
    public void onDestroy() {
        // Runs before the files are deleted and currentActivity is cleared, so the issue-mode
        // close still happens during destroy.
        resetIssueFlow();
        try {
            // Deletes the stored photo files for all types, including the sign photo, when the
            // screen finishes (a recreated one still reads them). Errors are only logged, so
            // super.onDestroy still runs.
            if (isFinishing()) {
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT"));
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK"));
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON"));
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_SIGN"));
            }
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }
        // Clears the static reference only if it still points to this instance, so a newer
        // instance created in the meantime stays reachable.
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission check runs on every resume, so permissions denied earlier are requested
        // again when the user comes back.
        if (permissionHelper.isPermissionDenied(AppConstants.REQUIRED_PERMISSIONS)) {
            PermissionUtil.requestPermissions(this, AppConstants.REQUIRED_PERMISSIONS);
        }
    }
}
