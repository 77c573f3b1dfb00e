/*
 * Collects a resident card's number, issue date, expiry date and serial, plus front, back,
 * passport and person photos, for the second step of a transfer flow, then checks and uploads
 * them. Fields come from typing, date pickers, scan screens or an automatic card scan. Photos
 * arrive in onActivityResult, which saves each to a per-type file and as base64 into arcDataStore.
 * Each text change and each handled result runs showPolicyDialog, which copies the four fields
 * into arcDataStore and clears or keeps retryAllowed. Send validates through arcDataStore, then
 * runs submitArcData (which calls uploadPhotos on acceptance) or goes straight to uploadPhotos
 * when retryAllowed is set. In WEB verification mode, two WebViews and a JavaScript bridge feed a
 * page result into verifyArcCode.
 */
package com.quadanix.eui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.DatePickerDialog;
import com.quadanix.eui.dialog.PersonalSampleDialog;
import com.quadanix.eui.request.CameraHelper;
import com.quadanix.eui.request.DefaultValueHolder;
import com.quadanix.eui.request.DeviceInfo;
import com.quadanix.eui.request.IssueTransferRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.util.UriUtils;
import com.quadanix.eui.callback.Callback2;
import com.quadanix.eui.callback.CallbackHolder;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.ui.arcscan.ArcScanActivity;

import java.io.File;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Lifecycle runs onCreate, then resetState, initViews and setupWebViews. After that, state passes
 * between the text watcher, onActivityResult, onClick and the network callbacks through three
 * things: the arcDataStore snapshot, the retryAllowed flag and the saved per-type photo files.
 */
public class IssueTransferStep2DataAty extends BaseScreenActivity {

    // Current instance, also used to finish it from outside
    public static Activity activity;
    /**
     * Recreated in resetState on each onCreate. For request 209, the result handler reads its
     * scaled bitmap when the returned intent carries no PHOTO_FILE extra.
     */
    public static CameraHelper cameraHelper;

    // UI components
    private ScrollView scrollView;
    /**
     * Card number input, limited to 10 characters and forced to upper case in initViews;
     * showPolicyDialog copies its text into arcDataStore as resudeNum.
     */
    private EditText arcNoInput;
    /**
     * Issue date input, filled by the birthday-style picker in year/MM/DD form and copied into
     * arcDataStore as arcIssueDate.
     */
    private EditText approveDateInput;
    /**
     * Expiry date input, filled by DatePickerDialog in the same year/MM/DD form and copied into
     * arcDataStore as arcExpireDate.
     */
    private EditText endStayDateInput;
    /**
     * Serial input, limited to 10 upper-case characters and copied into arcDataStore as
     * arcSequenceNum.
     */
    private EditText serialInput;
    /**
     * Code input, limited to 5 upper-case characters; it shares fieldTextWatcher, so typing here
     * also runs showPolicyDialog(true).
     */
    private EditText codeInput;
    /**
     * These four layouts carry the underline that updateFieldBackgrounds swaps between red for an
     * empty field and gray for a filled one.
     */
    private LinearLayout arcNoLayout;
    private LinearLayout approveLayout;
    private LinearLayout endStayLayout;
    private LinearLayout serialLayout;
    /**
     * In WEB mode on API 19+, loads the stored verificationUrl with JavaScript on and the HTMLOUT
     * bridge attached.
     */
    private WebView verificationWebView;
    /**
     * Loads validateCodeUrl once after the first page finishes, and is reloaded after each failed
     * check in WEB mode.
     */
    private WebView codeWebView;
    /**
     * Shown only in WEB mode on API 19+ and hidden when the mode is not WEB.
     */
    private LinearLayout codeArea;
    /**
     * Visible only above API 21; a tap opens ArcScanActivity under request 220.
     */
    private LinearLayout autoScanLayout;
    private Button sendButton;
    /**
     * Preview images set from each returned photo. The front, back and person views also serve as
     * scroll targets in scrollToField.
     */
    private ImageView arcFrontImage;
    private ImageView arcBackImage;
    private ImageView passportImage;
    private ImageView personImage;
    /**
     * These small icons are swapped to the yellow camera drawable when a photo is filled from the
     * album, the auto scan or the face result.
     */
    private ImageView arcTakeFrontImage;
    private ImageView arcTakeBackImage;
    private ImageView takePassportImage;
    private ImageView takePersonImage;
    private LinearLayout arcNoOldArea;
    private EditText arcNoOldInput;

    // Result text and image source read from the verification page
    private String verificationResult;
    /**
     * The match path in HtmlResultBridge drops the first 23 characters of this string, decodes the
     * rest as base64 and keeps the result as the real photo.
     */
    private String verificationImage;

    // Validation and helpers
    private TextWatcher fieldTextWatcher;
    /**
     * Handed callbackHandler in onPause and reset in onDestroy, in each case only when non-null.
     */
    private CallbackHolder task;
    private PermissionChecker permissionChecker;
    /**
     * Used for the data-error notice and the missing-signature notice; each use builds a new
     * dialog into this field.
     */
    private CompleteDialog noticeDialog;
    private ConfirmDialog2 leaveConfirmDialog;
    /**
     * The picker fields are rebuilt on every tap and kept so that the finish listeners can read
     * the open instance's date and dismiss it.
     */
    private DatePickerDialog expiryDatePicker;
    private BirthdayPickerDialog issueDatePicker;
    private PersonalSampleDialog personSampleDialog;
    /**
     * Created lazily by showPolicyDialog, which setupWebViews calls during onCreate, so it exists
     * before any click or result. It holds the typed fields, the base64 photos and the validation
     * error id that Send checks.
     */
    private IssueTransferRequest arcDataStore;
    /**
     * Rebuilt on each submitArcData call; its default value is the URL the data check posts to.
     */
    private DefaultValueHolder apiRequest;
    /**
     * Created in setupWebViews. It supplies the device token, model, language and the resudeNumOld
     * value for uploadPhotos.
     */
    private DeviceInfo deviceInfo;

    /**
     * Both onReceivedError overloads load this markup in place of a page that failed.
     */
    private String errorPageHtml = "<html><body><h1>Page not find!</h1></body></html>";
    /**
     * Code image page; onPageFinished loads it into codeWebView while needsCodeLoad is still set.
     */
    private String validateCodeUrl = "https://icinfo.immigration.gov.tw/NIL_WEB/ValidateCode.ashx";
    /**
     * Run on codeWebView after every page finish on API 19+, painting its body white.
     */
    private String backgroundScript = "javascript:(function() {document.getElementsByTagName(\"body\")[0].style.background = \"#FFF\";})()";

    // State flags
    private boolean needsCodeLoad = true;
    /**
     * When set, the next finished page pushes its lblResult text and Image1 source into the
     * bridge, and the flag clears.
     */
    private boolean needsResultRead = false;
    /**
     * True only after the check server returned status 1 for exactly the four fields now in
     * arcDataStore; Send then skips submitArcData and uploads at once. Any edit, a status 0 reply
     * or a network failure clears it.
     */
    private boolean retryAllowed = false;
    /**
     * One-shot skip for updateFieldBackgrounds. It is set just before the first showPolicyDialog
     * so that empty fields are not underlined red when the screen opens.
     */
    private boolean suppressHighlight = false;

    /**
     * Anonymous Callback2 that overrides nothing; onPause hands it to task.
     */
    private Callback2 callbackHandler = new Callback2() {};

    /**
     * Maps a validation message id from arcDataStore to the view it concerns and smooth-scrolls to
     * that view's getBottom offset. Any id not listed, such as a passport error, leaves the scroll
     * where it is. For example, a missing serial scrolls to serialInput's bottom.
     */
    private void scrollToField(int errorResId) {
        int bottom;
        switch (errorResId) {
            case R.string.issue_transfer_step2_approve_null:
                bottom = approveDateInput.getBottom();
                break;
            case R.string.issue_transfer_step2_arcno_null:
                bottom = arcNoInput.getBottom();
                break;
            case R.string.issue_transfer_step2_back_null:
                bottom = arcBackImage.getBottom();
                break;
            case R.string.issue_transfer_step2_endstay_null:
                bottom = endStayDateInput.getBottom();
                break;
            case R.string.issue_transfer_step2_front_null:
                bottom = arcFrontImage.getBottom();
                break;
            case R.string.issue_transfer_step2_serial_null:
                bottom = serialInput.getBottom();
                break;
            case R.string.remit_arc_verification_person_null:
                bottom = personImage.getBottom();
                break;
            default:
                return;
        }
        scrollView.smoothScrollTo(0, bottom);
    }

    /**
     * Every photo type returns under request 209, and the result is sorted by the "CameraType"
     * extra sent back. All types use CameraTakeAty.
     */
    private void startCamera(String areaParam) {
        Intent intent = new Intent();
        Bundle bundle1 = new Bundle();
        // Only the person photo uses the live camera screen
        boolean param = !areaParam.equals("PHOTO_TYPE_PERSON");
        // CameraType comes back in the result extras and selects the preview, setter and file in
        // the request 209 branch of onActivityResult.
        bundle1.putString("CameraType", areaParam);
        bundle1.putString("CameraFrom", "ISSUE_TRANSFER");
        if (param) {
            intent.setClass(activity, CameraTakeAty.class);
            intent.putExtras(bundle1);
        } else {
            intent.putExtras(bundle1);
            intent.setClass(activity, CameraTakeAty.class);
        }
        // Request 209 is shared by all four photo types, so the returned CameraType is the only
        // thing that tells them apart.
        startActivityForResult(intent, 209);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    /**
     * Checks the four card fields with the server before any upload. With param true it runs
     * silently: no spinner, no dialogs and no upload on success, only an update of retryAllowed;
     * the automatic scan result uses this form. With param false it is the Send path, which shows
     * progress and goes on to uploadPhotos on status 1.
     */
    private void submitArcData(final boolean param) {
        if (!param) {
            showLoading(activity);
        }
        // Built fresh for each call; the URL it yields is the post target below.
        apiRequest = new DefaultValueHolder(activity);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("lang", arcDataStore.getLang())
                .addFormDataPart("resudeNum", arcDataStore.getResudeNum())
                .addFormDataPart("arcIssueDate", arcDataStore.getArcIssueDate())
                .addFormDataPart("arcExpireDate", arcDataStore.getArcExpireDate())
                .addFormDataPart("arcSequenceNum", arcDataStore.getArcSequenceNum())
                .addFormDataPart("isMigrate", "1")
                .build();
        // An edit while the check is on its way clears retryAllowed: its match is stale then.
        final String checkedFields = checkedArcFields();

        // The callback compares checkedFields, taken when the request was sent, with the fields as
        // they stand when the reply arrives.
        HttpApi.post(apiRequest.getDefaultValue(), requestBody, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.logDebug("response:" + response);
                try {
                    // A reply that is not JSON, or that has no status, throws here and lands in
                    // the catch below.
                    int status = new JSONObject(response).getInt("status");
                    // Status 1 accepts the data and enables retryAllowed if no field changed since
                    // it was sent. Status 0 rejects it and clears the flag. Any other status leaves
                    // retryAllowed unchanged.
                    if (status != 0) {
                        if (status == 1) {
                            // Example: the check is sent with serial AB12 and the user changes it
                            // to AB13 before the reply. The two texts differ, so retryAllowed
                            // stays false and the next Send checks again.
                            retryAllowed = checkedFields.equals(checkedArcFields());
                            if (!param) {
                                // Only the Send path continues to the upload; the silent pre-check
                                // stops after setting the flag.
                                uploadPhotos();
                            }
                        }
                    } else {
                        if (!param) {
                            dismissLoading();
                            noticeDialog = new CompleteDialog(activity);
                            noticeDialog.setTitleText(getString(R.string.tools_notice))
                                    .setContent(getString(R.string.arc_verification_data_error))
                                    .setButtonText(getString(R.string.tools_yes))
                                    .setDismissable(false)
                                    .show();
                        }
                        retryAllowed = false;
                    }
                } catch (Exception e) {
                    if (!param) {
                        dismissLoading();
                        showDataError(activity, "010");
                    }
                    Logger.logError(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                Logger.logDebug("Error");
                // Failure clears the flag even on the silent path, so a later Send checks again.
                retryAllowed = false;
                if (!param) {
                    dismissLoading();
                    showNetworkError(activity, e);
                }
            }
        });
    }

    /**
     * The four card fields that a check sends, as one text, so that a reply can tell whether they
     * changed while it was on its way.
     */
    private String checkedArcFields() {
        // Newline-joined, for example A123456789, 2020/01/02, 2030/01/01 and AB12345678 on four
        // lines. A change to any single field changes the whole text.
        return arcDataStore.getResudeNum() + "\n" + arcDataStore.getArcIssueDate() + "\n" + arcDataStore.getArcExpireDate() + "\n" + arcDataStore.getArcSequenceNum();
    }

    /**
     * Refreshes the field underlines, optionally clears retryAllowed, creates arcDataStore on first
     * use and copies the typed fields into it. Without the signed terms (step 1's signature file) it
     * then shows a non-dismissable notice whose OK opens step 1 and finishes this screen.
     */
    private void showPolicyDialog(boolean resetRetry) {
        // Red underlines mark empty fields here, unless the one-shot suppressHighlight skip is
        // pending.
        updateFieldBackgrounds();
        if (resetRetry) {
            retryAllowed = false;
        }
        if (arcDataStore == null) {
            arcDataStore = new IssueTransferRequest(activity);
        }
        arcDataStore.setResudeNum(arcNoInput.getText().toString());
        arcDataStore.setArcIssueDate(approveDateInput.getText().toString());
        arcDataStore.setArcExpireDate(endStayDateInput.getText().toString());
        arcDataStore.setArcSequenceNum(serialInput.getText().toString());
        if (ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN").exists()) {
            return;
        }
        noticeDialog = new CompleteDialog(activity);
        noticeDialog.setContent(getString(R.string.policy_signature_null))
                .setDismissable(false)
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(activity, IssueTransferStep1PolicyAty.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                        // Finishing here makes onDestroy delete the per-type photo files, since
                        // isFinishing is then true.
                        finish();
                    }
                })
                .setButtonText(getString(R.string.tools_ok))
                .show();
    }

    /**
     * Compares hosts case-insensitively against the stored verificationUrl, so hosts a.b and A.B
     * match. If the stored URL has no host the result is false, and every link from the
     * verification view then opens outside.
     */
    private boolean isVerificationHost(String url) {
        String expected = Uri.parse(getStoredValue("verificationUrl")).getHost();
        String host = Uri.parse(url).getHost();
        return expected != null && expected.equalsIgnoreCase(host);
    }

    /**
     * The static field is read once into a local, so the null check and the finish call use the
     * same reference.
     */
    public static void finishCurrent() {
        Activity current = activity;
        if (current != null) {
            current.finish();
        }
    }

    /**
     * Posts arcDataStore's own payload to its endpoint; the bridge calls this after the page
     * reports a match. Status 1 opens step 3 with the server's tempID and the card number. Status
     * 0 shows the server's alert title and text, and other statuses only close the spinner. In WEB
     * mode each failure branch reloads codeWebView so that the user gets a fresh code to type.
     */
    private void verifyArcCode() {
        showLoading(activity);
        HttpApi.post(arcDataStore.getEndpoint(), arcDataStore.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissLoading();
                try {
                    JSONObject result = new JSONObject(response);
                    int status = result.getInt("status");
                    if (status != 0) {
                        if (status == 1) {
                            // The data value is itself a JSON text inside the reply, hence the
                            // second parse.
                            JSONObject data = new JSONObject(result.getString("data"));
                            Intent intent = new Intent();
                            intent.putExtra("tempID", data.getString("tempID"));
                            intent.putExtra("ARC", arcDataStore.getResudeNum());
                            intent.setClass(activity, IssueTransferStep3AccountAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                        }
                    } else {
                        if (getStoredValue("verificationARC").equals("WEB")) {
                            codeWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    codeWebView.reload();
                                }
                            });
                        }
                        showAlert(activity, result.getString("alertTitle"), result.getString("alertMsg"));
                    }
                } catch (Exception e) {
                    if (getStoredValue("verificationARC").equals("WEB")) {
                        codeWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                codeWebView.reload();
                            }
                        });
                    }
                    Logger.logError(e.toString());
                    // Code 007 marks a reply that could not be parsed or lacked an expected field.
                    showDataError(activity, "007");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                if (getStoredValue("verificationARC").equals("WEB")) {
                    codeWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            codeWebView.reload();
                        }
                    });
                }
                dismissLoading();
                showNetworkError(activity, e);
            }
        }, 100);
    }

    /**
     * Swaps each of the four field layouts between a red underline (empty) and a gray one
     * (filled). The serial test is written inverted but gives the same mapping. A pending
     * suppressHighlight is consumed by skipping one whole pass.
     */
    private void updateFieldBackgrounds() {
        if (suppressHighlight) {
            suppressHighlight = false;
            return;
        }
        arcNoLayout.setBackgroundResource(arcNoInput.getText().length() == 0
                ? R.drawable.background_under_red_line : R.drawable.background_under_gray_line);
        approveLayout.setBackgroundResource(approveDateInput.getText().length() == 0
                ? R.drawable.background_under_red_line : R.drawable.background_under_gray_line);
        endStayLayout.setBackgroundResource(endStayDateInput.getText().length() == 0
                ? R.drawable.background_under_red_line : R.drawable.background_under_gray_line);
        serialLayout.setBackgroundResource(serialInput.getText().length() != 0
                ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
    }

    /**
     * Sends the card fields, device details and four image files (front, back, person and
     * signature) as one multipart form to arcDataStore's endpoint. The files are the JPEGs written
     * by onActivityResult and step 1, so a photo counts only once it is saved there. Status 1
     * opens step 3 with the tempID and card number, status 0 shows the server alert, and a parse
     * error shows code 009.
     */
    private void uploadPhotos() {
        showLoading(activity);
        File frontFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
        File backFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
        File personFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_PERSON");
        File signFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN");
        // Each part is labelled image/jpg and carries the file's content, not the base64 copies
        // kept in arcDataStore.
        RequestBody frontBody = RequestBody.create(MediaType.parse("image/jpg"), frontFile);
        RequestBody backBody = RequestBody.create(MediaType.parse("image/jpg"), backFile);
        RequestBody personBody = RequestBody.create(MediaType.parse("image/jpg"), personFile);
        RequestBody signBody = RequestBody.create(MediaType.parse("image/jpg"), signFile);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("deviceToken", deviceInfo.getDeviceToken())
                .addFormDataPart("phoneType", deviceInfo.getDeviceModel())
                .addFormDataPart("lang", deviceInfo.getLang())
                .addFormDataPart("resudeNum", arcDataStore.getResudeNum())
                .addFormDataPart("resudeNumOld", deviceInfo.getToken())
                .addFormDataPart("arcIssueDate", arcDataStore.getArcIssueDate())
                .addFormDataPart("arcExpireDate", arcDataStore.getArcExpireDate())
                .addFormDataPart("arcSequenceNum", arcDataStore.getArcSequenceNum())
                .addFormDataPart("resudePhoto", frontFile.getName(), frontBody)
                .addFormDataPart("signature", signFile.getName(), signBody)
                .addFormDataPart("resudePhotoBack", backFile.getName(), backBody)
                .addFormDataPart("photo", personFile.getName(), personBody)
                .build();

        HttpApi.post(arcDataStore.getEndpoint(), requestBody, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.logDebug("response:" + response);
                dismissLoading();
                try {
                    JSONObject result = new JSONObject(response);
                    int status = result.getInt("status");
                    if (status != 0) {
                        if (status == 1) {
                            JSONObject data = new JSONObject(result.getString("data"));
                            Intent intent = new Intent();
                            intent.putExtra("tempID", data.getString("tempID"));
                            intent.putExtra("ARC", arcDataStore.getResudeNum());
                            intent.setClass(activity, IssueTransferStep3AccountAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                        }
                    } else {
                        showAlert(activity, result.getString("alertTitle"), result.getString("alertMsg"));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "009");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissLoading();
                showNetworkError(activity, e);
            }
        }, 100);
    }

    /**
     * Finds all views, sets the input limits, shows the code area according to the mode, and wires
     * the date pickers and the shared text watcher. It needs the static activity set by resetState
     * beforehand, because the preference read and every dialog use it.
     */
    protected void initViews(Bundle bundle) {
        permissionChecker = new PermissionChecker(this);
        scrollView = (ScrollView) findViewById(R.id.sv_transfer_step2);
        arcNoInput = (EditText) findViewById(R.id.edt_transfer_step2_arcno);
        arcNoOldInput = (EditText) findViewById(R.id.edt_transfer_step2_arcno_old);
        approveDateInput = (EditText) findViewById(R.id.edt_transfer_step2_approve);
        endStayDateInput = (EditText) findViewById(R.id.edt_transfer_step2_endstay);
        serialInput = (EditText) findViewById(R.id.edt_transfer_step2_serial);
        arcNoLayout = (LinearLayout) findViewById(R.id.ll_transfer_step2_arcno);
        LinearLayout arcNoOldLayout = (LinearLayout) findViewById(R.id.ll_transfer_step2_arcno_old);
        arcNoOldArea = (LinearLayout) findViewById(R.id.ll_transfer_step2_arcno_old_area);
        approveLayout = (LinearLayout) findViewById(R.id.ll_transfer_step2_approve);
        endStayLayout = (LinearLayout) findViewById(R.id.ll_transfer_step2_endstay);
        serialLayout = (LinearLayout) findViewById(R.id.ll_transfer_step2_serial);
        sendButton = (Button) findViewById(R.id.btn_transfer_step2_send);
        arcFrontImage = (ImageView) findViewById(R.id.iv_transfer_step2_arc_photo_front);
        arcBackImage = (ImageView) findViewById(R.id.iv_transfer_step2_arc_photo_back);
        passportImage = (ImageView) findViewById(R.id.iv_transfer_step2_photo_passport);
        personImage = (ImageView) findViewById(R.id.iv_transfer_step2_photo_person);
        arcTakeFrontImage = (ImageView) findViewById(R.id.iv_transfer_step2_arc_take_front);
        arcTakeBackImage = (ImageView) findViewById(R.id.iv_transfer_step2_arc_take_back);
        takePassportImage = (ImageView) findViewById(R.id.iv_transfer_step2_take_passport);
        takePersonImage = (ImageView) findViewById(R.id.iv_transfer_step2_take_person);
        codeArea = (LinearLayout) findViewById(R.id.ll_transfer_step2_code_area);
        autoScanLayout = (LinearLayout) findViewById(R.id.ll_transfer_step2_auto_scan);
        verificationWebView = (WebView) findViewById(R.id.wv_transfer_step2_web);
        codeWebView = (WebView) findViewById(R.id.wv_transfer_step2_code);
        codeInput = (EditText) findViewById(R.id.edt_transfer_step2_code);
        // Example: pasting a12345678901 keeps A123456789. The length filter cuts the text to 10
        // characters and AllCaps raises the case.
        arcNoInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});
        serialInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5), new InputFilter.AllCaps()});
        // A mode other than WEB hides the code area; WEB below API 19 leaves the layout's own
        // visibility unchanged.
        String verificationType = AppUtils.getDecryptedPreference((Context) activity, "verificationARC");
        if (!verificationType.equals("WEB")) {
            codeArea.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            codeArea.setVisibility(View.VISIBLE);
        }
        // Opens the issue date picker, preloaded from the current text when the field is not
        // empty.
        approveDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                issueDatePicker = new BirthdayPickerDialog(activity);
                // The text is split on slashes into year, month and day, so it has to hold three
                // numeric parts such as 2021/03/07 for the preload to work.
                if (!approveDateInput.getText().toString().equals("")) {
                    String[] parts = approveDateInput.getText().toString().split("/");
                    int[] date = new int[3];
                    date[0] = Integer.parseInt(parts[0]);
                    date[1] = Integer.parseInt(parts[1]);
                    date[2] = Integer.parseInt(parts[2]);
                    issueDatePicker.setDate(date);
                }
                issueDatePicker.setTitleText(getResources().getString(R.string.date_picker_arc_approve))
                        .setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds year/MM/DD with a two-digit month and day: {2021, 3, 7}
                                // gives 2021/03/07 and {2021, 11, 20} gives 2021/11/20.
                                int[] date = issueDatePicker.getDate();
                                StringBuilder builder = new StringBuilder();
                                builder.append(String.valueOf(date[0]));
                                builder.append("/");
                                if (date[1] > 9) {
                                    builder.append(String.valueOf(date[1]));
                                } else {
                                    builder.append("0");
                                    builder.append(String.valueOf(date[1]));
                                }
                                builder.append("/");
                                if (date[2] > 9) {
                                    builder.append(String.valueOf(date[2]));
                                } else {
                                    builder.append("0");
                                    builder.append(String.valueOf(date[2]));
                                }
                                // setText triggers fieldTextWatcher, so the new date also reaches
                                // arcDataStore and drops any earlier acceptance.
                                approveDateInput.setText(builder.toString());
                                updateFieldBackgrounds();
                                issueDatePicker.dismiss();
                            }
                        }).show();
            }
        });
        // Same flow for the expiry date, using DatePickerDialog instead of the birthday picker and
        // the expiry title.
        endStayDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expiryDatePicker = new DatePickerDialog(activity);
                if (!endStayDateInput.getText().toString().equals("")) {
                    String[] parts = endStayDateInput.getText().toString().split("/");
                    int[] date = new int[3];
                    date[0] = Integer.parseInt(parts[0]);
                    date[1] = Integer.parseInt(parts[1]);
                    date[2] = Integer.parseInt(parts[2]);
                    expiryDatePicker.setDate(date);
                }
                expiryDatePicker.setTitleText(getResources().getString(R.string.date_picker_arc_expired))
                        .setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int[] date = expiryDatePicker.getDate();
                                StringBuilder builder = new StringBuilder();
                                builder.append(String.valueOf(date[0]));
                                builder.append("/");
                                if (date[1] > 9) {
                                    builder.append(String.valueOf(date[1]));
                                } else {
                                    builder.append("0");
                                    builder.append(String.valueOf(date[1]));
                                }
                                builder.append("/");
                                if (date[2] > 9) {
                                    builder.append(String.valueOf(date[2]));
                                } else {
                                    builder.append("0");
                                    builder.append(String.valueOf(date[2]));
                                }
                                endStayDateInput.setText(builder.toString());
                                updateFieldBackgrounds();
                                expiryDatePicker.dismiss();
                            }
                        }).show();
            }
        });
        fieldTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Passing true drops retryAllowed, because any edit may change what the server
                // accepted.
                showPolicyDialog(true);
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };
        arcNoInput.addTextChangedListener(fieldTextWatcher);
        approveDateInput.addTextChangedListener(fieldTextWatcher);
        endStayDateInput.addTextChangedListener(fieldTextWatcher);
        serialInput.addTextChangedListener(fieldTextWatcher);
        // The code input shares the watcher even though it is not one of the four checked fields,
        // so typing a code also clears retryAllowed.
        codeInput.addTextChangedListener(fieldTextWatcher);
    }

    /**
     * Runs first in onCreate. It publishes this instance through the static field used by dialogs,
     * preference reads and finishCurrent, and replaces cameraHelper.
     */
    protected void resetState() {
        activity = this;
        cameraHelper = new CameraHelper();
    }

    /**
     * Prepares device info and the album folder and configures both WebViews in WEB mode on API
     * 19+. It then seeds arcDataStore and shows auto scan only above API 21. In WEB mode the
     * verification page loads now, and onPageFinished loads the code page afterwards.
     */
    protected void setupWebViews() {
        deviceInfo = new DeviceInfo(activity);
        ImageFileUtil.ensureAlbumDir(activity);
        String verificationType = getStoredValue("verificationARC");
        if (verificationType.equals("WEB") && Build.VERSION.SDK_INT >= 19) {
            showProgress(activity);
            verificationWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            verificationWebView.getSettings().setJavaScriptEnabled(true);
            verificationWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            verificationWebView.getSettings().setLoadWithOverviewMode(true);
            verificationWebView.getSettings().setUseWideViewPort(false);
            // Cache mode 2 is WebSettings.LOAD_NO_CACHE, so pages are fetched from the network
            // rather than the cache.
            verificationWebView.getSettings().setCacheMode(2);
            verificationWebView.setWebViewClient(new ArcWebViewClient());
            // Exposes HtmlResultBridge to page JavaScript as window.HTMLOUT; the script injected
            // in onPageFinished calls its processHTML.
            verificationWebView.addJavascriptInterface(new HtmlResultBridge(), "HTMLOUT");
            verificationWebView.loadUrl(getStoredValue("verificationUrl"));
            codeWebView.getSettings().setDefaultTextEncodingName("UTF-8");
            codeWebView.getSettings().setJavaScriptEnabled(true);
            codeWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            codeWebView.getSettings().setLoadWithOverviewMode(true);
            codeWebView.getSettings().setUseWideViewPort(false);
            codeWebView.getSettings().setCacheMode(2);
            // The transparent background is replaced two lines later by white, the same color the
            // background script gives the page body.
            codeWebView.setBackgroundColor(Color.TRANSPARENT);
            codeWebView.setWebViewClient(new ArcWebViewClient());
            codeWebView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Suppresses red underlines for this first pass only, so a fresh screen opens without
        // error marks.
        suppressHighlight = true;
        // Creates arcDataStore before any click or result can need it, and shows the signature
        // notice at once if step 1's file is missing.
        showPolicyDialog(false);
        if (Build.VERSION.SDK_INT > 21) {
            autoScanLayout.setVisibility(View.VISIBLE);
        } else {
            autoScanLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used by the back key and by the on-screen back icon. OK passes true, true to setFinishOnOk,
     * and cancel keeps the user on this screen.
     */
    public void showLeaveConfirm() {
        leaveConfirmDialog = new ConfirmDialog2(activity);
        leaveConfirmDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_confirm_data_uncompleted))
                .setOkText(getResources().getString(R.string.alert_confirm_ok))
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, true)
                .setDismissible(true)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == 1) {
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent cameraIntent = new Intent();
        String path;
        switch (requestCode) {
            // ARC number scan result
            case 204:
                // The scan screen's strResult goes into the field, and setText runs the watcher as
                // for typed input.
                path = data.getExtras().getString("strResult");
                arcNoInput.setText(path);
                arcNoInput.clearFocus();
                break;
            // Serial number scan result
            case 205:
                path = data.getExtras().getString("strResult");
                serialInput.setText(path);
                serialInput.clearFocus();
                break;
            // ARC front photo from album
            case 206:
                // Album requests 206 to 208 follow one recipe. Resolve a file path from the URI
                // with one helper on API 19+ and another below; decode scaled with 800; rotate by
                // the EXIF angle; fall back to loading from the URI when no path resolves. The
                // bitmap then goes into arcDataStore as base64, into the preview and into the
                // per-type JPEG that uploadPhotos reads.
                try {
                    Uri uri = data.getData();
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = UriUtils.resolvePath(activity, data.getData());
                    } else {
                        path = AppUtils.getRealPathFromUri(activity, uri);
                    }
                    Bitmap bitmap = null;
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            bitmap = AppUtils.decodeFileScaled(file, 800);
                        }
                        Matrix matrix = new Matrix();
                        // Rotating by the EXIF angle keeps a sideways-stored photo upright;
                        // createBitmap with filtering applies the matrix.
                        matrix.setRotate(AppUtils.getExifRotation(path));
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else {
                        bitmap = AppUtils.loadScaledBitmap(activity, uri, 800, 800);
                    }
                    arcDataStore.setResudePhoto(AppUtils.bitmapToBase64(bitmap));
                    arcFrontImage.setImageBitmap(bitmap);
                    arcTakeFrontImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_camera_yellow));
                    BitmapUtils.saveAsJpeg(bitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // ARC back photo from album
            case 207:
                Logger.logDebug("ALBUM_PHOTO_ARC_BACK");
                try {
                    Uri uri = data.getData();
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = UriUtils.resolvePath(activity, data.getData());
                    } else {
                        path = AppUtils.getRealPathFromUri(activity, uri);
                    }
                    Bitmap bitmap = null;
                    if (path != null) {
                        Logger.logDebug("NOT NULL");
                        File file = new File(path);
                        if (file.exists()) {
                            bitmap = AppUtils.decodeFileScaled(file, 800);
                        }
                        Matrix matrix = new Matrix();
                        matrix.setRotate(AppUtils.getExifRotation(path));
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else {
                        Logger.logDebug("NULL");
                        bitmap = AppUtils.loadScaledBitmap(activity, uri, 800, 800);
                    }
                    arcDataStore.setResudePhotoBack(AppUtils.bitmapToBase64(bitmap));
                    arcBackImage.setImageBitmap(bitmap);
                    arcTakeBackImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_camera_yellow));
                    BitmapUtils.saveAsJpeg(bitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK")));
                } catch (Exception e) {
                    Logger.logDebug("ERRRRROR");
                    Logger.logError(e.toString());
                    e.printStackTrace();
                }
                break;
            // Passport photo from album
            case 208:
                // Same recipe as the front photo, but it writes the passport setter, preview and
                // file.
                try {
                    Uri uri = data.getData();
                    if (Build.VERSION.SDK_INT >= 19) {
                        path = UriUtils.resolvePath(activity, data.getData());
                    } else {
                        path = AppUtils.getRealPathFromUri(activity, uri);
                    }
                    Bitmap bitmap = null;
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            bitmap = AppUtils.decodeFileScaled(file, 800);
                        }
                        Matrix matrix = new Matrix();
                        matrix.setRotate(AppUtils.getExifRotation(path));
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    } else {
                        bitmap = AppUtils.loadScaledBitmap(activity, uri, 800, 800);
                    }
                    arcDataStore.setPassportPhoto(AppUtils.bitmapToBase64(bitmap));
                    passportImage.setImageBitmap(bitmap);
                    takePassportImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_camera_yellow));
                    BitmapUtils.saveAsJpeg(bitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_PASSPORT")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Photo taken with the camera screens
            case 209:
                Logger.logDebug("TAKE_PHOTO_SETUP");
                // CameraType echoes what startCamera or the request 320 branch sent, and selects
                // the target below.
                String cameraType = data.getExtras().getString("CameraType");
                // Front, back and person photos come back as the confirmed file; a photo through
                // the viewer (the passport) comes in cameraHelper.
                Bitmap taken = data.hasExtra("PHOTO_FILE") ? BitmapUtils.decodeFile((File) data.getSerializableExtra("PHOTO_FILE")) : cameraHelper.getScaled();
                // Each known type saves the JPEG first, then the base64 and the preview. An
                // unknown type drops the bitmap.
                switch (cameraType) {
                    case "PHOTO_TYPE_FRONT":
                        BitmapUtils.saveAsJpeg(taken, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT")));
                        arcDataStore.setResudePhoto(AppUtils.bitmapToBase64(taken));
                        arcFrontImage.setImageBitmap(taken);
                        break;
                    case "PHOTO_TYPE_BACK":
                        BitmapUtils.saveAsJpeg(taken, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK")));
                        arcDataStore.setResudePhotoBack(AppUtils.bitmapToBase64(taken));
                        arcBackImage.setImageBitmap(taken);
                        break;
                    case "PHOTO_TYPE_PASSPORT":
                        BitmapUtils.saveAsJpeg(taken, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_PASSPORT")));
                        arcDataStore.setPassportPhoto(AppUtils.bitmapToBase64(taken));
                        passportImage.setImageBitmap(taken);
                        break;
                    case "PHOTO_TYPE_PERSON":
                        BitmapUtils.saveAsJpeg(taken, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_PERSON")));
                        arcDataStore.setPhoto(AppUtils.bitmapToBase64(taken));
                        personImage.setImageBitmap(taken);
                        break;
                    default:
                        break;
                }
                break;
            // Automatic ARC scan result
            case 220:
                // Each setText fires the watcher, which clears retryAllowed and syncs arcDataStore
                // before the silent check below runs with the new values.
                arcNoInput.setText(data.getStringExtra("arc"));
                serialInput.setText(data.getStringExtra("serial"));
                approveDateInput.setText(data.getStringExtra("dateOfIssue"));
                endStayDateInput.setText(data.getStringExtra("dateOfExpiry"));
                try {
                    // The front and back previews are read back from the per-type files. A failure
                    // for one side is logged and does not stop the other.
                    File frontFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT");
                    if (frontFile != null) {
                        Bitmap frontBitmap = BitmapUtils.decodeFile(frontFile);
                        arcDataStore.setResudePhoto(AppUtils.bitmapToBase64(frontBitmap));
                        arcFrontImage.setImageBitmap(frontBitmap);
                        arcTakeFrontImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_camera_yellow));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                try {
                    File backFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK");
                    if (backFile != null) {
                        Bitmap backBitmap = BitmapUtils.decodeFile(backFile);
                        arcDataStore.setResudePhotoBack(AppUtils.bitmapToBase64(backBitmap));
                        arcBackImage.setImageBitmap(backBitmap);
                        arcTakeBackImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_camera_yellow));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                // Syncs the store explicitly, then runs the silent pre-check. A status 1 reply
                // lets the next Send go straight to uploadPhotos.
                showPolicyDialog(false);
                submitArcData(true);
                break;
            // Person photo from the face capture screen
            case 320:
                try {
                    // When useTakePhoto is absent or true, the person photo is retaken through
                    // CameraTakeAty and arrives later as request 209. Otherwise the faceImage
                    // extra is read as a file path.
                    if (data.getBooleanExtra("useTakePhoto", true)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("CameraType", "PHOTO_TYPE_PERSON");
                        bundle.putString("CameraFrom", "ISSUE_TRANSFER");
                        cameraIntent.putExtras(bundle);
                        cameraIntent.setClass(activity, CameraTakeAty.class);
                        startActivityForResult(cameraIntent, 209);
                        overridePendingTransition(R.anim.dialog_fadein, R.anim.no_amin);
                    } else {
                        Bitmap faceBitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(),
                                Uri.parse("file://" + String.valueOf(data.getParcelableExtra("faceImage"))));
                        arcDataStore.setPhoto(AppUtils.bitmapToBase64(faceBitmap));
                        personImage.setImageBitmap(faceBitmap);
                        takePersonImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_camera_yellow));
                        BitmapUtils.saveAsJpeg(faceBitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_PERSON")));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                break;
            default:
                break;
        }
        // Runs after every handled OK result, including the branches that already synced, so the
        // underlines and the signature check are current.
        showPolicyDialog(false);
    }

    @Override
    public void onBackPressed() {
        showLeaveConfirm();
    }

    /**
     * Handles the screen's clickable views by id, after taking focus off the card number and
     * serial inputs.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        arcNoInput.clearFocus();
        serialInput.clearFocus();
        switch (view.getId()) {
            case R.id.btn_transfer_step2_send:
                // Syncs the fields so that getErrorResId judges the current input. A non-zero id
                // is a string resource, used both as the alert text and as the scrollToField key.
                showPolicyDialog(false);
                if (arcDataStore.getErrorResId() != 0) {
                    scrollToField(arcDataStore.getErrorResId());
                    showAlert(activity, getResources().getString(R.string.regist_step3_data_uncompleted), getString(arcDataStore.getErrorResId()));
                    return;
                }
                // With a still-valid acceptance the data check is skipped; otherwise
                // submitArcData(false) checks the fields and then uploads.
                if (retryAllowed) {
                    uploadPhotos();
                } else {
                    submitArcData(false);
                }
                return;
            case R.id.iv_transfer_step2_arc_photo_back:
            case R.id.iv_transfer_step2_arc_take_back:
                startCamera("PHOTO_TYPE_BACK");
                return;
            case R.id.iv_transfer_step2_arc_photo_front:
            case R.id.iv_transfer_step2_arc_take_front:
                startCamera("PHOTO_TYPE_FRONT");
                return;
            case R.id.iv_transfer_step2_arc_scan:
                // Each scan type has its own request code, 204 for the number and 205 for the
                // serial, which onActivityResult uses to pick the field.
                bundle.putString("CameraType", "ARC_ARCNO");
                intent.setClass(activity, CameraScanAty.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 204);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                return;
            case R.id.iv_transfer_step2_back:
                showLeaveConfirm();
                return;
            case R.id.iv_transfer_step2_photo_passport:
            case R.id.iv_transfer_step2_take_passport:
                startCamera("PHOTO_TYPE_PASSPORT");
                return;
            case R.id.iv_transfer_step2_photo_person:
            case R.id.iv_transfer_step2_take_person:
                startCamera("PHOTO_TYPE_PERSON");
                return;
            case R.id.iv_transfer_step2_serial_scan:
                bundle.putString("CameraType", "ARC_SERIAL");
                intent.setClass(activity, CameraScanAty.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 205);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                return;
            case R.id.ll_transfer_step2_approve_help:
            case R.id.ll_transfer_step2_endstay_help:
                // Both date help links pass ShowFront true; the serial help below passes false.
                bundle.putBoolean("ShowFront", true);
                intent.setClass(activity, HelpARCInfoAty.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;
            case R.id.ll_transfer_step2_auto_scan:
                intent.setClass(activity, ArcScanActivity.class);
                // The result returns as request 220 with arc, serial, dateOfIssue and dateOfExpiry
                // extras.
                intent.putExtra("isFromAccountChange", true);
                startActivityForResult(intent, 220);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;
            case R.id.tv_transfer_step2_serial_help:
                bundle.putBoolean("ShowFront", false);
                intent.setClass(activity, HelpARCInfoAty.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;
            case R.id.tv_transfer_step2_take_person_sample:
                personSampleDialog = new PersonalSampleDialog(activity);
                personSampleDialog
                        .setDismissible(false)
                        .show();
                return;
            case R.id.tv_transfer_step2_video_help:
                intent.setClass(activity, IssueTransferVideoHelpAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. resetState sets the static activity that initViews reads preferences
        // with, and setupWebViews needs the views that initViews found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step2_data);
        resetState();
        initViews(savedInstanceState);
        setupWebViews();
    }

    @Override
    public void onDestroy() {
        // Clears both WebView caches, closes the step 1 screen, and deletes the temporary photo
        // files when the screen finishes. A failed delete is only logged, and super.onDestroy runs
        // last.
        verificationWebView.clearCache(true);
        codeWebView.clearCache(true);
        IssueTransferStep1PolicyAty.closeActivity();
        // Resets task only if one was set, before the photo files are handled.
        CallbackHolder holder = task;
        if (holder != null) {
            holder.reset();
        }
        try {
            // Only a finishing screen deletes the files; a destroy for a configuration change
            // keeps them for the next instance.
            if (isFinishing()) {
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_FRONT"));
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BACK"));
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_PERSON"));
                ImageFileUtil.deleteFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN"));
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // While the screen is paused, task, if set, is given callbackHandler.
        super.onPause();
        CallbackHolder holder = task;
        if (holder != null) {
            holder.setCallback(callbackHandler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so permissions revoked in settings are requested again when the
        // user returns.
        if (permissionChecker.isPermissionDenied(AppConstants.REQUIRED_PERMISSIONS)) {
            PermissionUtil.requestPermissions(this, AppConstants.REQUIRED_PERMISSIONS);
        }
    }

    private class HtmlResultBridge {
        @JavascriptInterface
        public void processHTML(String resultText, String imageSource) {
            Logger.logInfo("-----------------------");
            verificationResult = resultText;
            verificationImage = imageSource;
            Logger.logInfo(verificationResult);
            // The main-thread task compares this local copy, while verificationImage is still read
            // through the field.
            String result = verificationResult;
            // Only this exact result text goes on to verifyArcCode. The second text means a wrong
            // code was typed, and any other text counts as a data mismatch. Both failure paths
            // reload the code page so a new code image appears.
            // The page calls in on the WebView's own thread; the screen is changed on the main one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.equals("資料相符")) {
                        Logger.logDebug("資料相符");
                        int length = verificationImage.length();
                        verificationImage = verificationImage.substring(23, length);
                        arcDataStore.setRealPhoto(AppUtils.bitmapToBase64(AppUtils.decodeBase64Bitmap(verificationImage)));
                        // verifyArcCode then posts arcDataStore's payload, which now carries this
                        // photo.
                        verifyArcCode();
                    } else if (result.equals("驗證碼錯誤")) {
                        codeWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                codeWebView.reload();
                            }
                        });
                        dismissProgress();
                        showNotice(activity, getResources().getString(R.string.arc_verification_web_code_error));
                    } else {
                        codeWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                codeWebView.reload();
                            }
                        });
                        dismissProgress();
                        showNotice(activity, getResources().getString(R.string.arc_verification_data_error));
                    }
                }
            });
        }
    }

    /**
     * Gives both WebViews the same behaviour, each through its own instance. The flags it reads
     * and clears are outer fields, so a one-shot flag consumed by one view is gone for the other.
     */
    public class ArcWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.logError("-MyWebViewClient->onPageFinished()--");
            // The first finish in either view loads the code page. Because codeWebView uses this
            // client too, its own finish cannot start another load, since the flag is already
            // false.
            if (needsCodeLoad) {
                dismissProgress();
                codeWebView.loadUrl(validateCodeUrl);
                needsCodeLoad = false;
            }
            if (needsResultRead) {
                // Calls back into HtmlResultBridge with the lblResult text and the Image1 src from
                // the finished page.
                view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementById('lblResult').innerText,document.getElementById('Image1').src);");
                needsResultRead = false;
            }
            if (Build.VERSION.SDK_INT >= 19) {
                // Runs on every finish of either view, repainting the code page body white.
                codeWebView.evaluateJavascript(backgroundScript, null);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.logError("-MyWebViewClient->onPageStarted()--");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Legacy error callback, below API 23: replaces the page and shows notice ":004". The
            // API 23 overload below handles only main-frame errors and uses ":005".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return;
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.logError("-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
            view.loadData(errorPageHtml, "text/html", "UTF-8");
            showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet) + ":004", true, false);
        }

        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError err) {
            super.onReceivedError(view, req, err);
            // Sub-resource failures, such as a missing image, are ignored; only a failed main page
            // is replaced and reported.
            if (req.isForMainFrame()) {
                view.loadData(errorPageHtml, "text/html", "UTF-8");
                showNoticeWithOptions(activity, getResources().getString(R.string.tools_internet) + ":005", true, false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logError("-MyWebViewClient->shouldOverrideUrlLoading()--");
            // Links in the verification view that leave its host open in an outside app. If
            // starting that app fails, the error is logged and the link is still consumed.
            if (view == verificationWebView && !isVerificationHost(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                return true;
            }
            // All other navigations, including every codeWebView navigation, stay in the same
            // view; returning true marks the URL as handled here.
            view.loadUrl(url);
            return true;
        }
    }
}
