/*
 * Second step of registration via Facebook: the user types the SMS code, and it is verified
 * against a code ID passed in by the screen that opened this one. onCreate reads the intent
 * extras, binds the views and starts a resend countdown. A successful verify stores the login
 * session in preferences and closes the earlier screens. It then either hands the user to a
 * Messenger chatbot, with onResume continuing the flow on return, or shows a dialog offering
 * document upload. Resend posts the stored Facebook payload again to get a new code ID, and a
 * static reference lets other screens close this one.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.OtpVerifyRequest6;
import com.quadanix.eui.request.RegisterRequest3;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * SMS Verification Screen - FB Registration - Step 2
 *
 */
public class RegistFbStep2CodeAty extends BaseScreenActivity {

    private Button sendBtn, resendBtn;
    private EditText codeEdt;
    private ImageView underLine;
    private TextView timeTv, codeTv;

    /**
     * Guards resendCode: true only while no countdown is running, because startCountdown sets it
     * false and the timer's onFinish sets it back.
     */
    private boolean canResend = true;
    /**
     * Static handle to the newest instance, set in resetState; it is the context for dialogs,
     * requests and preferences, and the target of finishActivity.
     */
    private static Activity currentActivity;

    /**
     * codeId starts as the DATA_CODE_ID extra and is replaced by each successful resend, so
     * verifyCode sends the newest ID; facebookData is the raw body posted again on resend;
     * inputCode mirrors the edit text.
     */
    private String codeId, facebookData, inputCode;

    //Resend OTP request
    private RegisterRequest3 resendRequest;

    //OTP Verify
    private OtpVerifyRequest6 verifyRequest;
    /**
     * Shared by both result dialogs; each click handler dismisses whichever dialog was built last.
     */
    private ConfirmDialog dialog;
    /**
     * Set when the chatbot is offered so that onResume continues the flow after the user returns;
     * cleared when the no-Messenger dialog takes over or the flow moves on.
     */
    private boolean messengerPending = false;

    /**
     * Finishes the current instance, if any.
     */
    public static void finishActivity() {
        // Does nothing if no instance has been created yet.
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * showWithoutMessengerDialog
     */
    private void showWithoutMessengerDialog() {
        // Clearing the flag keeps onResume from running the Messenger follow-up once this dialog
        // has taken over.
        messengerPending = false;
        Logger.logDebug("WITHOUT MESSENGER");
        dialog = new ConfirmDialog(currentActivity);
        dialog.setTitleText(getString(R.string.tools_prompt))
                .setContentText(getString(R.string.dialog_regist_notice_messenger))
                .setHideCancel(false)
                .setOkButton(getString(R.string.dialog_regist_notice_without_messenger_upload),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // API level 21 and below open the ARC verification screen with
                                // IS_MAIN_ALIVE set to true; newer levels go straight to the front
                                // photo capture with its cancel button hidden.
                                if (Build.VERSION.SDK_INT <= 21) {
                                    Intent intent = new Intent();
                                    intent.setClass(currentActivity, RemitARCVerificationAty.class);
                                    intent.putExtra("IS_MAIN_ALIVE", true);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(currentActivity, RegistPhotoProcessFrontAty.class);
                                    intent.putExtra("PHOTO_TYPE", "PHOTO_TYPE_FRONT");
                                    intent.putExtra("PHOTO_SHOW_CANCEL", false);
                                    startActivity(intent);
                                }
                                // Both branches close this screen after starting the next one, so
                                // going back does not return to code entry.
                                finish();
                            }
                        })
                .setBackgroundRes(R.drawable.background_btn_yellow_18)
                .setCancelButton(getString(R.string.dialog_regist_notice_without_messenger_skip),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The main screen is started only when no instance of it is
                                // recorded, so a second copy is not stacked.
                                if (MainAty.currentActivity == null) {
                                    Intent intent = new Intent();
                                    intent.setClass(currentActivity, MainAty.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        })
                .setDismissible(false)
                .show();
    }

    /**
     * Starts the resend countdown if resending is currently allowed
     */
    private void startCountdown() {

        // A running countdown is left alone, so repeated calls never start overlapping timers.
        if (canResend) {

            // The length is AppConstants.resendInterval in milliseconds, with a tick once per
            // second.
            new CountDownTimer(AppConstants.resendInterval.intValue(), 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction; for example, 29,400 ms left shows 29.
                    String text = String.format(getString(R.string.regist_step6_otp_reciprocal), String.valueOf(millisUntilFinished / 1000L));
                    timeTv.setText(text);
                }

                @Override
                public void onFinish() {
                    canResend = true;
                    resendBtn.setBackgroundResource(R.drawable.background_btn_yellow_8);
                    timeTv.setVisibility(View.INVISIBLE);
                }
            }.start();

            // resend button is running count down -> can not click
            canResend = false;
            // Runs right after start, so the grey background and visible timer stay until onFinish
            // restores the yellow style.
            resendBtn.setBackgroundResource(R.drawable.bg_btn_gary_8);
            timeTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Facebook Resend OTP
     */
    private void resendCode() {

        // Taps during the countdown are ignored, which matches the grey look of the button.
        if (!canResend) {
            return;
        }

        showProgress(currentActivity);

        resendRequest = new RegisterRequest3(currentActivity);

        // The body is the Facebook registration payload exactly as it came from the previous
        // screen.
        HttpApi.post(resendRequest.getUrl(), facebookData, new ApiCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(currentActivity, e);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    dismissProgress();
                    JSONObject json = new JSONObject(response);
                    // Status 1 carries a JSON string under data with a fresh codeID, and status 0
                    // carries a server alert. Any other status is ignored without a message.
                    switch (json.getInt("status")) {
                        case 1:
                            try {
                                JSONObject dataReceived = new JSONObject(json.getString("data"));
                                codeId = dataReceived.getString("codeID");
                                // canResend is still true at this point, so a new countdown starts
                                // and blocks resending again.
                                startCountdown();
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // Error code 001 marks a malformed data payload; 002, in the outer
                                // catch, marks a response that could not be parsed or lacked
                                // fields.
                                showDataError(currentActivity, "001");
                            }
                            break;
                        case 0:
                            showAlert(currentActivity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "002");
                }
            }
        });
    }

    /**
     * Verify Code
     */
    private void verifyCode() {

        showProgress(currentActivity);

        verifyRequest = new OtpVerifyRequest6(currentActivity);

        // inputCode is set only by the text watcher, so it holds whatever is currently typed.
        verifyRequest.setSmsCode(inputCode);
        verifyRequest.setCodeID(codeId);

        // validate returns 0 for a valid request and otherwise a string resource ID; it is called
        // a second time to get that ID for the notice.
        if (verifyRequest.validate() != 0) {
            dismissProgress();
            showNotice(currentActivity, getResources().getString(verifyRequest.validate()));
        } else {

            HttpApi.post(verifyRequest.getPath(), verifyRequest.toBody(), new ApiCallback.StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    showNetworkError(currentActivity, e);
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        dismissProgress();
                        JSONObject json = new JSONObject(response);
                        switch (json.getInt("status")) {
                            case 1:
                                try {
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    // Marks the session as a Facebook login and caches the token
                                    // and profile; UserName joins first and last name with a
                                    // space, so "A" and "B" give "A B".
                                    AppUtils.savePreference(currentActivity, "login_status", "1");
                                    AppUtils.savePreference(currentActivity, "token", data.getString("token"));
                                    AppUtils.savePreference(currentActivity, "facebook_Login", "1");
                                    AppUtils.savePreference(currentActivity, "UserName", data.getString("firstName") + " " + data.getString("lastName"));
                                    AppUtils.savePreference(currentActivity, "UserFirstName", data.getString("firstName"));
                                    AppUtils.savePreference(currentActivity, "UserLastName", data.getString("lastName"));
                                    AppUtils.savePreference(currentActivity, "UserPhone", data.getString("cellphone"));
                                    AppUtils.savePreference(currentActivity, "UserCounrtyCode", data.getString("countryCode"));

                                    //Finish Step1 and Login Activities
                                    RegistFbStep1PhoneAty.finishRegistration();
                                    LoginAty.finishLoginActivity();

                                    //Messenger Chat box
                                    String chatbotUrl = data.optString("chatbotUrl");
                                    // The no-Messenger dialog is used when the server sends no
                                    // chatbot URL, when the isHasMessenger preference is false, or
                                    // when a chatID is already stored; only otherwise is the
                                    // chatbot offered.
                                    if (chatbotUrl.equals("")
                                            || !AppUtils.getBooleanPreference(currentActivity, "isHasMessenger")
                                            || !AppUtils.getDecryptedPreference(currentActivity, "chatID").equals("")) {
                                        showWithoutMessengerDialog();
                                    } else {
                                        // Set before leaving for Messenger; isLastActionRegist
                                        // tells the onResume follow-up to move on to the photo
                                        // step.
                                        messengerPending = true;
                                        AppUtils.savePreference(currentActivity, "isLastActionRegist", "1");
                                        Logger.logDebug("SYSTEM_IS_HAS_MESSENGER");
                                        dialog = new ConfirmDialog(currentActivity);
                                        dialog.setTitleText(getString(R.string.tools_prompt))
                                                .setContentText(data.optString("chatbotMsg", getString(R.string.dialog_regist_notice_messenger)))
                                                .setHideCancel(true)
                                                .setBackgroundRes(R.drawable.background_btn_yellow_18)
                                                .setOkButton(data.optString("chatbotBtn", getString(R.string.tools_ok)),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The progress indicator stays up while the user is
                                                                // in Messenger; the timer in onResume dismisses it.
                                                                showProgress(currentActivity);
                                                                dialog.dismiss();
                                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatbotUrl));
                                                                // Limiting the intent to the Messenger package opens
                                                                // the chatbot link in that app; this screen is not
                                                                // finished, so it resumes afterwards.
                                                                intent.setPackage("com.facebook.orca");
                                                                startActivity(intent);
                                                            }
                                                        })
                                                .setDismissible(false)
                                                .show();
                                    }
                                } catch (Exception e) {
                                    Logger.logError(e.toString());
                                    showDataError(currentActivity, "001");
                                }
                                break;
                            case 0:
                                // Unlike resend, a rejected code shows only the message as a
                                // notice, and the user stays here to try again.
                                showNotice(currentActivity, json.getString("alertMsg"));
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        showDataError(currentActivity, "002");
                    }
                }
            });
        }
    }

    protected void initView(Bundle savedInstanceState) {
        codeEdt = (EditText) findViewById(R.id.edt_regist_step2_code);
        sendBtn = (Button) findViewById(R.id.btn_regist_step2_send);
        resendBtn = (Button) findViewById(R.id.btn_regist_step2_resend);
        timeTv = (TextView) findViewById(R.id.tv_regist_step2_time);
        codeTv = (TextView) findViewById(R.id.tv_regist_step2_code);
        underLine = (ImageView) findViewById(R.id.iv_regist_step2_line);

        codeEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCode = codeEdt.getText().toString();

                // Empty input returns to normal text size and grey styling; any input switches to
                // the larger code size with a red underline and button and shows the code label.
                // Only the look changes, because the send button still calls verifyCode either
                // way. Unit 0 in setTextSize is pixels, which matches getDimensionPixelSize.
                if (inputCode.length() == 0) {
                    codeEdt.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                    underLine.setBackgroundResource(R.color.background_under_line_gray);
                    codeTv.setVisibility(View.INVISIBLE);
                    sendBtn.setBackgroundResource(R.drawable.bg_btn_gary_8);
                } else {
                    codeEdt.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.text_code));
                    underLine.setBackgroundResource(R.color.red);
                    codeTv.setVisibility(View.VISIBLE);
                    sendBtn.setBackgroundResource(R.drawable.bg_btn_red_8);
                }
            }
        });
    }

    protected void resetState() {
        currentActivity = this;

        // Get codeID for later verification
        codeId = getIntent().getStringExtra("DATA_CODE_ID");
        facebookData = getIntent().getStringExtra("DATA_FACEBOOK_REGIST");
    }

    protected void initEvents() {
        // Resending is blocked from the moment the screen opens until the first countdown ends.
        startCountdown();
    }

    @Override
    public void onBackPressed() {
        //Back does not leave directly; the SMS code cancel dialog is shown instead
        SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(currentActivity, "SMS_CODE_TYPE_FACEBOOK_REGIST", true);
    }

    /**
     * Dispatches taps from the back icon, the send button and the resend button by view ID; any
     * other ID does nothing.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_regist_step2_back:
                onBackPressed();
                break;
            case R.id.btn_regist_step2_send:
                verifyCode();
                break;
            case R.id.btn_regist_step2_resend:
                resendCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step2_verification_code);

        // The order matters: initEvents starts the countdown, which touches resendBtn and timeTv,
        // so initView must bind them first.
        resetState();
        initView(savedInstanceState);
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The follow-up runs only while a Messenger hand-off is pending; the progress covers a
        // wait of AppConstants.messengerDelay milliseconds.
        if (messengerPending) {
            showProgress(currentActivity);
            new CountDownTimer(AppConstants.messengerDelay.intValue(), 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    dismissProgress();
                    boolean isLastActionRegist = AppUtils.getBooleanPreference(currentActivity, "isLastActionRegist");
                    // While the preference is set, the flow moves on to the front photo step; in
                    // either case this screen then closes.
                    if (isLastActionRegist) {
                        messengerPending = false;
                        Intent intent = new Intent();
                        intent.setClass(currentActivity, RegistPhotoProcessFrontAty.class);
                        intent.putExtra("PHOTO_TYPE", "PHOTO_TYPE_FRONT");
                        startActivity(intent);
                    }
                    finish();
                }
            }.start();
        }
    }
}
