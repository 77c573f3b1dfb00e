/*
 * Runs the SMS-code step of an account transfer. resetState reads tempID, codeID, ARC,
 * transferFrom and accountData from the launching intent, initViews binds the views and a watcher
 * that enables sending once any code is typed, and loadData starts the resend countdown. Sending
 * posts an SmsVerifyRequest built from tempId, codeId and the typed code; on status 1 it opens the
 * completion screen, closes the earlier transfer screens and records the application in
 * preferences. Resending posts accountData again and stores the codeID and tempID from the reply,
 * so a later submit uses the newest pair.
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
import com.quadanix.eui.request.SmsVerifyRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class IssueTransferStep4CodeAty extends BaseScreenActivity {

    private EditText codeInput;
    private Button sendButton, resendButton;
    private TextView timeText, codeText;
    private ImageView lineImage;

    /**
     * True whenever the input holds at least one character; no other check on the code is made
     * before submitCode runs.
     */
    private boolean codeValid = false;
    /**
     * Shared gate between startCountdown and resendCode: it is cleared when a countdown starts and
     * set again only in onFinish, so while a timer runs neither a second timer nor a resend
     * request can start.
     */
    private boolean canResend = true;

    private String transferFrom;
    private String tempId, codeId, code, arc;
    private String sendType;
    private SmsVerifyRequest transferRequest;
    private Activity activity;

    /**
     * Request body taken from the intent and posted unchanged by every resend.
     */
    private String accountData;

    // Blocks the resend button until the countdown has finished
    private void startCountdown() {
        if (this.canResend) {
            // Ticks every 1000 ms, and the shown seconds use integer division, so 59,999 ms left
            // displays as 59.
            CountDownTimer tmr= new CountDownTimer(AppConstants.countdownMillis, 1000) {
                public void onTick(long millisUntilFinished) {
                    String msg = String.format(IssueTransferStep4CodeAty.this.getString(R.string.regist_step6_otp_reciprocal), String.valueOf(millisUntilFinished / 1000));
                    timeText.setText(msg);
                }

                public void onFinish() {
                    canResend = true;
                    resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
                    timeText.setVisibility(View.INVISIBLE);
                }
            };
            tmr.start();
            // The flag and visuals are switched right after start(), so the button stays gray and
            // the label visible for the whole run; onFinish restores the yellow background and
            // hides the label.
            this.canResend = false;
            resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    private void resendCode() {
        if (!canResend) {
            return;
        }
        showProgress(activity);
        // transferFrom must not be null, since a switch on a null String throws
        // NullPointerException before any request is made; a value matching neither case keeps
        // whatever sendType already held.
        switch (transferFrom){
            case "normal":
                sendType = AppConstants.normalTransferUrl;
                break;
            case "facebook":
                sendType = AppConstants.facebookTransferUrl;
                break;
        }
        HttpApi.post(sendType, accountData, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String responseString) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(responseString);
                    int status = json.getInt("status");
                    // Status 0 shows the server's alert text, status 1 replaces codeId and tempId
                    // and restarts the countdown, and any other status does nothing beyond the
                    // progress dialog already being dismissed. The data field is read as a string
                    // and then parsed again as JSON.
                    switch (status){
                        case 0:
                            showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        case 1:
                            JSONObject data = new JSONObject(json.getString("data"));
                            codeId = data.getString("codeID");
                            tempId = data.getString("tempID");
                            startCountdown();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    IssueTransferStep4CodeAty.this.showDataError(activity, "003");
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                dismissProgress();
                IssueTransferStep4CodeAty.this.showNetworkError(activity,exception);
            }
        });
    }

    /**
     * Uses the current tempId and codeId, which come either from the intent or from the last
     * successful resend, together with code as last set by the text watcher.
     */
    private void submitCode() {
        showProgress(activity);
        transferRequest = new SmsVerifyRequest(activity,transferFrom);
        transferRequest.setTempId(tempId);
        transferRequest.setCodeId(codeId);
        transferRequest.setSmsCode(code);
        HttpApi.post(transferRequest.getUrl(), transferRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String responseString) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(responseString);
                    int status = json.getInt("status");
                    switch (status){
                        case 0:
                            showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        // The completion screen is started before this one finishes, and the
                        // static helpers then close the earlier steps so back navigation cannot
                        // return to them. The four preferences written next are the keys
                        // LoginAty.loadData reads to decide its transfer banner and dialog.
                        case 1:
                            Intent intent = new Intent();
                            intent.setClass(activity,IssueTransferStep5CompleteAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            finish();
                            IssueTransferStep1PolicyAty.closeActivity();
                            IssueTransferStep2DataAty.finishCurrent();
                            IssueTransferStep3AccountAty.closeActivity();
                            IssueTransferStep3FacebookAty.finishActivity();
                            IssueTransferStep3NormalAty.finishActivity();
                            AppUtils.savePreference(activity,"isTransferApply","1");
                            AppUtils.savePreference(activity,"isTransferCompleted","0");
                            AppUtils.savePreference(activity,"isTransferCompletedStatus","");
                            AppUtils.savePreference(activity,"transferARC",arc);
                            break;
                        default:
                            break;
                    }
                } catch (Exception exception) {
                    Logger.logError(exception.toString());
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

    @Override
    protected void initViews(Bundle savedInstanceState) {
        codeInput = (EditText) findViewById(R.id.edt_transfer_step4_code);
        sendButton = (Button) findViewById(R.id.btn_transfer_step4_send);
        resendButton = (Button) findViewById(R.id.btn_transfer_step4_resend);
        timeText = (TextView) findViewById(R.id.tv_transfer_step4_time);
        codeText = (TextView) findViewById(R.id.tv_transfer_step4_code);
        lineImage = (ImageView) findViewById(R.id.iv_transfer_step4_line);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The whole field is read again on every edit, so code always matches the visible
                // text.
                code = codeInput.getText().toString();
                // An empty field restores the normal text size, the gray underline and the gray
                // send button and hides the label; any content switches to the larger code size,
                // the red underline and the red button.
                if(code.length()== 0){
                    codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,IssueTransferStep4CodeAty.this.getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                    lineImage.setBackgroundResource(R.color.background_under_line_gray);
                    codeText.setVisibility(View.INVISIBLE);
                    codeValid = false;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                }else{
                    codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,IssueTransferStep4CodeAty.this.getResources().getDimensionPixelSize(R.dimen.text_code));
                    lineImage.setBackgroundResource(R.color.red);
                    codeText.setVisibility(View.VISIBLE);
                    codeValid = true;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                }
            }
        });
    }

    @Override
    protected void resetState() {
        // Kept for the network callbacks and dialogs; each extra read below is null when the
        // launching intent did not supply it.
        activity = this;

        Intent intent = getIntent();
        tempId = intent.getStringExtra("tempID");
        codeId = intent.getStringExtra("codeID");
        arc = intent.getStringExtra("ARC");
        transferFrom = intent.getStringExtra("transferFrom");
        accountData = intent.getStringExtra("accountData");
    }

    @Override
    protected void loadData() {
        startCountdown();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly but opens the SMS-cancel dialog, which the back
        // icon in onClick also reaches.
        SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity, "SMS_CODE_TYPE_TRANSFER_ACCOUNT", true);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_transfer_step4_back:
                onBackPressed();
                break;
            case R.id.btn_transfer_step4_resend:
                IssueTransferStep4CodeAty.this.resendCode();
                break;
            case R.id.btn_transfer_step4_send:
                // A send tap is ignored while the field is empty.
                if (codeValid) {
                    IssueTransferStep4CodeAty.this.submitCode();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step4_verification);
        // resetState runs first so activity and the ids exist, and initViews runs before loadData
        // because startCountdown uses resendButton and timeText.
        resetState();
        initViews(savedInstanceState);
        loadData();
    }
}
