/*
 * Third registration step: the screen collects a first name and a password typed twice, shows the
 * password's strength, hashes both passwords into a RegisterRequest and posts it. onCreate calls
 * resetState, which builds the request model and the text watchers, before initViews attaches
 * those watchers to the fields. Every edit refills and revalidates the model to color the send
 * button, and the send click validates again before submitting. A successful reply stores the
 * login token and then either offers the Messenger chatbot, after which onResume moves on to the
 * photo step, or offers photo upload or skip. The static currentActivity is shared with other
 * screens through finishCurrent.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.RegisterRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Registration form screen; it handles the close icon, the show-password checkbox and the send
 * button itself through onClick.
 */
public class RegistStep3DataAty extends BaseScreenActivity implements View.OnClickListener {

    /**
     * Static reference to the instance that last ran resetState. It is used as the Context for
     * dialogs, preferences and intents, and by finishCurrent.
     */
    private static Activity currentActivity;

    /** Model */
    private RegisterRequest registModel;

    /** Views */
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private EditText firstNameEdit;
    private TextView strengthText;
    private ImageView strengthIcon;
    private Button sendButton;

    private ConfirmDialog2 leaveConfirmDialog;
    private ConfirmDialog noticeDialog;


    /**
     * Created in resetState, which onCreate runs before initViews attaches them; in the other
     * order they would still be null when added to the fields.
     */
    private TextWatcher buttonWatcher;
    private TextWatcher strengthWatcher;

    /** State */
    private boolean pwdVisible = false;
    /**
     * Taken from the "codeID" intent extra, so it is null when the extra is absent; collectInput
     * copies it into the request.
     */
    private String codeId;
    /**
     * Set true just before Messenger is opened. While it is true, each onResume starts the return
     * delay, and either that timer or showWithoutMessengerDialog clears it.
     */
    private boolean messengerPending = false;


    /** Shows the strength label and icon for a strength level from 1 (weak) to 5 (4 and 5 excellent). */
    private void updateStrength(int s){
        strengthText.setVisibility(View.VISIBLE);
        strengthIcon.setVisibility(View.VISIBLE);
        // Levels 4 and 5 share the excellent label and icon. Any other value makes the views
        // visible but leaves their previous text and image.
        switch (s){
            case 1:
                strengthText.setText(this.getString(R.string.regist_step5_account_password_strength_weak));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step1));
                break;
            case 2:
                strengthText.setText(this.getString(R.string.regist_step5_account_password_strength_common));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step2));
                break;
            case 3:
                strengthText.setText(this.getString(R.string.regist_step5_account_password_strength_good));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step3));
                break;
            case 5:
            case 4:
                strengthText.setText(this.getString(R.string.regist_step5_account_password_strength_excellent));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step4));
                break;
        }
    }

    /**
     * Finishes the last recorded instance, if there is one. The reference is not cleared here.
     */
    public static void finishCurrent() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /** Offers uploading the ID photo or skipping when Messenger can't be used. */
    private void showWithoutMessengerDialog() {
        // Cleared so that a later onResume does not start the Messenger delay again.
        messengerPending = false;
        Logger.logDebug("WITHOUT MESSENGER");
        noticeDialog = new ConfirmDialog(currentActivity);
        noticeDialog.setTitleText(this.getString(R.string.tools_prompt))
                .setContentText(this.getString(R.string.dialog_regist_notice_without_messenger))
                .setHideCancel(false)
                .setBackgroundRes(R.drawable.background_btn_yellow_18)
                .setOkButton(this.getString(R.string.dialog_regist_notice_without_messenger_upload), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        // On API 21 and lower, upload goes to RemitARCVerificationAty with
                        // IS_MAIN_ALIVE and a slide-in animation. Newer versions go to front photo
                        // capture with its cancel button hidden.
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
                        // Both branches close this screen after starting the next one.
                        finish();
                    }
                })
                .setCancelButton(this.getString(R.string.dialog_regist_notice_without_messenger_skip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                        // Skip starts MainAty only when no instance of it is recorded; otherwise
                        // this screen is just finished.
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
     * Shows progress, validates, then posts the request JSON. The progress indicator is dismissed
     * on every path: validation failure, success and network failure.
     */
    private void submitRegistration() {
        showProgress(currentActivity);
        int validateState = registModel.validateRegistration();
        if (validateState != 0) {
            dismissProgress();
            showNotice(currentActivity, getString(registModel.validateRegistration()));
            return;
        }

        HttpApi.post(registModel.getUrl(), registModel.toJsonString(), new ApiCallback.StringCallback(){
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Status 0 shows the server's alert title and message and status 1 is success.
                    // Any other status only dismisses progress and shows nothing.
                    int status = jObj.getInt("status");
                    switch (status) {
                        case 0:
                            showAlert(currentActivity, jObj.getString("alertTitle"), jObj.getString("alertMsg"));
                            break;
                        case 1:
                            // The data field is a JSON string that is parsed again. A missing
                            // status, data or token throws, and the catch below shows data error
                            // "002".
                            JSONObject dataObject = new JSONObject(jObj.getString("data"));
                            // Marks the user as logged in with the returned token, not through
                            // Facebook, before any follow-up dialog.
                            AppUtils.savePreference(currentActivity, "login_status", "1");
                            AppUtils.savePreference(currentActivity, "token", dataObject.getString("token"));
                            AppUtils.savePreference(currentActivity, "facebook_Login", "0");

                            LoginAty.finishLoginActivity();

                            // Offer the Messenger chatbot when it is installed and not yet linked
                            final String chatbotUrl = dataObject.optString("chatbotUrl");
                            // All three must hold: chatbotUrl is non-empty (optString gives ""
                            // when it is missing), the isHasMessenger flag is true, and no chatID
                            // is stored yet.
                            if (!chatbotUrl.equals("") && AppUtils.getBooleanPreference(currentActivity, "isHasMessenger") &&
                                    AppUtils.getDecryptedPreference(currentActivity, "chatID").equals("")) {
                                messengerPending = true;
                                // Stored as "1" and later read back in onResume through
                                // getBooleanPreference to decide whether to continue to the photo
                                // step.
                                AppUtils.savePreference(currentActivity, "isLastActionRegist", "1");
                                Logger.logDebug("SYSTEM_IS_HAS_MESSENGER");
                                noticeDialog = new ConfirmDialog(currentActivity);
                                noticeDialog.setTitleText(RegistStep3DataAty.this.getString(R.string.tools_prompt))
                                        .setContentText(dataObject.optString("chatbotMsg", RegistStep3DataAty.this.getString(R.string.dialog_regist_notice_messenger)))
                                        .setHideCancel(true)
                                        .setBackgroundRes(R.drawable.background_btn_yellow_18)
                                        .setOkButton(dataObject.optString("chatbotBtn", RegistStep3DataAty.this.getString(R.string.tools_ok)), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Progress stays up while Messenger opens, and the
                                                // onResume timer dismisses it after the user
                                                // returns.
                                                showProgress(currentActivity);
                                                noticeDialog.dismiss();
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatbotUrl));
                                                    // The intent is bound to the Messenger package. If
                                                    // startActivity throws, for example because no
                                                    // activity can handle it, the catch removes the
                                                    // progress indicator and falls back to the
                                                    // upload-or-skip dialog.
                                                    intent.setPackage("com.facebook.orca");
                                                    startActivity(intent);
                                                } catch (Exception e) {
                                                    Logger.logError(e.toString());
                                                    dismissProgress();
                                                    showWithoutMessengerDialog();
                                                }
                                            }
                                        })
                                        .setDismissible(false)
                                        .show();
                            } else {
                                showWithoutMessengerDialog();
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "002");
                }
            }
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(currentActivity, e);
            }
        });
    }

    /** Copies the form input into the request, hashing both passwords (an empty one stays empty). */
    private void collectInput() {
        registModel.setNickName(firstNameEdit.getText().toString());
        // An empty field stays "" instead of being hashed, so validation can still report the
        // password as missing.
        registModel.setPassword(pwdEdit.length() == 0 ? "" : AppUtils.sha1Hex(pwdEdit.getText().toString()));
        registModel.setPasswordConfirm(pwdConfirmEdit.length() == 0 ? "" : AppUtils.sha1Hex(pwdConfirmEdit.getText().toString()));
        registModel.setCodeId(codeId);
    }

    /** Switches both password fields between hidden and visible text. */
    private void togglePasswordVisibility() {
        int type = pwdVisible
                ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        pwdEdit.setInputType(type);
        pwdConfirmEdit.setInputType(type);
        // The flag is flipped after the type is applied, so each call reverses the previous one
        // whatever state the checkbox shows.
        pwdVisible = !pwdVisible;
    }

    /** Colors the send button by whether the input currently validates. */
    private void refreshSendButton() {
        // Refills and hashes the whole model on every keystroke. The button is only recolored,
        // never disabled, so the send click must validate on its own.
        collectInput();
        if (registModel.validateRegistration() == 0) {
            sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
        } else {
            sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
        }
    }
    @Override
    protected void initViews(Bundle savedInstanceState) {
        pwdEdit = (EditText) findViewById(R.id.edt_regist_step3_pwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.edt_regist_step3_pwd_confirm);

        firstNameEdit = (EditText) findViewById(R.id.edt_regist_step3_firstname);
        strengthText = (TextView) findViewById(R.id.tv_regist_step3_strength);
        strengthIcon = (ImageView) findViewById(R.id.iv_regist_step3_strength);
        sendButton = (Button) findViewById(R.id.btn_regist_step3_send);

        // The password field carries both watchers, so each edit there runs refreshSendButton
        // twice.
        pwdEdit.addTextChangedListener(strengthWatcher);

        pwdEdit.addTextChangedListener(buttonWatcher);
        pwdConfirmEdit.addTextChangedListener(buttonWatcher);
        firstNameEdit.addTextChangedListener(buttonWatcher);

    }
    @Override
    protected void resetState() {
        // Set first because the RegisterRequest constructor, the watchers and every dialog use
        // currentActivity.
        currentActivity = this;

        // Each call starts from an empty request, and collectInput fills it from the fields.
        registModel = new RegisterRequest(currentActivity);
        codeId = getIntent().getStringExtra("codeID");

        buttonWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                refreshSendButton();
            }
        };


        strengthWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                int nPwdStrength;
                // An empty password hides the indicator with INVISIBLE, which keeps its layout
                // space.
                if (pwdEdit.getText().length()>0){

                    nPwdStrength = PasswordStrength.passwordStrength(pwdEdit.getText().toString());
                    updateStrength(nPwdStrength);
                }else{
                    strengthText.setVisibility(View.INVISIBLE);
                    strengthIcon.setVisibility(View.INVISIBLE);
                }
                refreshSendButton();
            }
        };
    }
    @Override
    protected void initExtra() {

    }

    /** Asks whether to leave with the data uncompleted. */
    public void showLeaveConfirmDialog() {
        leaveConfirmDialog = new ConfirmDialog2(currentActivity);
        leaveConfirmDialog
                .setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_confirm_data_uncompleted))
                .setOkText(getResources().getString(R.string.alert_confirm_ok))
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, false)
                .setDismissible(true)
                .show();
    }
    @Override
    public void onBackPressed() {
        showLeaveConfirmDialog();
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_regist_step3_close:
                showLeaveConfirmDialog();
                break;
            case R.id.ckb_regist_step3_show_pwd:
                togglePasswordVisibility();
                break;

            case R.id.btn_regist_step3_send:
                collectInput();

                // Validation is repeated on the freshly collected input. On failure the alert
                // shows the uncompleted-data title and the message from the returned resource id.
                if (registModel.validateRegistration() != 0) {
                    showAlert(currentActivity, getResources().getString(R.string.regist_step3_data_uncompleted), getString(registModel.validateRegistration()));
                } else {
                    submitRegistration();

                }
                break;

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and resetState must run before
        // it so the watchers exist.
        setContentView(R.layout.activity_regist_step3_basic_data_new);
        resetState();
        initViews(savedInstanceState);
        initExtra();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning from Messenger: wait a moment, then continue with the photo step
        if (messengerPending) {
            showProgress(currentActivity);
            // CountDownTimer takes milliseconds, so MESSENGER_RETURN_DELAY is a delay in ms. The
            // 1000 ms ticks do nothing.
            new CountDownTimer(AppConstants.MESSENGER_RETURN_DELAY.intValue(), 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    dismissProgress();
                    // The photo step starts only if the isLastActionRegist preference reads true.
                    // In both cases this screen then finishes, and the preference is not reset
                    // here.
                    if (AppUtils.getBooleanPreference(currentActivity, "isLastActionRegist")) {
                        messengerPending = false;
                        Intent intent = new Intent();
                        intent.setClass(currentActivity , RegistPhotoProcessFrontAty.class);
                        intent.putExtra("PHOTO_TYPE", "PHOTO_TYPE_FRONT");
                        startActivity(intent);
                    }
                    finish();
                }
            }.start();
        }
    }
}
