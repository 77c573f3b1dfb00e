/*
 * Collects the verification code for a remittance. onCreate reads the check data, remittance
 * detail, country and code id from the intent, wires the input field and starts the resend
 * countdown. The send button posts the typed code with the current codeId; on status 1 the detail
 * and country are forwarded to RemitMoneyStep2DetailAty and this screen closes. The resend button
 * posts the stored check data, takes the new codeId from the reply and restarts the countdown.
 * canResend and countdownTimer are shared between startCountdown and the timer callbacks, and
 * every back action goes through the cancel dialog.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.CouponRedeemRequest;
import com.quadanix.eui.request.OtpVerifyRequest4;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitMoneyStep1FillinCodeAty extends BaseScreenActivity {
    private Activity activity;
    private TextView countdownText;
    private EditText codeInput;
    private TextView codeHintText;
    private ImageView underlineView;
    private Button sendButton;
    private Button resendButton;
    private String inputCode;
    /**
     * Starts as the code id from the intent and is replaced after each successful resend, so
     * verifyCode always sends whichever value is current.
     */
    private String codeId;
    private String country;
    private String checkData;
    private CountDownTimer countdownTimer;
    private String remitDetail;
    /**
     * True while no countdown is running. startCountdown sets it false and the timer's onFinish
     * sets it back, so a call during a running countdown starts no second timer.
     */
    private boolean canResend = true;
    private boolean codeFilled;
    private CouponRedeemRequest resendRequest;
    private OtpVerifyRequest4 sendRequest;

    private void verifyCode() {
        showProgress(activity);
        sendRequest = new OtpVerifyRequest4(activity);
        sendRequest.setCodeId(codeId);
        sendRequest.setCode(codeInput.getText().toString());
        // A non-zero resource id means the request rejected the code before sending. The progress
        // dialog is closed and the message shown, and no network call is made.
        if (sendRequest.getCodeErrorResId() != 0) {
            dismissProgress();
            String errorMessage = getResources().getString(sendRequest.getCodeErrorResId());
            showNotice(activity, errorMessage);
        } else {
            HttpApi.post(sendRequest.getEndpoint(),
                    sendRequest.toPayload(), new ApiCallback.StringCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        dismissProgress();
                        JSONObject responseObj = new JSONObject(responseBody);
                        // Status 0 shows the server message and keeps the user here, and status 1
                        // moves on. Any other status only leaves the progress dialog dismissed.
                        switch (responseObj.getInt("status")) {
                            case 0:
                                showNotice(activity, responseObj.getString("alertMsg"));
                        break;
                            case 1:
                                AppUtils.showShortToast(activity, responseObj.getString("alertMsg"));
                        // The next screen gets the remittance detail and country unchanged.
                        // Finishing this screen afterwards keeps the code screen out of the back
                        // stack.
                        Intent nextIntent = new Intent();
                        nextIntent.putExtra("DATA_REMIT_DETAIL", remitDetail);
                                nextIntent.putExtra("DATA_CONTRY", country);
                        nextIntent.setClass(activity, RemitMoneyStep2DetailAty.class);
                        startActivity(nextIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                        finish();
                                break;
                        }
                    } catch (Exception ex) {
                        // A body that is not JSON, or that lacks status or alertMsg, ends up here
                        // and shows data error 002.
                        Logger.logError(ex.toString());
                        showDataError(activity, "002");
                    }
                }

                @Override
                public void onFailure(Call call, Exception exception) {
                    dismissProgress();
                    showNetworkError(activity, exception);
                }
            });
        }
    }

    private void startCountdown() {
        if (canResend) {
            // Ticks every 1000 ms for AppConstants.countdownDuration milliseconds. Integer
            // division truncates the remaining time, so 59,999 ms shows as 59.
            countdownTimer = new CountDownTimer(AppConstants.countdownDuration, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String text = String.format(getString(R.string.regist_step6_otp_reciprocal), String.valueOf(millisUntilFinished / 1000));
                    countdownText.setText(text);
                }

                @Override
                public void onFinish() {
                    canResend = true;
                    resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
                    countdownText.setVisibility(View.INVISIBLE);
                }
            }.start();
            // The flag and the gray button mark a running countdown until onFinish clears the flag
            // and turns the button yellow again.
            canResend = false;
            resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
            countdownText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests a new code with the checkData from the intent. On status 1 the response "data"
     * gives the new codeId for the next verify; remitDetail stays the remittance detail for the
     * next screen.
     */
    private void resendCode() {
        showProgress(activity);
        resendRequest = new CouponRedeemRequest(activity);
        // The raw check data string from the intent is posted as the body, whereas verifyCode
        // builds its payload from the request object.
        HttpApi.post(resendRequest.getEndpoint(),
                checkData, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    dismissProgress();
                    JSONObject responseObj = new JSONObject(responseBody);
                    switch (responseObj.getInt("status")) {
                        case 0:
                            showNotice(activity, responseObj.getString("alertMsg"));
                            break;
                        case 1:
                            // The data field holds a JSON-encoded string, so it is parsed a second
                            // time to reach codeID.
                            JSONObject dataObj = new JSONObject(responseObj.getString("data"));
                            codeId = dataObj.getString("codeID");
                            // The countdown restarts only if the previous one has finished.
                            // Otherwise canResend is false and nothing starts, though codeId is
                            // still updated.
                            startCountdown();
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    showDataError(activity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                dismissProgress();
                showNetworkError(activity, exception);
            }
        });
    }

    protected void initViews(Bundle savedInstanceState) {
        codeInput = findViewById(R.id.edt_remit_money_fill_code_code);
        sendButton = findViewById(R.id.btn_remit_money_fill_code_send);
        resendButton = findViewById(R.id.btn_remit_money_fill_code_resend);
        countdownText = findViewById(R.id.tv_remit_money_fill_code_time);
        codeHintText = findViewById(R.id.tv_remit_money_fill_code_code);
        underlineView = findViewById(R.id.iv_remit_money_fill_code_line);
        // Each edit switches the field between empty and filled styling: text size (unit 0 means
        // pixels), underline color, send button color and hint visibility.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCode = codeInput.getText().toString();
                if (inputCode.length() == 0) {
                    codeInput.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                    underlineView.setBackgroundResource(R.color.background_under_line_gray);
                    codeFilled = false;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                    codeHintText.setVisibility(View.INVISIBLE);
                } else {
                    codeInput.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_code));
                    underlineView.setBackgroundResource(R.color.red);
                    codeFilled = true;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                    codeHintText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs before views and the countdown are set up. The activity reference and codeId set here
     * are used later by the request callbacks.
     */
    protected void resetState() {
        activity = this;
        checkData = getIntent().getStringExtra("DATA_REMIT_CHECKDATA");
        remitDetail = getIntent().getStringExtra("DATA_REMIT_DETAIL");
        country = getIntent().getStringExtra("DATA_CONTRY");
        codeId = getIntent().getStringExtra("DATA_CODE_ID");
    }

    protected void initCountdown() {
        startCountdown();
    }

    /**
     * super is not called, so the back key and the back icon only open the SMS cancel dialog for
     * the money-payment type rather than closing the screen.
     */
    @Override
    public void onBackPressed() {
        SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity, "SMS_CODE_TYPE_MONEY_PAYMENT", true);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_remit_money_fill_code_back:
                onBackPressed();
                break;
            case R.id.btn_remit_money_fill_code_send:
                verifyCode();
                break;
            case R.id.btn_remit_money_fill_code_resend:
                resendCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews, because its findViewById calls need the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_money_fill_code);
        resetState();
        initViews(savedInstanceState);
        initCountdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from updating the views of a destroyed
        // screen.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
