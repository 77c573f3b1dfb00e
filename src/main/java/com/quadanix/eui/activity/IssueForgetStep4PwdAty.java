/*
 * Sets a new password: the user types it twice, one shared text watcher re-checks both fields on
 * every edit, and submit posts both entries with the photo group ID taken from the launching
 * intent. The watcher alone sets canSubmit and the send button's background, and submit reads that
 * flag plus the password strings the watcher cached. onCreate must run resetState before
 * initViews, because the watcher is built in resetState and registered on both fields in
 * initViews. A status-1 reply closes the earlier issue screens and shows a completion dialog. Back
 * and close both ask for confirmation before leaving.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.PasswordSetRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class IssueForgetStep4PwdAty extends BaseScreenActivity {

    private ConfirmDialog2 leaveDialog;
    private CompleteDialog noticeDialog;

    //定义请求数据接口
    private PasswordSetRequest request;
    private EditText passwordInput;             // 密码框
    private EditText confirmInput;              // 确认密码框
    private TextView strengthText;              // 密码强度
    private TextView statusText;                // 验证密码是否匹配
    private ImageView strengthIcon;             // 密码强度图标
    private TextWatcher textWatcher;            // 文本状态监测
    private Button sendButton;                  // 发送按钮

    /**
     * Read from the "photoGroupID" intent extra in resetState and sent unchanged with the password
     * request.
     */
    private String photoGroupId;

    /**
     * Copies of both fields, refreshed by the watcher on every edit and read by submit; they stay
     * null until the first edit.
     */
    private String password;                    // 输入密码
    private String confirmPassword;             // 确认密码
    private boolean passwordVisible = false;    // 密码是否可见
    /**
     * Set true only by the watcher, when both fields match and the strength is 2 or higher; any
     * other edit clears it, and submit returns early while it is false.
     */
    private boolean canSubmit = false;

    /**
     * Holds this screen for use as a context inside the anonymous watcher, request and dialog
     * callbacks.
     */
    private Activity activity;

    protected void initViews(Bundle savedInstanceState) {
        passwordInput = (EditText) findViewById(R.id.edt_forget_step4_pwd);
        confirmInput = (EditText) findViewById(R.id.edt_forget_step4_confirm);
        strengthText = (TextView) findViewById(R.id.tv_forget_step4_strength);
        strengthIcon = (ImageView) findViewById(R.id.iv_forget_step4_strength);
        statusText = (TextView) findViewById(R.id.tv_forget_step4_status);
        sendButton = (Button) findViewById(R.id.btn_forget_step4_send);
        passwordInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);
    }


    protected void resetState() {
        activity = this;
        photoGroupId = getIntent().getStringExtra("photoGroupID");

        // 文本框状态监听实例
        textWatcher = new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are read here instead of the edited Editable, because the same
                // watcher is attached to both inputs and an edit to either one must re-check the
                // pair.
                password = passwordInput.getText().toString();
                confirmPassword = confirmInput.getText().toString();
                if (password.length() > 0) {
                    showStrength(PasswordStrength.passwordStrength(password));
                } else {
                    strengthText.setVisibility(View.INVISIBLE);
                    strengthIcon.setVisibility(View.INVISIBLE);
                }

                // Example: both fields hold the same text rated 1, so the length message shows and
                // canSubmit ends false. If the text is rated 2 or more, the message hides, the
                // button turns red, and the early return skips the reset below.
                if (password.length() > 0 && confirmPassword.length() > 0) {
                    if (!password.equals(confirmPassword)) {
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(getResources().getString(R.string.issue_forget_step4_different));
                    } else {
                        if (PasswordStrength.passwordStrength(password) >= 2) {
                            statusText.setVisibility(View.INVISIBLE);
                            sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                            canSubmit = true;
                            return;
                        } else {
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setText(getResources().getString(
                                    R.string.issue_forget_step4_length));
                        }
                    }
                } else {
                    // With either field empty, the status text is hidden and the button goes grey.
                    statusText.setVisibility(View.INVISIBLE);
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                }
                // Every path except the matching, strong-enough one reaches this line, so a
                // mismatch or weak password after a valid state turns submission off again.
                canSubmit = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        };
    }


    protected void initListeners() {

    }

    /**
     * 显示密码强度
     *
     * @param level 级别：1~5级
     */
    private void showStrength(int level) {
        strengthText.setVisibility(View.VISIBLE);
        strengthIcon.setVisibility(View.VISIBLE);
        // Levels 4 and 5 share the top label and icon. A value outside 1–5 makes both views
        // visible without changing their text or image.
        switch (level) {
            case 1:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_weak));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step1));
                break;
            case 2:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_common));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step2));
                break;
            case 3:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_good));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step3));
                break;
            case 4:
            case 5:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_excellent));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step4));
                break;
        }
    }

    /**
     * 提交密码
     */
    private void submit() {
        if (!canSubmit) {
            return;
        }

        // Progress is dismissed in both callbacks before any dialog or notice is shown.
        showProgress(activity);
        request = new PasswordSetRequest(activity);
        request.setPhotoGroupID(photoGroupId);
        // Both entries go through AppUtils.sha1Hex before sending, so the raw text is never put in
        // the request.
        request.setPassword(AppUtils.sha1Hex(password));
        request.setPasswordConfirm(AppUtils.sha1Hex(confirmPassword));

        HttpApi.post(request.getPath(), request.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }

            @Override
            public void onSuccess(String data) {
                dismissProgress();
                try {
                    JSONObject res = new JSONObject(data);
                    int status = res.getInt("status");
                    // Status 0 shows the server's own alert title and message, status 1 shows the
                    // success notice, and any other status only dismisses progress. A reply that
                    // is not JSON or lacks these keys is logged and reported with code 002.
                    switch (status) {
                        case 0:
                            showAlert(activity, res.getString("alertTitle"), res.getString("alertMsg"));
                            break;
                        case 1:
                            showSuccessNotice();
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }
        });

    }

    /**
     * 密码可视
     */
    private void togglePasswordVisible() {
        int inputType;
        // passwordVisible holds the state before this call: the first toggle (false) switches both
        // fields to visible text, and the flag flips at the end.
        if (passwordVisible) {
            inputType = InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else {
            inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        passwordInput.setInputType(inputType);
        confirmInput.setInputType(inputType);

        // The default typeface is set again after each input-type change, so both fields keep the
        // same font in either mode.
        Typeface typeface = Typeface.DEFAULT;
        passwordInput.setTypeface(typeface);
        confirmInput.setTypeface(typeface);

        passwordVisible = !passwordVisible;
    }


    public void showSuccessNotice() {
        // 关闭上层所有
        IssueAty.finishIssue();
        noticeDialog = new CompleteDialog(activity);
        noticeDialog.setTitleText(getResources().getString(R.string.issue_forget_step4_alert_title))
                .setContent(getResources().getString(R.string.issue_forget_step4_alert_notice))
                .setButtonText(getResources().getString(R.string.issue_forget_step4_alert_ok))
                .setFinishOptions(true, false)
                .setDismissable(false)
                .show();
    }

    public void showLeaveConfirm() {
        leaveDialog = new ConfirmDialog2(activity);
        leaveDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_comfirm_verification_lost))
                .setOkText(getResources().getString(R.string.alert_confirm_ok))
                .setCancelText(getResources().getString(R.string.alert_confirm_cancel))
                .setFinishOnOk(true, false)
                .setDismissible(true)
                .show();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the screen directly; leaving always goes
        // through the confirmation dialog.
        this.showLeaveConfirm();
    }

    /**
     * 默认onClick属性处理
     *
     * @param v
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        // Close asks to confirm, send goes through submit's canSubmit check, and the show-password
        // checkbox toggles both fields; any other id is ignored.
        int id = v.getId();
        if (id == R.id.iv_forget_step4_close) {
            showLeaveConfirm();
        } else if (id == R.id.btn_forget_step4_send) {
            this.submit();
        } else if (id == R.id.ckb_forget_step4_show_pwd) {
            togglePasswordVisible();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_forget_step4_password);
        // resetState creates the watcher, which initViews then attaches, so this order must stay.
        resetState();
        initViews(savedInstanceState);
        initListeners();
    }
}
