/*
 * Runs the SMS verification step of registration: the user types the code they received, submits
 * it with the code ID from the previous screen, and can ask for a new code once a countdown ends.
 * onCreate reads the codeID and codeData extras, binds the views, then starts the first countdown.
 * Two flags shared by the callbacks gate the buttons: canSubmit tracks whether the input is empty,
 * and canResend is false while a countdown runs. A successful verification opens the data-entry
 * step with the server's new code ID and closes both this screen and the phone-number step.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.DeviceInfoRequest;
import com.quadanix.eui.request.SmsCodeRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep2CodeAty extends BaseScreenActivity {
    private Activity activity;

    private EditText codeEdit;
    private Button sendButton;
    private Button resendButton;
    private TextView timeText;
    private TextView codeText;
    private ImageView underlineView;

    /**
     * True only while the code field holds at least one character; the text watcher sets it, and
     * both the send button handler and submitCode check it.
     */
    private boolean canSubmit = false;
    /**
     * Starts true so the countdown launched from onCreate can run; startCountdown clears it and
     * the timer's onFinish sets it back.
     */
    private boolean canResend = true;
    /**
     * Starts as the ID passed in by the previous screen and is replaced whenever a resend
     * succeeds, so a verification always sends the latest ID.
     */
    private String codeId;
    /**
     * Request body taken from the intent and posted unchanged on every resend.
     */
    private String codeData;
    private String inputCode;

    private DeviceInfoRequest sendCodeRequest;
    private SmsCodeRequest verifyCodeRequest;

    /**
     * The resend button is greyed and the timer text shown while a countdown runs; onFinish
     * restores the yellow button and hides the text. Because canResend is cleared right after
     * start(), a second call before the timer ends returns early instead of starting another
     * timer.
     */
    private void startCountdown() {
        if (!canResend) {
            return;
        }

        new CountDownTimer(AppConstants.SMS_COUNTDOWN_MILLIS.intValue(), 1000) {
            // Shows the remaining seconds until the code can be resent.
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms left shows as 59.
                String timeMessage = String.format(getString(R.string.regist_step6_otp_reciprocal),
                        String.valueOf(millisUntilFinished / 1000));
                timeText.setText(timeMessage);
            }

            @Override
            public void onFinish() {
                canResend = true;
                resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
                timeText.setVisibility(View.INVISIBLE);
            }
        }.start();
        canResend = false;
        resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
        timeText.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the code ID and the typed code to the verification endpoint behind a progress
     * indicator, which both callbacks dismiss before acting.
     */
    private void submitCode() {
        if (!canSubmit) {
            return;
        }

        showProgress(activity);
        verifyCodeRequest = new SmsCodeRequest(activity);
        verifyCodeRequest.setCodeID(codeId);
        verifyCodeRequest.setSmsCode(inputCode);

        HttpApi.post(
                verifyCodeRequest.getUrl(),
                verifyCodeRequest.toRequestString(),
                new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        dismissProgress();
                        try {
                            JSONObject responseJson = new JSONObject(body);
                            int status = responseJson.getInt("status");

                            // Status 0 shows the server's alert title and message and keeps the
                            // user here; a status other than 0 or 1 does nothing further.
                            switch (status) {
                                case 0:
                                    showAlert(RegistStep2CodeAty.this.activity,
                                            responseJson.getString("alertTitle"),
                                            responseJson.getString("alertMsg"));
                                    break;
                                case 1:
                                    // The data field holds JSON as a string, so it is parsed a
                                    // second time to reach codeID.
                                    JSONObject dataJson = new JSONObject(responseJson.getString("data"));
                                    Intent intent = new Intent();
                                    intent.putExtra("codeID", dataJson.getString("codeID"));
                                    intent.setClass(activity, RegistStep3DataAty.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                    // Finishing this screen and the phone-number step means back
                                    // from the next step does not return to either.
                                    finish();
                                    RegistStep1PhoneAty.finishInstance();
                                    break;
                            }
                        } catch (Exception e) {
                            // A body missing status, the alert fields or data ends here and shows
                            // the data error labelled "002".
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
     * Requests a new SMS code by posting the stored codeData again; does nothing while the
     * countdown runs.
     */
    private void resendCode() {
        if (!canResend) {
            return;
        }

        showProgress(activity);
        sendCodeRequest = new DeviceInfoRequest(activity);

        HttpApi.post(
                sendCodeRequest.getSendCodeUrl(),
                codeData,
                new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String body) {
                        dismissProgress();
                        try {
                            JSONObject responseJson = new JSONObject(body);
                            int status = responseJson.getInt("status");

                            switch (status) {
                                case 0:
                                    showAlert(RegistStep2CodeAty.this.activity,
                                            responseJson.getString("alertTitle"),
                                            responseJson.getString("alertMsg"));
                                    break;
                                case 1:
                                    JSONObject dataJson = new JSONObject(responseJson.getString("data"));
                                    // Storing the new ID before restarting the countdown makes the
                                    // next submitCode use the fresh code. canResend is still true
                                    // here because resendCode only proceeds when it is, so
                                    // startCountdown is not skipped.
                                    codeId = dataJson.getString("codeID");
                                    startCountdown();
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
                        showNetworkError(activity, e);
                    }
                });
    }

    protected void initViews(Bundle savedInstanceState) {
        codeEdit = findViewById(R.id.edt_regist_step2_code);
        sendButton = findViewById(R.id.btn_regist_step2_send);
        resendButton = findViewById(R.id.btn_regist_step2_resend);
        timeText = findViewById(R.id.tv_regist_step2_time);
        codeText = findViewById(R.id.tv_regist_step2_code);
        underlineView = findViewById(R.id.iv_regist_step2_line);

        // Each edit rereads the whole field into inputCode, so submitCode always sends the current
        // text.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCode = codeEdit.getText().toString();

                // An empty field restores the normal text size, grey underline and hidden label
                // and disables submitting; any text at all switches to the code text size, red
                // underline and visible label and enables it. No length is checked beyond
                // non-empty.
                if (inputCode.length() == 0) {
                    codeEdit.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_size_normal));

                    underlineView.setBackgroundResource(R.color.background_under_line_gray);
                    codeText.setVisibility(View.INVISIBLE);

                    canSubmit = false;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                } else {
                    codeEdit.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimensionPixelSize(R.dimen.text_code));

                    underlineView.setBackgroundResource(R.color.red);
                    codeText.setVisibility(View.VISIBLE);

                    canSubmit = true;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                }
            }
        });
    }

    /**
     * Must run before any request is sent, since activity is set here and used by both network
     * calls.
     */
    protected void resetState() {
        activity = this;
        codeId = getIntent().getStringExtra("codeID");
        codeData = getIntent().getStringExtra("codeData");
    }

    protected void startInitialCountdown() {
        startCountdown();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step2_verification_code_new);

        // setContentView must come first so initViews finds the views, and initViews must precede
        // the countdown because startCountdown writes to resendButton and timeText.
        resetState();
        initViews(savedInstanceState);
        startInitialCountdown();
    }

    /**
     * Back does not close the screen directly; it only shows the SMS cancel dialog for the
     * normal-registration type.
     */
    @Override
    public void onBackPressed() {
        SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(
                activity,
                "SMS_CODE_TYPE_NORMAL_REGIST",
                true);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // The back icon takes the same path as the system back key.
            case R.id.iv_regist_step2_back:
                onBackPressed();
                break;
            case R.id.btn_regist_step2_send:
                if (canSubmit) {
                    submitCode();
                }
                break;
            case R.id.btn_regist_step2_resend:
                resendCode();
                break;
        }
    }
}
