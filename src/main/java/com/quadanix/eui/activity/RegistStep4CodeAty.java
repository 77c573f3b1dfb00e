/*
 * Runs the one-time-code entry screen for both registration and account transfer, with uploadType
 * from the launching intent choosing which requests each button sends. The intent supplies the
 * first code ID and the body to re-post on resend. A successful resend replaces codeId, which the
 * verify call then sends with the typed code. A text watcher keeps otpCode and canSend in step
 * with the input field, and one countdown guarded by timerFinished restyles the resend button.
 * Each request shows a progress dialog and dismisses it on success and failure, then handles
 * status 0 (server alert) or 1 (success).
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.OtpVerifyRequest3;
import com.quadanix.eui.request.OtpVerifyRequest5;
import com.quadanix.eui.request.RegisterRequest2;
import com.quadanix.eui.request.RegistrationRequest;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.ResizeEditText;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep4CodeAty extends BaseScreenActivity {

    private Button sendButton;
    private Button resendButton;
    private ResizeEditText codeEdit;
    private TextView timerText;
    private TextView codeText;
    private ImageView processingImage;
    private ImageView lineImage;

    private RegistrationRequest sendOtpRequest;
    private RegisterRequest2 resendOtpRequest;
    private OtpVerifyRequest3 registRequest;
    private OtpVerifyRequest5 transferRequest;
    private Activity activity;

    /**
     * Code ID sent with the verify request; it starts from the DATA_CODE_ID extra and is
     * overwritten by the otpID of each successful resend.
     */
    private String codeId;
    /**
     * Current text of the code field, refreshed on every edit by the watcher set up in initViews.
     */
    private String otpCode;
    /**
     * Request body taken unchanged from the intent and posted again by both resend methods.
     */
    private String resendData;
    /**
     * True only while the code field is non-empty; the send click and both submit methods return
     * early when it is false.
     */
    private boolean canSend = false;
    /**
     * Starts true so the first startCountdown call runs; it stays false while a timer is counting.
     */
    private boolean timerFinished = true;
    /**
     * Sent with the registration verify request, forwarded to MainAty, and used to pick the skip
     * or completed analytics status.
     */
    boolean arcPhotoSkip = false;
    /**
     * Only "UPLOAD_TYPE_REGIST" and "UPLOAD_TYPE_ISSUE" lead to requests; the other listed types
     * only affect which views are shown.
     */
    private String uploadType = "";
    private String arcData = "";

    // Starts the resend countdown unless one is already running.
    private void startCountdown() {

        // The guard stops a second timer from starting while one runs, so a resend that succeeds
        // mid-countdown leaves the running timer and its remaining time as they are.
        if (timerFinished) {

            // Ticks once per second over AppConstants.countdownMillis; the text shows whole
            // seconds left, truncated, so 4500 ms remaining displays as 4.
            new CountDownTimer(AppConstants.countdownMillis, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    String time = getString(R.string.regist_step6_otp_reciprocal);
                    time = String.format(time, String.valueOf(millisUntilFinished / 1000));
                    timerText.setText(time);
                }

                @Override
                public void onFinish() {
                    // Reopens the guard, restores the yellow resend background and hides the timer
                    // text.
                    timerFinished = true;
                    resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
                    timerText.setVisibility(View.INVISIBLE);
                }

            }.start();

            // Set after start() so the guard closes; the gray background and visible timer text
            // mark the wait.
            timerFinished = false;
            resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
            timerText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-posts resendData to the registration request's endpoint. On status 1 the data field is
     * read as a string and parsed again to get the new otpID. Status 0 shows the server's
     * alertTitle and alertMsg, other statuses do nothing, and any parse or missing-key exception
     * is logged and shown as data error "004".
     */
    private void resendRegistOtp() {
        showProgress(activity);

        sendOtpRequest = new RegistrationRequest(activity);

        HttpApi.post(sendOtpRequest.getEndpoint(), resendData, new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String responseData) {

                // Dismissed before parsing so the dialog closes whatever the response holds.
                dismissProgress();

                try {

                    JSONObject jsonResult = new JSONObject(responseData);
                    int status = jsonResult.getInt("status");

                    switch (status) {

                        case 0:
                            String alertTitle = jsonResult.getString("alertTitle");
                            String alertMsg = jsonResult.getString("alertMsg");

                            showAlert(activity, alertTitle, alertMsg);
                            break;

                        case 1:
                            JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

                            codeId = jsonData.getString("otpID");

                            // A new countdown begins only if the previous one has finished.
                            startCountdown();
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {

                    Logger.logError(e.toString());
                    showDataError(activity, "004");

                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

                dismissProgress();

                // Transport failures show a network error and leave codeId unchanged.
                showNetworkError(activity, e);

            }
        });

    }

    /**
     * Works like resendRegistOtp but posts to RegisterRequest2's API path and reports parse
     * failures as data error "008".
     */
    private void resendTransferOtp() {
        showProgress(activity);

        resendOtpRequest = new RegisterRequest2(activity);

        HttpApi.post(resendOtpRequest.getApiPath(), resendData, new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String responseData) {

                dismissProgress();

                try {

                    JSONObject jsonResult = new JSONObject(responseData);
                    int status = jsonResult.getInt("status");

                    switch (status) {

                        case 0:
                            String alertTitle = jsonResult.getString("alertTitle");
                            String alertMsg = jsonResult.getString("alertMsg");

                            showAlert(activity, alertTitle, alertMsg);
                            break;

                        case 1:
                            JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

                            codeId = jsonData.getString("otpID");

                            startCountdown();
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {

                    Logger.logError(e.toString());
                    showDataError(activity, "008");

                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

                dismissProgress();

                showNetworkError(activity, e);

            }
        });
    }

    /**
     * Verifies the typed code against codeId for registration and also sends the photo-skip flag.
     * Status 1 stores the login state, may open MainAty, logs analytics and closes this screen and
     * the account step; parse failures show data error "002".
     */
    private void submitRegist() {
        if (!canSend) {
            return;
        }

        showProgress(activity);

        registRequest = new OtpVerifyRequest3(activity);

        // Values come from current state, so the code ID from the latest successful resend is
        // used.
        registRequest.setOtpID(codeId);
        registRequest.setCode(otpCode);
        registRequest.setSkipPhotos(arcPhotoSkip);

        HttpApi.post(registRequest.getEndpoint(), registRequest.toJsonString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String responseData) {

                dismissProgress();

                try {

                    JSONObject jsonResult = new JSONObject(responseData);
                    int status = jsonResult.getInt("status");

                    switch (status) {

                        case 0:
                            String alertTitle = jsonResult.getString("alertTitle");
                            String alertMsg = jsonResult.getString("alertMsg");

                            showAlert(activity, alertTitle, alertMsg);
                            break;

                        case 1:
                            JSONObject jsonData = new JSONObject(jsonResult.getString("data"));

                            // Stores the logged-in state and the token from the response data
                            // before any navigation.
                            AppUtils.savePreference(activity, "login_status",  "1");
                            AppUtils.savePreference(activity, "token", jsonData.getString("token"));
                            AppUtils.savePreference(activity, "facebook_Login",  "0");

                            // A new MainAty is started only when its static currentActivity is
                            // null.
                            if(MainAty.currentActivity == null) {

                                Intent intent = new Intent();

                                intent.setClass(activity,MainAty.class);
                                intent.putExtra("DATA_OPEN_FROM_REGIST", true);
                                intent.putExtra("DATA_ARC_PHOTO_SKIP", arcPhotoSkip);

                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom,  R.anim.no_amin);
                            }

                            // Both analytics events carry the same status: skip when the photo
                            // step was skipped, completed otherwise.
                            AnalyticsLogger.getAnalytics(activity).logEvent("sign_up", AnalyticsLogger.methodBundle(arcPhotoSkip ? AnalyticsLogger.statusSkip : AnalyticsLogger.statusCompleted));
                            AnalyticsLogger.getEventsLogger(activity).logEvent("fb_mobile_complete_registration", AnalyticsLogger.methodBundle(arcPhotoSkip ? AnalyticsLogger.statusSkip : AnalyticsLogger.statusCompleted));

                            // Finishes this screen and, through its static helper, the account
                            // step screen as well.
                            finish();
                            RegistStep3AccountAty.finishStatic();
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {

                    Logger.logError(e.toString());
                    showDataError(activity, "002");

                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

                dismissProgress();

                showNetworkError(activity, e);

            }
        });
    }

    /**
     * Verifies the typed code for account transfer, with the same canSend guard as submitRegist;
     * parse failures show data error "006".
     */
    private void submitTransfer() {
        if (!canSend) {
            return;
        }

        showProgress(activity);

        transferRequest = new OtpVerifyRequest5(activity);

        transferRequest.setOtpId(codeId);
        transferRequest.setCode(otpCode);

        HttpApi.post(transferRequest.getApiPath(), transferRequest.toJsonString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String responseData) {

                dismissProgress();

                try {

                    JSONObject jsonResult = new JSONObject(responseData);
                    int status = jsonResult.getInt("status");

                    switch (status) {

                        case 0:
                            String alertTitle = jsonResult.getString("alertTitle");
                            String alertMsg = jsonResult.getString("alertMsg");

                            showAlert(activity, alertTitle, alertMsg);
                            break;

                        case 1:
                            // Marks a transfer as applied and not yet completed, clears its
                            // completion status and stores arcData from the intent.
                            AppUtils.savePreference(activity, "isTransferApply",  "1");
                            AppUtils.savePreference(activity, "isTransferCompleted",  "0");
                            AppUtils.savePreference(activity, "isTransferCompletedStatus",  "");
                            AppUtils.savePreference(activity, "transferARC",  arcData);

                            Intent intent = new Intent();

                            intent.setClass(activity, IssueTransferStep5CompleteAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom,  R.anim.no_amin);

                            // The completion screen is started first, then this screen closes.
                            finish();
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {

                    Logger.logError(e.toString());
                    showDataError(activity, "006");

                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

                dismissProgress();

                showNetworkError(activity, e);

            }
        });
    }

    /**
     * Only the ISSUE flow shows the processing image; the three other listed types hide it, and
     * any other value keeps the layout's own visibility.
     */
    private void applyUploadTypeView() {

        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                processingImage.setVisibility(View.VISIBLE);
                break;

            case "UPLOAD_TYPE_REGIST":
            case "UPLOAD_TYPE_RESEND":
            case "UPLOAD_TYPE_RETURN":
                processingImage.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetState reads the extras before initViews and setupScreen run, because setupScreen
        // switches on uploadType and uses views found in initViews.
        setContentView(R.layout.activity_regist_step4_otp);

        resetState();
        initViews(savedInstanceState);
        setupScreen();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        codeEdit = (ResizeEditText) findViewById(R.id.edt_regist_step4_opt_code);
        sendButton = (Button) findViewById(R.id.btn_regist_step4_opt_send);
        resendButton = (Button) findViewById(R.id.btn_regist_step4_opt_resend);
        timerText = (TextView) findViewById(R.id.tv_regist_step4_opt_time);
        codeText = (TextView) findViewById(R.id.tv_regist_step4_opt_code);
        processingImage = (ImageView) findViewById(R.id.iv_regist_step4_opt_processing);
        lineImage = (ImageView) findViewById(R.id.iv_regist_step4_opt_line);

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty text enables sending; no length or format check is made here.
                otpCode = codeEdit.getText().toString();

                // An empty field gives a gray underline, a hidden label and a gray send button,
                // and disables sending.
                if (otpCode.length() == 0) {
                    lineImage.setBackgroundResource(R.color.background_under_line_gray);
                    codeText.setVisibility(View.INVISIBLE);

                    canSend = false;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);

                } else {
                    lineImage.setBackgroundResource(R.color.red);
                    codeText.setVisibility(View.VISIBLE);

                    canSend = true;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

        });

    }

    @Override
    protected void resetState() {

        // Kept as the context for every request, dialog and preference call made from callbacks.
        activity = this;

        // All extras are read once here; later resends change codeId but not resendData, so each
        // resend posts the same body.
        uploadType = getIntent().getStringExtra("ARC_UPLOAD_TYPE");
        codeId = getIntent().getStringExtra("DATA_CODE_ID");
        resendData = getIntent().getStringExtra("DATA_CODE_RESEND_DATA");
        arcPhotoSkip = getIntent().getBooleanExtra("DATA_ARC_PHOTO_SKIP", false);

        try {
            arcData = getIntent().getStringExtra("DATA_ARC");
        }catch (Exception e){
           Logger.logError(e.toString());
        }

    }

    @Override
    protected void setupScreen() {

        applyUploadTypeView();

        // The first countdown starts on open, since the intent already carries a code ID.
        startCountdown();

    }

    /**
     * super is not called, so back never closes this screen directly; REGIST and ISSUE show their
     * flow's cancel dialog, and other types ignore back.
     */
    @Override
    public void onBackPressed() {
        switch (uploadType) {
            case "UPLOAD_TYPE_REGIST":
                SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity, "SMS_CODE_TYPE_NORMAL_REGIST",true);
                break;

            case "UPLOAD_TYPE_ISSUE":
                SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity, "SMS_CODE_TYPE_TRANSFER_ACCOUNT",true);
                break;

            default:
                break;
        }
    }

    public void onClick(View view) {

        Intent intent = new Intent();

        switch (view.getId()) {

            // Send is ignored while the field is empty; the submit methods repeat this check.
            case R.id.btn_regist_step4_opt_send:

                if (!canSend) {
                    return;
                }

                switch (uploadType) {
                    case "UPLOAD_TYPE_REGIST":
                        submitRegist();
                        break;

                    case "UPLOAD_TYPE_ISSUE":
                        submitTransfer();
                        break;

                    default:
                        break;
                }

                break;

            // Resend is not gated on the countdown here; only the flow type picks which resend
            // request runs.
            case R.id.btn_regist_step4_opt_resend:

                switch (uploadType) {
                    case "UPLOAD_TYPE_REGIST":
                        resendRegistOtp();
                        break;

                    case "UPLOAD_TYPE_ISSUE":
                        resendTransferOtp();
                        break;

                    default:
                        break;
                }

                break;

            // The close icon reuses the back handling, so it shows the same cancel dialog.
            case R.id.iv_regist_step4_otp_close:

                onBackPressed();

                break;

            default:
                break;
        }

    }

}
