/*
 * Collects a resident card's number, issue and expiry dates, serial number and front, back and
 * personal photos, then verifies them along a path picked by the stored verificationARC value.
 * onCreate runs resetState, bindViews and initWebViews in that order. Edits to the inputs and most
 * returned results go through syncFormAndButton, which copies the inputs into arcFormData and
 * uploadData and colours the send button by validateFields. On send, APP asks a server for a
 * photo, WEB fills and submits a page inside a WebView and reads its result through a JavaScript
 * bridge, ORIGINAL submits directly, and any other value checks the card with the backend and then
 * uploads the three photo files; APP and WEB also end in submitArcVerification. Photos are kept as
 * temp JPEG files that are deleted only when the screen finishes.
 */
package com.quadanix.eui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.camera.CameraTakeAty;
import com.quadanix.eui.camera.CameraScanAty;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.dialog.DatePickerDialog;
import com.quadanix.eui.dialog.PersonalSampleDialog;
import com.quadanix.eui.request.ArcInfoRequest;
import com.quadanix.eui.request.DefaultValueHolder;
import com.quadanix.eui.request.IssueTransferRequest2;
import com.quadanix.eui.request.JsonRequestBuilder;
import com.quadanix.eui.request.PhotoBitmaps;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.FilePathUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.ui.arcscan.ArcScanActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Relies on BaseScreenActivity for showLoading, showProgress, the alert and notice helpers and
 * getStoredValue; the screen pairs showLoading with dismissLoading and showProgress with
 * dismissProgress.
 */
public class RemitARCVerificationAty extends BaseScreenActivity {
    private LinearLayout approveContainer;
    private LinearLayout endStayContainer;
    private LinearLayout serialContainer;
    private Button sendButton;
    private ImageView frontPhotoView;
    private ImageView backPhotoView;
    private ImageView personPhotoView;
    private ImageView takeFrontView;
    private ImageView takeBackView;
    private ImageView takePersonView;
    private LinearLayout arcNoContainer;

    private PermissionChecker permissionChecker;

    private DatePickerDialog expiryDatePicker;
    private BirthdayPickerDialog issueDatePicker;
    private EditText arcNoInput;
    private EditText approveInput;
    private EditText endStayInput;
    private EditText serialInput;
    private EditText webCodeInput;

    private WebView webView;
    private WebView codeWebView;
    private PersonalSampleDialog photoSampleDialog;
    /**
     * True until the first page finishes in either WebView, since both share ArcWebViewClient;
     * that first finish dismisses the startup progress and starts loading the code page into
     * codeWebView.
     */
    private boolean initialLoadPending = true;
    /**
     * Raised just before the page's submit button is clicked in verifyInWebView; the next
     * onPageFinished reads the result label and image through the HTMLOUT bridge and then lowers
     * it.
     */
    private boolean autoFillPending = false;
    /**
     * Rebuilt on each verifyWithServer call; only that method reads it.
     */
    private JSONObject requestJson;
    /**
     * Loaded into a WebView in place of a page that failed to load.
     */
    private String errorPageHtml = "<html><body><h1>Page not find!</h1></body></html>";
    /**
     * Loaded into codeWebView by the first onPageFinished; codeWebView is reloaded after failed or
     * unreadable web results.
     */
    private String validateCodeUrl = "https://icinfo.immigration.gov.tw/NIL_WEB/ValidateCode.ashx";
    /**
     * Run in codeWebView after page loads to paint the page body white.
     */
    private String hideBackgroundScript = "javascript:(function() {" +
            "document.getElementsByTagName(\"body\")[0].style.background = \"#FFF\";" +
            "})()";
    private ScrollView scrollView;
    private CompleteDialog noticeDialog;
    private ConfirmDialog confirmDialog;
    private LinearLayout codeAreaLayout;
    private LinearLayout autoScanLayout;
    /**
     * Written by the JavaScript bridge on the WebView's thread and read inside the Runnable it
     * hands to the main thread.
     */
    private String resultText;
    private String resultImageSrc;
    /**
     * Static reference set in resetState to the newest instance and used as the Context for
     * dialogs, intents and helpers.
     */
    public static Activity currentActivity;
    /**
     * Form model for the APP, WEB and ORIGINAL paths and for the backend check: holds the four
     * card fields, the typed code, base64 photos and the real photo from a match. validateFields
     * returns 0 when complete, otherwise a string resource id, which scrollToErrorField and the
     * send handler use.
     */
    private IssueTransferRequest2 arcFormData;
    /**
     * Carries the token, language, endpoint and the four card fields for the multipart upload in
     * uploadVerifyArc; in this class only syncFormAndButton writes its fields.
     */
    private ArcInfoRequest uploadData;
    /**
     * Replaced in each resetState and read when the camera returns under request code 216.
     */
    public static PhotoBitmaps capturedPhotos;
    /**
     * A new instance is made per backend check; its default value is the URL posted to.
     */
    private DefaultValueHolder requestHelper;
    private TextWatcher textWatcher;
    /**
     * From the DATA_LOCK_ARC extra; when set, the number input is disabled, its scan button does
     * nothing and an auto-scan carrying a different number is refused.
     */
    private boolean arcLocked = false;
    /**
     * True only after a backend check matched fields that were not edited meanwhile; send then
     * skips the check and uploads directly. Any edit to a watched input clears it.
     */
    private boolean uploadRequired = false;
    /**
     * From the IS_MAIN_ALIVE extra; onDestroy uses it to reopen MainAty when none is recorded.
     */
    private boolean mainAlive = false;
    /**
     * One-shot flag: the next updateFieldUnderlines call returns without painting, so writing the
     * stored number at start does not mark the untouched fields red.
     */
    private boolean skipNextUpdate = false;
    /**
     * Stored ARC value read at start; shown in the number input and compared with auto-scan
     * results while the number is locked.
     */
    private String arcNumber = "";

    /**
     * Scroll to the appropriate field on validation failure.
     */
    private void scrollToErrorField(int errorMsgId) {
        // Takes an id returned by validateFields; ids outside these cases leave the scroll
        // position unchanged. Each case scrolls to the view's bottom edge as getBottom reports it,
        // which is measured in the view's parent.
        switch (errorMsgId) {
            case R.string.remit_arc_verification_person_null:
                scrollView.smoothScrollTo(0, personPhotoView.getBottom());
                break;
            case R.string.issue_transfer_step2_front_null:
                scrollView.smoothScrollTo(0, frontPhotoView.getBottom());
                break;
            case R.string.issue_transfer_step2_back_null:
                scrollView.smoothScrollTo(0, backPhotoView.getBottom());
                break;
            case R.string.issue_transfer_step2_arcno_null:
                scrollView.smoothScrollTo(0, arcNoInput.getBottom());
                break;
            case R.string.issue_transfer_step2_approve_null:
                scrollView.smoothScrollTo(0, approveInput.getBottom());
                break;
            case R.string.issue_transfer_step2_endstay_null:
                scrollView.smoothScrollTo(0, endStayInput.getBottom());
                break;
            case R.string.issue_transfer_step2_serial_null:
                scrollView.smoothScrollTo(0, serialInput.getBottom());
                break;
        }
    }

    /**
     * Launch the camera for capturing photos.
     *
     * @param photoType Photo category (person / front / back)
     */
    private void openCamera(String photoType) {
        // Both branches build the same intent, CameraTakeAty with CameraType and CameraFrom
        // extras; onActivityResult reads CameraType back from the result to pick the photo slot.
        Intent cameraIntent = new Intent();
        Bundle cameraExtras = new Bundle();
        cameraExtras.putString("CameraType", photoType);
        cameraExtras.putString("CameraFrom", "ARC_VERIFICATION");
        switch (photoType) {
            case "PHOTO_TYPE_PERSON":
                cameraIntent.putExtras(cameraExtras);
                cameraIntent.setClass(currentActivity, CameraTakeAty.class);
                break;
            default:
                cameraIntent.setClass(currentActivity, CameraTakeAty.class);
                cameraIntent.putExtras(cameraExtras);
                break;
        }

        // Request code 216 routes the result to the camera branch of onActivityResult.
        startActivityForResult(cameraIntent, 216);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    /**
     * Verify ARC through backend.
     *
     * @param silentMode If true, run silently without showing loading state
     */
    private void backendVerifyArc(boolean silentMode) {
        // Silent mode, used after an auto-scan, shows nothing to the user in any outcome and only
        // updates uploadRequired.
        if (!silentMode)
            showLoading(currentActivity);
        Logger.logDebug("RemitARCVerificationAty - backendVerifyArc:" + silentMode);
        // Fresh holder on each call; its default value is the endpoint posted to below.
        requestHelper = new DefaultValueHolder(currentActivity);

        // Prepare the request body
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("lang", arcFormData.getLang())
                .addFormDataPart("resudeNum", arcFormData.getResudeNum())
                .addFormDataPart("arcIssueDate", arcFormData.getArcIssueDate())
                .addFormDataPart("arcExpireDate", arcFormData.getArcExpireDate())
                .addFormDataPart("arcSequenceNum", arcFormData.getArcSequenceNum())
                .addFormDataPart("isMigrate", "1")
                .build();
        // An edit while the check is on its way clears uploadRequired: its match is stale then.
        final String checkedFields = checkedArcFields();

        // The card fields are read from arcFormData, so syncFormAndButton must have run since the
        // last edit; both callers, the send button and the auto-scan result, call it first.
        HttpApi.post(requestHelper.getDefaultValue(), requestBody, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String responseJson) {
                Logger.logDebug("response:" + responseJson);

                try {
                    JSONObject jsonResponse = new JSONObject(responseJson);
                    // Status values other than 0 and 1 fall through with no change to
                    // uploadRequired.
                    switch (jsonResponse.getInt("status")) {
                        case 0:
                            // Data mismatch
                            if (!silentMode) {
                                dismissLoading();
                                noticeDialog = new CompleteDialog(currentActivity);
                                noticeDialog.setTitleText(getString(R.string.tools_notice))
                                        .setContent(getString(R.string.arc_verification_data_error))
                                        .setButtonText(getString(R.string.tools_yes))
                                        .setDismissable(false)
                                        .show();
                            }
                            uploadRequired = false;
                            break;
                        case 1:
                            // Data matched, if the fields are still the ones checked
                            uploadRequired = checkedFields.equals(checkedArcFields());
                            if (!silentMode) {
                                // The non-silent match goes straight on to the upload, which shows
                                // its own loading indicator.
                                uploadVerifyArc();
                            }
                            break;
                    }
                } catch (Exception ex) {
                    // A malformed reply or a missing status key lands here; code 010 identifies
                    // this step in the error shown.
                    if (!silentMode) {
                        dismissLoading();
                        showDataError(currentActivity, "010");
                    }
                    Logger.logError(ex.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception ex) {
                Logger.logDebug("Error");
                // A network failure leaves the card unverified, so the next send runs the check
                // again.
                uploadRequired = false;
                if (!silentMode) {
                    dismissLoading();
                    showNetworkError(currentActivity, ex);
                }
            }
        });
    }


    /**
     * The four card fields that a check sends, as one text, so that a reply can tell whether they
     * changed while it was on its way.
     */
    private String checkedArcFields() {
        // Joined with newlines: number A, issue date B, expiry C and serial D give A, B, C and D
        // on four lines. The typed code and the photos are not part of it, though the text watcher
        // still clears uploadRequired when the code is edited.
        return arcFormData.getResudeNum() + "\n" + arcFormData.getArcIssueDate() + "\n" + arcFormData.getArcExpireDate() + "\n" + arcFormData.getArcSequenceNum();
    }

    /**
     * Sync form UI (underline color) and verify button state with current data.
     */
    private void syncFormAndButton(boolean clearUploadState) {
        // Underlines are repainted first, which consumes skipNextUpdate when it is set.
        updateFieldUnderlines();
        // Only the text watcher passes true; result handlers pass false, so a returned photo alone
        // keeps an earlier match.
        if (clearUploadState)
            uploadRequired = false;
        // Copies the inputs into both request models; arcFormData also gets the code input as its
        // aux photo value, which verifyInWebView writes into the page.
        arcFormData.setResudeNum(arcNoInput.getText().toString());
        arcFormData.setArcIssueDate(approveInput.getText().toString());
        arcFormData.setArcExpireDate(endStayInput.getText().toString());
        arcFormData.setArcSequenceNum(serialInput.getText().toString());
        arcFormData.setAuxPhoto(webCodeInput.getText().toString());

        uploadData.setResudeNum(arcNoInput.getText().toString());
        uploadData.setArcIssueDate(approveInput.getText().toString());
        uploadData.setArcExpireDate(endStayInput.getText().toString());
        uploadData.setArcSequenceNum(serialInput.getText().toString());

        // Red marks the form as complete and gray as incomplete; taps reach the send handler
        // either way, and it validates again.
        if (arcFormData.validateFields() == 0)
            sendButton.setBackgroundResource(R.drawable.background_button_send_red);
        else
            sendButton.setBackgroundResource(R.drawable.background_button_send_gray);
    }


    /**
     * Verify ARC data with the backend server using API.
     */
    private void verifyWithServer() {
        // APP path: sends the card fields to a server, takes the photo from a matching reply and
        // continues with submitArcVerification.
        showProgress(currentActivity);
        String apiUrl;
        requestJson = new JSONObject();
        try {
            requestJson.put("IDNO", arcFormData.getResudeNum());
            requestJson.put("ApproveDate", arcFormData.getArcIssueDate());
            requestJson.put("EndStayPeriod", arcFormData.getArcExpireDate());
            requestJson.put("BarcodeNo", arcFormData.getArcSequenceNum());
            requestJson.put("FromApp", "Android");
        } catch (Exception e) {
            Logger.logError(e.toString());
            dismissProgress();
            showDataError(currentActivity, "001");
        }
        // The URL comes from AppUtils.getDecryptedPreference under the verificationUrl key on each
        // call.
        apiUrl = AppUtils.getDecryptedPreference(currentActivity, "verificationUrl");
        HttpApi.post(apiUrl, JsonRequestBuilder.build(requestJson), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // The reply carries its payload as a JSON string under d, so it is parsed a
                    // second time; OutData is nested the same way.
                    JSONObject dataJson = new JSONObject(responseJson.getString("d"));
                    // ReturnCode "0" takes the match branch; any other code shows the data-error
                    // dialog.
                    if (dataJson.getString("ReturnCode").equals("0")) {
                        JSONObject jsonOutData = new JSONObject(dataJson.getString("OutData"));
                        // Photo arrives as a hex string; it becomes bytes, is decoded to a Bitmap
                        // and re-encoded as base64 for the real-photo field set before the submit.
                        byte[] img = AppUtils.hexStringToBytes(jsonOutData.getString("Photo"));

                        ByteArrayInputStream bis = new ByteArrayInputStream(img);
                        Bitmap bmp = BitmapFactory.decodeStream(bis);

                        arcFormData.setRealPhoto(AppUtils.bitmapToBase64(bmp));

                        submitArcVerification();
                    } else {
                        dismissProgress();
                        noticeDialog = new CompleteDialog(currentActivity);
                        noticeDialog.setTitleText(getString(R.string.tools_notice))
                                .setContent(getString(R.string.arc_verification_data_error))
                                .setButtonText(getString(R.string.tools_yes))
                                .setDismissable(false)
                                .show();
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    dismissProgress();
                    // Code 003 identifies a reply that could not be parsed or decoded at this
                    // step.
                    showDataError(currentActivity, "003");
                }
            }

            @Override
            public void onFailure(Call call, Exception ex) {
                // On a network failure the progress is dismissed and the failure shown; nothing is
                // submitted.
                dismissProgress();
                showNetworkError(currentActivity, ex);
            }
        });

    }

    /**
     * Submit ARC verification request to backend.
     */
    private void submitArcVerification() {
        // Final step of the APP, WEB and ORIGINAL paths: posts arcFormData's body to its endpoint;
        // the trailing 100 is passed through to HttpApi.post as given.
        showLoading(currentActivity);
        HttpApi.post(arcFormData.getEndpoint(), arcFormData.getBody(), new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String responseJson) {
                        dismissLoading();
                        try {
                            JSONObject jsonResponse = new JSONObject(responseJson);
                            // Status 1 stores the card number under ARC and shows the server's
                            // alert with options; status 0 shows its alert; other values only
                            // dismiss the loading indicator.
                            switch (jsonResponse.getInt("status")) {
                                case 1:
                                    // ARC verification success
                                    AppUtils.savePreference(currentActivity, "ARC", arcFormData.getResudeNum());
                                    showAlertWithOptions(currentActivity, jsonResponse.getString("alertTitle"), jsonResponse.getString("alertMsg"), true, false);
                                    break;
                                case 0:
                                    // ARC verification failed
                                    switch (getStoredValue("verificationARC")) {
                                        case "WEB":
                                            // WebView methods must run on the UI thread, so the
                                            // reload is posted through the view instead of being
                                            // called from this callback.
                                            codeWebView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    codeWebView.reload();
                                                }
                                            });
                                            break;
                                    }
                                    showAlert(currentActivity, jsonResponse.getString("alertTitle"), jsonResponse.getString("alertMsg"));
                                    break;
                            }
                        } catch (Exception e) {
                            // Error
                            switch (getStoredValue("verificationARC")) {
                                case "WEB":
                                    codeWebView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            codeWebView.reload();
                                        }
                                    });
                                    break;
                            }
                            Logger.logError(e.toString());
                            // Code 007 marks a reply that could not be read; the code view was
                            // already reloaded above in WEB mode.
                            showDataError(currentActivity, "007");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception ex) {
                        // Error
                        switch (getStoredValue("verificationARC")) {
                            case "WEB":
                                codeWebView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        codeWebView.reload();
                                    }
                                });
                                break;
                        }
                        // The loading indicator is dismissed after the reload is queued, then the
                        // network error is shown.
                        dismissLoading();
                        showNetworkError(currentActivity, ex);
                    }
                }
                , 100);
    }

    /**
     * Start ARC verification process via WebView.
     */
    private void verifyInWebView() {
        //Verification Process.
        showProgress(currentActivity);
        // Values are quoted as JS string literals so input cannot break out of them
        String javascriptData = "javascript:" +
                "document.getElementById('IDNO').value = " + JSONObject.quote(arcFormData.getResudeNum()) + ";" +
                "document.getElementById('APPROVE_DATE').value=" + JSONObject.quote(arcFormData.getArcIssueDate()) + ";" +
                "document.getElementById('END_STAY_PERIOD').value=" + JSONObject.quote(arcFormData.getArcExpireDate()) + ";" +
                "document.getElementById('BARCODE_NO').value=" + JSONObject.quote(arcFormData.getArcSequenceNum()) + ";" +
                "document.getElementById('TextBox1').value=" + JSONObject.quote(arcFormData.getAuxPhoto()) + ";";
        // evaluateJavascript exists from KitKat on; older devices skip the page and submit the
        // form data directly. JSONObject.quote wraps and escapes each value, e.g. A"B becomes
        // "A\"B", so a quote in the input stays inside the string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The element ids are those of the page loaded from verificationUrl; TextBox1 receives
            // the code the user typed.
            webView.evaluateJavascript(javascriptData, null);
            // Raised before the click so that the page load the click starts is recognised in
            // onPageFinished.
            autoFillPending = true;
            // Clicking ReNext submits the page; its result is read later by onPageFinished, not
            // here.
            webView.evaluateJavascript("javascript:(function(){" +
                    "document.getElementById('ReNext').click();" +
                    "})()", null);
            // Repaints the code page body white after the values are filled in.
            codeWebView.evaluateJavascript(hideBackgroundScript, null);
        } else {
            submitArcVerification();
        }
    }

    /**
     * Update underline colors for ARC-related fields based on input status.
     */
    private void updateFieldUnderlines() {
        // Consumes the one-shot flag set by initWebViews and skips this single repaint.
        if (skipNextUpdate) {
            skipNextUpdate = false;
            return;
        }
        // Empty fields get a red underline and filled ones gray; the code input has no underline
        // check.
        if (arcNoInput.getText().length() == 0)
            arcNoContainer.setBackgroundResource(R.drawable.background_under_red_line);
        else
            arcNoContainer.setBackgroundResource(R.drawable.background_under_gray_line);
        if (approveInput.getText().length() == 0)
            approveContainer.setBackgroundResource(R.drawable.background_under_red_line);
        else
            approveContainer.setBackgroundResource(R.drawable.background_under_gray_line);
        if (endStayInput.getText().length() == 0)
            endStayContainer.setBackgroundResource(R.drawable.background_under_red_line);
        else
            endStayContainer.setBackgroundResource(R.drawable.background_under_gray_line);
        if (serialInput.getText().length() == 0)
            serialContainer.setBackgroundResource(R.drawable.background_under_red_line);
        else
            serialContainer.setBackgroundResource(R.drawable.background_under_gray_line);
    }


    /**
     * Upload ARC verification data including ARC info and images.
     */
    private void uploadVerifyArc() {
        String apiUrl;
        AppUtils.doNothing();
        // Default path after a match: sends the card fields and the three temp JPEG files in one
        // multipart form.
        showLoading(currentActivity);
        Logger.logDebug("RemitARCVerificationAty - uploadVerifyArc");

        // Prepare image files
        File frontPhotoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
        // These are the temp files written when photos are taken, picked or read back after an
        // auto-scan; onDestroy deletes them when the screen finishes.
        File backPhotoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
        File personPhotoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");

        // Convert files to multipart
        RequestBody frontPhotoRequestBody = RequestBody.create(MediaType.parse("image/jpg"), frontPhotoFile);
        RequestBody backPhotoRequestBody = RequestBody.create(MediaType.parse("image/jpg"), backPhotoFile);
        RequestBody personPhotoRequestBody = RequestBody.create(MediaType.parse("image/jpg"), personPhotoFile);

        // Parts resudePhoto, resudePhotoBack and photo carry the front, back and personal files;
        // the text fields come from uploadData, which syncFormAndButton fills.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("token", uploadData.getToken())
                .addFormDataPart("lang", uploadData.getLang())
                .addFormDataPart("resudeNum", uploadData.getResudeNum())
                .addFormDataPart("arcIssueDate", uploadData.getArcIssueDate())
                .addFormDataPart("arcExpireDate", uploadData.getArcExpireDate())
                .addFormDataPart("arcSequenceNum", uploadData.getArcSequenceNum())
                .addFormDataPart("resudePhoto", frontPhotoFile.getName(), frontPhotoRequestBody)
                .addFormDataPart("resudePhotoBack", backPhotoFile.getName(), backPhotoRequestBody)
                .addFormDataPart("photo", personPhotoFile.getName(), personPhotoRequestBody)
                .build();
        // Logs the text form of the upload model, not the multipart body.
        Logger.logDebug(uploadData.toPayload());
        apiUrl = uploadData.getEndpoint();
        HttpApi.post(apiUrl, requestBody, new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String responseJson) {
                        Logger.logDebug("response:" + responseJson);
                        dismissLoading();
                        try {
                            JSONObject jsonResponse = new JSONObject(responseJson);
                            // Same status handling as submitArcVerification, except the stored ARC
                            // comes from uploadData and no code view is reloaded.
                            switch (jsonResponse.getInt("status")) {
                                case 1: //成功
                                    AppUtils.savePreference(currentActivity, "ARC", uploadData.getResudeNum());
                                    showAlertWithOptions(currentActivity, jsonResponse.getString("alertTitle"), jsonResponse.getString("alertMsg"), true, false);
                                    break;
                                case 0: //失敗
                                    showAlert(currentActivity, jsonResponse.getString("alertTitle"), jsonResponse.getString("alertMsg"));
                                    break;
                            }
                        } catch (Exception ex) {
                            Logger.logError(ex.toString());
                            // Code 009 marks an upload reply that could not be read.
                            showDataError(currentActivity, "009");
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception ex) {
                        dismissLoading();
                        showNetworkError(currentActivity, ex);
                    }
                }
                , 100);
    }

    // Bind views and set up listeners
    protected void bindViews(Bundle savedInstanceState) {
        // Requires setContentView to have run, which onCreate does before calling this.
        scrollView = (ScrollView) findViewById(R.id.sv_arc_verification);
        arcNoInput = (EditText) findViewById(R.id.edt_arc_verification_arcno);
        approveInput = (EditText) findViewById(R.id.edt_arc_verification_approve);
        endStayInput = (EditText) findViewById(R.id.edt_arc_verification_endstay);
        serialInput = (EditText) findViewById(R.id.edt_arc_verification_serial);
        arcNoContainer = (LinearLayout) findViewById(R.id.ll_arc_verification_arcno);
        approveContainer = (LinearLayout) findViewById(R.id.ll_arc_verification_approve);
        endStayContainer = (LinearLayout) findViewById(R.id.ll_arc_verification_endstay);
        serialContainer = (LinearLayout) findViewById(R.id.ll_arc_verification_serial);
        sendButton = (Button) findViewById(R.id.btn_arc_verification_send);
        frontPhotoView = (ImageView) findViewById(R.id.iv_arc_verification_photo_front);
        backPhotoView = (ImageView) findViewById(R.id.iv_arc_verification_photo_back);
        personPhotoView = (ImageView) findViewById(R.id.iv_arc_verification_photo_person);
        takeFrontView = (ImageView) findViewById(R.id.iv_arc_verification_take_front);
        takeBackView = (ImageView) findViewById(R.id.iv_arc_verification_take_back);
        takePersonView = (ImageView) findViewById(R.id.iv_arc_verification_take_person);
        webView = (WebView) findViewById(R.id.wv_arc_verification_web);
        codeWebView = (WebView) findViewById(R.id.wv_arc_verification_code);
        webCodeInput = (EditText) findViewById(R.id.edt_arc_verification_code);
        codeAreaLayout = (LinearLayout) findViewById(R.id.ll_arc_verification_code_area);
        autoScanLayout = (LinearLayout) findViewById(R.id.ll_arc_verification_auto_scan);

        //字數限制
        arcNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});
        // Number and serial take at most 10 characters and the code 5; AllCaps uppercases letters
        // as they are entered, so ab12 becomes AB12.
        serialInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});
        webCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5), new InputFilter.AllCaps()});

        // The code area is shown only in WEB mode on KitKat and later; in WEB mode on older
        // devices its visibility is left as inflated.
        switch (getStoredValue("verificationARC")) {
            case "WEB":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    codeAreaLayout.setVisibility(View.VISIBLE);
                }
                break;
            default:
                codeAreaLayout.setVisibility(View.GONE);
                break;
        }

        // Tapping the issue-date field opens a picker rather than typing into it.
        approveInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] setValue;
                String[] splitValue;
                issueDatePicker = new BirthdayPickerDialog(currentActivity);

                // Existing text is split on slashes and parsed as year, month and day to preset
                // the picker, the shape the finish listener and the auto-scan write.
                if (!approveInput.getText().toString().equals("")) {
                    splitValue = approveInput.getText().toString().split("/");
                    setValue = new int[]{Integer.parseInt(splitValue[0]), Integer.parseInt(splitValue[1]), Integer.parseInt(splitValue[2])};
                    issueDatePicker.setDate(setValue);
                }
                issueDatePicker.setTitleText(getResources().getString(R.string.date_picker_arc_approve))
                        .setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] datePart = issueDatePicker.getDate();
                                String yearVal = String.valueOf(datePart[0]);
                                // Month and day are zero-padded: month 3 becomes 03 while day 12
                                // stays 12, so the text reads year/03/12.
                                String monthVal = datePart[1] > 9 ? String.valueOf(datePart[1]) : "0" + String.valueOf(datePart[1]);
                                String dayVal = datePart[2] > 9 ? String.valueOf(datePart[2]) : "0" + String.valueOf(datePart[2]);
                                String selectedDate = yearVal + "/" + monthVal + "/" + dayVal;

                                // setText also fires the text watcher, which syncs the form and
                                // clears uploadRequired; the underline update follows.
                                approveInput.setText(selectedDate);
                                //更新底線狀態
                                updateFieldUnderlines();
                                issueDatePicker.dismiss();
                            }
                        }).show();
            }
        });
        // Same picker flow for the expiry field, using the date picker class instead of the
        // birthday one.
        endStayInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] setValue;
                String[] splitValue;
                expiryDatePicker = new DatePickerDialog(currentActivity);

                if (!endStayInput.getText().toString().equals("")) {
                    splitValue = endStayInput.getText().toString().split("/");
                    setValue = new int[]{Integer.parseInt(splitValue[0]), Integer.parseInt(splitValue[1]), Integer.parseInt(splitValue[2])};
                    expiryDatePicker.setDate(setValue);
                }
                expiryDatePicker.setTitleText(getResources().getString(R.string.date_picker_arc_expired))
                        .setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] datePart = expiryDatePicker.getDate();
                                String yearVal = String.valueOf(datePart[0]);
                                String monthVal = datePart[1] > 9 ? String.valueOf(datePart[1]) : "0" + String.valueOf(datePart[1]);
                                String dayVal = datePart[2] > 9 ? String.valueOf(datePart[2]) : "0" + String.valueOf(datePart[2]);
                                // Built the same way as the issue date: year, slash, padded month,
                                // slash, padded day.
                                String selectedDate = yearVal + "/" + monthVal + "/" + dayVal;

                                endStayInput.setText(selectedDate);
                                //更新底線狀態
                                updateFieldUnderlines();
                                expiryDatePicker.dismiss();
                            }
                        }).show();
            }
        });

        // One watcher on all five inputs; after any edit it syncs both models and clears
        // uploadRequired, because an earlier match no longer covers the new values.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                syncFormAndButton(true);
            }
        };
        arcNoInput.addTextChangedListener(textWatcher);
        approveInput.addTextChangedListener(textWatcher);
        endStayInput.addTextChangedListener(textWatcher);
        serialInput.addTextChangedListener(textWatcher);
        webCodeInput.addTextChangedListener(textWatcher);

        // On Android N and later the code hint and the send label are set again from resources
        // after the locale call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LanguageUtil.wrapContextWithLocale(
                    getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
            webCodeInput.setHint(getResources().getString(R.string.arc_verification_web_code));
            sendButton.setText(getResources().getString(R.string.tools_send));
        }
    }

    // Reset state/variables
    protected void resetState() {
        // Runs before bindViews; it sets currentActivity, which the later handlers use as the
        // Context.
        permissionChecker = new PermissionChecker(this);

        //DATA
        currentActivity = this;
        // The two extras decide whether the number can be edited and whether MainAty is reopened
        // when this screen is destroyed.
        arcLocked = getIntent().getBooleanExtra("DATA_LOCK_ARC", false);
        mainAlive = getIntent().getBooleanExtra("IS_MAIN_ALIVE", false);
        // Read once here; initWebViews writes it into the number input.
        arcNumber = getStoredValue("ARC");
        arcFormData = new IssueTransferRequest2(currentActivity);
        uploadData = new ArcInfoRequest(currentActivity);
        // A new photo holder on each create replaces any bitmaps left in the static field.
        capturedPhotos = new PhotoBitmaps(currentActivity);
    }

    // Initialize default values and WebView settings
    protected void initWebViews() {
        // The setText below fires the watcher attached in bindViews; the flag keeps that first
        // sync from painting red underlines on fields the user has not touched.
        skipNextUpdate = true;
        arcNoInput.setText(arcNumber);
        // A locked number can be neither edited nor focused.
        arcNoInput.setEnabled(!arcLocked);
        arcNoInput.setFocusable(!arcLocked);
        arcNoInput.setFocusableInTouchMode(!arcLocked);

        switch (getStoredValue("verificationARC")) {
            case "WEB":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Progress stays on screen until the first onPageFinished dismisses it.
                    showProgress(currentActivity);

                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.getSettings().setUseWideViewPort(false);
                    // LOAD_NO_CACHE sends each load to the network.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);   //不使用快取
                    webView.setWebViewClient(new ArcWebViewClient());
                    // HTMLOUT is the name the result script in onPageFinished calls processHTML
                    // through; only webView gets this bridge.
                    webView.addJavascriptInterface(new HtmlResultBridge(), "HTMLOUT");
                    // Only webView loads here; codeWebView is loaded when this first page
                    // finishes.
                    webView.loadUrl(getStoredValue("verificationUrl"));

                    codeWebView.getSettings().setDefaultTextEncodingName("UTF-8");
                    codeWebView.getSettings().setJavaScriptEnabled(true);
                    codeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    codeWebView.getSettings().setLoadWithOverviewMode(true);
                    codeWebView.getSettings().setUseWideViewPort(false);
                    codeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // The transparent background set first is replaced by white on the next line.
                    codeWebView.setBackgroundColor(0);
                    // Both views share the client class, so either view's first finished load
                    // clears initialLoadPending.
                    codeWebView.setWebViewClient(new ArcWebViewClient());
                    codeWebView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                break;
            default:
                break;
        }
        // Auto-scan is offered only above Lollipop, that is from API 22 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            autoScanLayout.setVisibility(View.VISIBLE);
        } else {
            autoScanLayout.setVisibility(View.GONE);
        }
    }

    // Show confirmation dialog before leaving
    public void showLeaveConfirm() {
        // OK dismisses, opens MainAty when its static field records no instance, then finishes
        // this screen; the cancel button keeps the user here.
        confirmDialog = new ConfirmDialog(currentActivity);
        confirmDialog
                .setTitleText(getResources().getString(R.string.alert_confirm_leave))
                .setContentText(getResources().getString(R.string.alert_confirm_data_uncompleted))
                .setDismissible(false)
                .setOkButton(getResources().getString(R.string.alert_confirm_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        if (MainAty.currentActivity == null) {
                            Intent intent = new Intent();
                            intent.setClass(currentActivity, MainAty.class);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                        }
                        finish();
                    }
                })
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

        // Runs for every result, cancelled ones included, before the result is applied; most cases
        // sync again after writing their values.
        syncFormAndButton(false);
        if (arcFormData.validateFields() == 0) {
            sendButton.setBackgroundResource(R.drawable.background_button_send_red);
        } else {
            sendButton.setBackgroundResource(R.drawable.background_button_send_gray);
        }
        // Drops focus from the two typed inputs after returning from another screen.
        arcNoInput.clearFocus();
        serialInput.clearFocus();

        // Request 999 with result code 1 closes this screen as well.
        if (requestCode == 999 && resultCode == 1) {
            finish();
        } else if (resultCode == RESULT_OK) {
            Intent intent;
            intent = new Intent();

            // Request codes: 211 number scan, 212 serial scan, 213 to 215 front, back and personal
            // images given as a data Uri, 216 camera, 220 auto-scan, 320 personal-photo choice.
            switch (requestCode) {
                case 211:
                    // ARC number scan complete, set result in EditText.
                    arcNoInput.setText(result.getExtras().getString("strResult"));
                    syncFormAndButton(false);
                    break;
                case 212:
                    // Serial number scan complete, set result in EditText.
                    serialInput.setText(result.getExtras().getString("strResult"));
                    syncFormAndButton(false);
                    break;
                case 213:
                    try {
                        // With a file path the image is decoded scaled against 800 and rotated by
                        // its EXIF angle, so a 90-degree value swaps width and height; without a
                        // path it is loaded from the Uri scaled against 800 by 800.
                        Uri dataUri = result.getData();
                        Bitmap originalBitmap = null;
                        String filePath = FilePathUtils.getRealPath(currentActivity, result.getData());

                        //如果可以拿到檔案路徑，就取檔案低畫質版
                        //如果拿不到，拿到的就一樣只有低畫質版
                        if (filePath != null) {
                            //拿的到路徑
                            File tempFile = new File(filePath);
                            if (tempFile.exists()) {
                                originalBitmap = AppUtils.decodeFileScaled(tempFile, 800);
                            }
                            Matrix matrix = new Matrix();
                            float degrees = AppUtils.getExifRotation(filePath);
                            matrix.setRotate(degrees);
                            // createBitmap with the rotation matrix and filtering on returns the
                            // rotated copy that is used from here on.
                            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                        } else {
                            //拿不到路徑，只能從Content拿到質低垃圾版本的
                            originalBitmap = AppUtils.loadScaledBitmap(currentActivity, dataUri, 800, 800);
                        }
                        // The base64 copy feeds arcFormData and the JPEG file feeds
                        // uploadVerifyArc; both come from the same bitmap.
                        arcFormData.setResudePhoto(AppUtils.bitmapToBase64(originalBitmap));
                        frontPhotoView.setImageBitmap(originalBitmap);

                        // The gray camera icon marks a photo taken or picked by hand, as opposed
                        // to the yellow one used for auto-filled photos.
                        takeFrontView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_gray));
                        BitmapUtils.saveAsJpeg(originalBitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT")));
                        syncFormAndButton(false);
                    } catch (Exception ex) {
                        // A failure is only printed; the user sees nothing and the earlier photo
                        // may stay in place.
                        ex.printStackTrace();
                    }
                    break;
                case 214:
                    try {
                        Uri dataUri = result.getData();
                        Bitmap originalBitmap = null;
                        String filePath = FilePathUtils.getRealPath(currentActivity, result.getData());

                        //如果可以拿到檔案路徑，就取檔案低畫質版
                        //如果拿不到，拿到的就一樣只有低畫質版
                        if (filePath != null) {
                            //拿的到路徑
                            File tempFile = new File(filePath);
                            if (tempFile.exists()) {
                                originalBitmap = AppUtils.decodeFileScaled(tempFile, 800);
                            }
                            Matrix matrix = new Matrix();
                            float degrees = AppUtils.getExifRotation(filePath);
                            matrix.setRotate(degrees);
                            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                        } else {
                            originalBitmap = AppUtils.loadScaledBitmap(currentActivity, dataUri, 800, 800);
                        }
                        // Back image: same decoding as the front, stored as the back photo and
                        // saved to the back temp file.
                        arcFormData.setResudePhotoBack(AppUtils.bitmapToBase64(originalBitmap));
                        backPhotoView.setImageBitmap(originalBitmap);


                        takeBackView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_gray));
                        BitmapUtils.saveAsJpeg(originalBitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK")));
                        syncFormAndButton(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 215: {
                    try {
                        Uri dataUri = result.getData();
                        Bitmap originalBitmap = null;
                        String filePath = FilePathUtils.getRealPath(currentActivity, result.getData());
                        //如果可以拿到檔案路徑，就取檔案低畫質版
                        //如果拿不到，拿到的就一樣只有低畫質版
                        if (filePath != null) {
                            //拿的到路徑
                            File tempFile = new File(filePath);
                            if (tempFile.exists()) {
                                originalBitmap = AppUtils.decodeFileScaled(tempFile, 800);
                            }
                            Matrix matrix = new Matrix();
                            float degrees = AppUtils.getExifRotation(filePath);
                            matrix.setRotate(degrees);
                            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
                        } else {
                            originalBitmap = AppUtils.loadScaledBitmap(currentActivity, dataUri, 800, 800);
                        }
                        // Personal image: same decoding, stored as the form's personal photo and
                        // saved to the person temp file.
                        arcFormData.setPhoto(AppUtils.bitmapToBase64(originalBitmap));
                        personPhotoView.setImageBitmap(originalBitmap);

                        takePersonView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_gray));
                        File srcFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                        BitmapUtils.saveAsJpeg(originalBitmap, Uri.fromFile(srcFile));
                        syncFormAndButton(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                case 216: {
                    // Camera results are dispatched on their CameraType extra. The bitmaps come
                    // from the static capturedPhotos (front the thumbnail, back the preview, person
                    // the original), filled here from the confirmed photo's PHOTO_FILE when the
                    // camera returns one.
                    String captureKey = result.getExtras().getString("CameraType");
                    // When PHOTO_FILE is present, one decoded bitmap fills all three slots, so
                    // whichever slot is read below holds that image.
                    if (result.hasExtra("PHOTO_FILE")) {
                        Bitmap taken = BitmapUtils.decodeFile((File) result.getSerializableExtra("PHOTO_FILE"));
                        capturedPhotos.setThumbnail(taken);
                        capturedPhotos.setPreview(taken);
                        capturedPhotos.setOriginal(taken);
                    }
                    switch (captureKey) {
                        case "PHOTO_TYPE_FRONT":
                            frontPhotoView.setImageBitmap(capturedPhotos.getThumbnail());
                            takeFrontView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_gray));
                            arcFormData.setResudePhoto(AppUtils.bitmapToBase64(capturedPhotos.getThumbnail()));
                            File frontFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                            Logger.logDebug("OOOOMMMM PHOTO_TYPE_FRONT Bitmap Size:" + BitmapUtils.getSizeText(capturedPhotos.getThumbnail()));
                            // Quality is 50 when getSizeInKb reports more than 1048576 and 90
                            // otherwise; the back and person cases use the same rule.
                            int frontQuality = (BitmapUtils.getSizeInKb(capturedPhotos.getThumbnail()) > 1048576F) ? 50 : 90;
                            ImageFileUtil.saveBitmapWithQuality(capturedPhotos.getThumbnail(), Uri.fromFile(frontFile), frontQuality);
                            // Synced after the file is written, so the button state includes the
                            // new photo.
                            syncFormAndButton(false);
                            Logger.logDebug("OOOOMMMM PHOTO_TYPE_FRONT Size:" + ImageFileUtil.formatFileSize(frontFile));
                            break;
                        case "PHOTO_TYPE_BACK":
                            backPhotoView.setImageBitmap(capturedPhotos.getPreview());
                            takeBackView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_gray));
                            arcFormData.setResudePhotoBack(AppUtils.bitmapToBase64(capturedPhotos.getPreview()));
                            File backFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                            Logger.logDebug("OOOOMMMM PHOTO_TYPE_BACK Bitmap Size:" + BitmapUtils.getSizeText(capturedPhotos.getPreview()));
                            int backQuality = (BitmapUtils.getSizeInKb(capturedPhotos.getPreview()) > 1048576F) ? 50 : 90;
                            ImageFileUtil.saveBitmapWithQuality(capturedPhotos.getPreview(), Uri.fromFile(backFile), backQuality);
                            syncFormAndButton(false);
                            Logger.logDebug("OOOOMMMM PHOTO_TYPE_BACK Size:" + ImageFileUtil.formatFileSize(backFile));
                            break;
                        case "PHOTO_TYPE_PERSON":
                            personPhotoView.setImageBitmap(capturedPhotos.getOriginal());
                            takePersonView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_gray));
                            arcFormData.setPhoto(AppUtils.bitmapToBase64(capturedPhotos.getOriginal()));
                            File personFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");
                            Logger.logDebug("OOOOMMMM PHOTO_TYPE_PERSON Bitmap Size:" + BitmapUtils.getSizeText(capturedPhotos.getOriginal()));
                            int quality = (BitmapUtils.getSizeInKb(capturedPhotos.getOriginal()) > 1048576F) ? 50 : 90;
                            ImageFileUtil.saveBitmapWithQuality(capturedPhotos.getOriginal(), Uri.fromFile(personFile), quality);
                            syncFormAndButton(false);
                            Logger.logDebug("OOOOMMMM PHOTO_TYPE_PERSON Size:" + ImageFileUtil.formatFileSize(personFile));
                            break;
                    }
                    break;
                }
                case 220:
                    // With the number locked, a scan of another card is refused and nothing from
                    // it is applied.
                    if (arcLocked && !arcNumber.equals(result.getStringExtra("arc"))) {
                        showNotice(currentActivity, this.getString(R.string.arc_auto_scan_unchangeable));
                        return;
                    } else {
                        // Each setText fires the watcher, so uploadRequired is cleared before the
                        // silent check below starts.
                        arcNoInput.setText(result.getStringExtra("arc"));
                        serialInput.setText(result.getStringExtra("serial"));
                        approveInput.setText(result.getStringExtra("dateOfIssue"));
                        endStayInput.setText(result.getStringExtra("dateOfExpiry"));
                        File file = null;
                        // Front and back are read from their temp files in separate try blocks, so
                        // a failure on one still lets the other load.
                        try {
                            file = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                            Bitmap b = null;
                            if (file != null) {
                                b = BitmapUtils.decodeFile(file);
                                arcFormData.setResudePhoto(AppUtils.bitmapToBase64(b));
                                frontPhotoView.setImageBitmap(b);
                                // The yellow camera icon marks a photo filled in from the
                                // auto-scan files.
                                takeFrontView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_yellow));
                                Logger.logDebug("OOOOMMMM PHOTO_TYPE_FRONT Size:" + ImageFileUtil.formatFileSize(file));
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                        }
                        try {
                            file = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                            Bitmap b = null;
                            if (file != null) {
                                b = BitmapUtils.decodeFile(file);
                                arcFormData.setResudePhotoBack(AppUtils.bitmapToBase64(b));
                                backPhotoView.setImageBitmap(b);
                                takeBackView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_yellow));
                                Logger.logDebug("OOOOMMMM PHOTO_TYPE_BACK Size:" + ImageFileUtil.formatFileSize(file));
                            }
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                        }
                        syncFormAndButton(false);
                        // Silent check: a match lets the next send go straight to uploadVerifyArc
                        // without another check.
                        backendVerifyArc(true);
                    }
                    break;
                case 320:
                    try {
                        // useTakePhoto defaults to true, so a result without it opens the camera.
                        boolean useCamera = result.getBooleanExtra("useTakePhoto", true);
                        if (useCamera) {
                            //Use Custom Camera for Camera
                            Bundle setBundle = new Bundle();
                            setBundle.putString("CameraType", "PHOTO_TYPE_PERSON");
                            setBundle.putString("CameraFrom", "ARC_VERIFICATION");
                            intent.putExtras(setBundle);
                            intent.setClass(currentActivity, CameraTakeAty.class);
                            // Chained to request 216, so the camera result fills the personal
                            // photo slot.
                            startActivityForResult(intent, 216);
                            overridePendingTransition(R.anim.dialog_fadein, R.anim.no_amin);
                        } else {
                            //Use FaceImage for Camera
                            Bitmap b = MediaStore.Images.Media.getBitmap(
                                    currentActivity.getContentResolver(),
                                    Uri.parse("file://" + result.getParcelableExtra("faceImage")));
                            arcFormData.setPhoto(AppUtils.bitmapToBase64(b));
                            personPhotoView.setImageBitmap(b);
                            takePersonView.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_camera_yellow));
                            BitmapUtils.saveAsJpeg(b, Uri.fromFile(ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON")));
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                    break;
            }
        }
    }


    /**
     * Back never finishes directly; it asks through the leave dialog first.
     */
    @Override
    public void onBackPressed() {
        // Show dialog to confirm exit if back is pressed
        showLeaveConfirm();
    }

    /**
     * Handler for the layout's clickable views, chosen by view id; the intent and bundle are
     * filled only by branches that start another screen.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        int vId = view.getId();

        switch (vId) {
            case R.id.iv_arc_verififcation_close:
                showLeaveConfirm();
                break;
            case R.id.iv_arc_verification_photo_person:
            case R.id.iv_arc_verification_take_person:
                openCamera("PHOTO_TYPE_PERSON");
                break;
            case R.id.iv_arc_verification_photo_front:
            case R.id.iv_arc_verification_take_front:
                openCamera("PHOTO_TYPE_FRONT");
                break;
            case R.id.iv_arc_verification_photo_back:
            case R.id.iv_arc_verification_take_back:
                openCamera("PHOTO_TYPE_BACK");
                break;
            case R.id.ll_arc_verification_approve_help:
            case R.id.ll_arc_verification_endstay_help:
                // ShowFront is true for the two date helps and false for the serial help.
                bundle.putBoolean("ShowFront", true);
                intent.setClass(currentActivity, HelpARCInfoAty.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.tv_arc_verification_serial_help:
                bundle.putBoolean("ShowFront", false);
                intent.setClass(currentActivity, HelpARCInfoAty.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.btn_arc_verification_send:
                // Sync form data and update button state
                syncFormAndButton(false);
                AppUtils.doNothing();
                // A nonzero result is a string resource id: it picks the field to scroll to and
                // the message shown.
                if (arcFormData.validateFields() != 0) {
                    scrollToErrorField(arcFormData.validateFields());
                    showAlert(currentActivity,
                            getResources().getString(R.string.regist_step3_data_uncompleted),
                            getString(arcFormData.validateFields()));
                } else {
                    Logger.logDebug("RemitARCVerificationAty - TYPE:" + getStoredValue("verificationARC"));
                    // verificationARC picks the path: APP server photo check, WEB in-page check,
                    // ORIGINAL direct submit, any other value the backend check followed by the
                    // upload.
                    switch (getStoredValue("verificationARC")) {
                        case "APP":
                            verifyWithServer();
                            break;
                        case "WEB":
                            verifyInWebView();
                            break;
                        case "ORIGINAL":
                            submitArcVerification();
                            break;
                        default:
                            Logger.logDebug("RemitARCVerificationAty - TYPE Default");
                            // A match still standing from an earlier check, such as the silent one
                            // after auto-scan, goes straight to the upload.
                            if (uploadRequired) {
                                uploadVerifyArc();
                            } else {
                                backendVerifyArc(false);
                            }
                            break;
                    }
                }
                break;
            case R.id.tv_arc_verification_take_person_sample:
                photoSampleDialog = new PersonalSampleDialog(currentActivity);
                photoSampleDialog.setDismissible(false).show();
                break;
            case R.id.iv_arc_verification_arcno_scan:
                // Scanning the number is ignored while the number is locked.
                if (!arcLocked) {
                    bundle.putString("CameraType", "ARC_ARCNO");
                    intent.setClass(currentActivity, CameraScanAty.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 211);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                }
                break;
            case R.id.iv_arc_verification_serial_scan:
                bundle.putString("CameraType", "ARC_SERIAL");
                intent.setClass(currentActivity, CameraScanAty.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 212);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.ll_arc_verification_auto_scan:
                intent.setClass(currentActivity, ArcScanActivity.class);
                // Auto-scan returns under request 220 with arc, serial and both dates as extras.
                intent.putExtra("isFromAccountChange", false);
                startActivityForResult(intent, 220);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load layout
        setContentView(R.layout.activity_arc_verification);
        // resetState sets currentActivity and the form models that the listeners and initWebViews
        // use, and bindViews must attach the watcher before initWebViews writes the stored number.
        resetState();
        bindViews(savedInstanceState);
        initWebViews();
    }

    @Override
    public void onDestroy() {
        // Read temp files
        File PersonPhotoFile;
        File FrontPhotoFile;
        File BackPhotoFile;

        try {
            // A recreate, such as on rotation, is not finishing, so the photos survive it.
            if (isFinishing()) {
                FrontPhotoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_FRONT");
                BackPhotoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_BACK");
                PersonPhotoFile = ImageFileUtil.getPhotoFileByType(currentActivity, "PHOTO_TYPE_PERSON");

                // Delete files after page closed, not when it is only recreated
                BitmapUtils.deleteFile(FrontPhotoFile);
                BitmapUtils.deleteFile(BackPhotoFile);
                BitmapUtils.deleteFile(PersonPhotoFile);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        // With IS_MAIN_ALIVE set and no MainAty recorded, the main screen is started as this one
        // goes away.
        if (mainAlive && MainAty.currentActivity == null) {
            Intent intent = new Intent();
            intent.setClass(currentActivity, MainAty.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the permission prompt with a permission still
        // denied asks again.
        if (permissionChecker.hasDeniedPermission(AppConstants.PERMISSION)) {
            PermissionUtil.requestPermissions(this, AppConstants.PERMISSION);
        }
    }

    /**
     * Exposed to the verification page as HTMLOUT; processHTML receives the result label's text
     * and the result image's src.
     */
    private class HtmlResultBridge {
        @JavascriptInterface
        public void processHTML(String html1, String html2) {
            resultText = html1;
            resultImageSrc = html2;
            Logger.logInfo(resultText);
            // The result label text is compared with fixed strings exactly as the page shows them.
            // Any other text, including an empty or changed label, falls into the default branch
            // and is reported as a data error.
            // The page calls in on the WebView's own thread; the screen is changed on the main one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (resultText) {
                        case "資料相符":
                            // The first 23 characters of the src are dropped and the rest decoded
                            // as base64; the bitmap is re-encoded as base64 for the real photo
                            // before the submit.
                            int splitPoint = resultImageSrc.length();
                            resultImageSrc = resultImageSrc.substring(23, splitPoint);
                            arcFormData.setRealPhoto(AppUtils.bitmapToBase64(AppUtils.decodeBase64Bitmap(resultImageSrc)));
                            submitArcVerification();
                            break;
                        case "驗證碼錯誤":
                            // After the second label, which reports a code error, the code view is
                            // reloaded and the user is told to enter the code again.
                            codeWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    codeWebView.reload();
                                }
                            });
                            // Progress shown by verifyInWebView is dismissed on the two failing
                            // branches.
                            dismissProgress();
                            showNotice(currentActivity, getResources().getString(R.string.arc_verification_web_code_error));
                            break;
                        default:
                            codeWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    codeWebView.reload();
                                }
                            });
                            dismissProgress();
                            showNotice(currentActivity, getResources().getString(R.string.arc_verification_data_error));
                            break;
                    }
                }
            });
        }
    }

    //<editor-fold defaultstate="collapsed" desc="WebViewClient">
    public class ArcWebViewClient extends WebViewClient {
        // 在開始加载网页时会回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both WebViews use this client; page starts are only logged.
            Logger.logError("-MyWebViewClient->onPageStarted()--");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logError("-MyWebViewClient->onPageFinished()--");
            // Runs once, on the first finished page in either view.
            if (initialLoadPending) {
                dismissProgress();
                // The code page is loaded only after the verification page has finished, so the
                // two loads happen one after the other.
                codeWebView.loadUrl(validateCodeUrl);
                initialLoadPending = false;
            }
            if (autoFillPending) {
                // The script runs in the view that just finished and passes lblResult's innerText
                // and Image1's src to the bridge.
                view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('lblResult').innerText,document.getElementById('Image1').src);");
                autoFillPending = false;
            }
            // The body is repainted white after each finished load in either view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                codeWebView.evaluateJavascript(hideBackgroundScript, null);
            }
            super.onPageFinished(view, url);
        }

        /**
         * 指示当前的 WebView 在加载网页时发生了错误时会调用
         *
         * @param view          接受此回调的WebView实例
         * @param errorCode     发生错误的错误代码
         * @param description   描述错误的本地化消息
         * @param failingUrl    加载失败的网页的URL
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // On API 23 and above the request-based overload handles main-frame failures.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logError("-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
            // 當網页加載失敗時，加載一個 "404"網页来代替，當然，这个错误网页需要自己編寫
            view.loadData(errorPageHtml, "text/html", "UTF-8");
            // Codes 004 and 005 tell the two error overloads apart in the notice.
            showNoticeWithOptions(currentActivity, getResources().getString(R.string.tools_internet) + ":004", true, false);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Subresource failures, such as an image, are ignored; only a main-frame failure
            // replaces the page.
            if (request.isForMainFrame()) {
                // Load error page on network error
                view.loadData(errorPageHtml, "text/html", "UTF-8");
                showNoticeWithOptions(currentActivity, getResources().getString(R.string.tools_internet) + ":005", true, false);
            }
        }

        // WebView 开始重新加载网页或者加载另一个网页时，将回调此方法
        // Load the new URL in this WebView instead of an external browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
            Logger.logError("-MyWebViewClient->shouldOverrideUrlLoading()--");
            view.loadUrl(newUrl);
            return true;
        }

    }
    //</editor-fold>

}
