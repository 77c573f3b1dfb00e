/*
 * Lets the user set a new password in the forgot-password flow, using the code id passed in the
 * DATA_CODE_ID intent extra. onCreate builds a text watcher in resetState. initViews then finds
 * the views, attaches that watcher to both password fields and creates the PasswordRequest the
 * watcher fills. On each edit the watcher refreshes the strength label and icon and tints the send
 * button by the request's own validation. Tapping send refills the request, validates it again and
 * posts it through HttpApi, then shows the server's message as a notice. A checkbox switches both
 * fields between hidden and visible text.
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
import com.quadanix.eui.request.PasswordRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberChangePwdForgetResetAty extends BaseScreenActivity {

    /**
     * Set to this activity in resetState and used as the context for the request, bitmap decoding
     * and every dialog here; being static, it holds whichever instance ran resetState last.
     */
    private static Activity currentActivity;

    /**
     * Read from the DATA_CODE_ID extra, or null if the extra is absent; it is copied into the
     * request on every edit and again on submit.
     */
    private String dataCodeId;
    /**
     * False means the fields currently hide their text; togglePasswordVisibility reads this before
     * flipping it.
     */
    private boolean isPasswordVisible = false;

    /**
     * Created in initViews and refilled from the fields before each validation, so its values
     * follow the current text of both fields.
     */
    private PasswordRequest resetRequest;
    private TextWatcher passwordWatcher;

    // 编辑框
    private EditText edtNewPassword;
    private EditText edtConfirmPassword;
    // 文本
    private TextView tvPasswordStrength;
    // 图片
    private ImageView ivPasswordStrength;
    // 按钮
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_change_pwd_forget_reset);
        // resetState must run before initViews, because initViews attaches the watcher that
        // resetState builds.
        resetState();
        initViews(savedInstanceState);
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays only an exit slide to the right, with no enter animation for the screen
        // underneath.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // The back arrow and the cancel text both go through onBackPressed, so both get the
            // same exit animation.
            case R.id.iv_member_change_pwd_forget_reset_back:
                onBackPressed();
                break;
            case R.id.tv_member_change_pwd_forget_reset_cancle:
                onBackPressed();
                break;
            case R.id.ckb_member_change_pwd_forget_reset_show_pwd:
                togglePasswordVisibility();
                break;
            case R.id.btn_member_change_pwd_forget_reset_send:
                submitReset();
                break;
            default:
                break;
        }
    }

    protected void resetState() {
        currentActivity = this;
        dataCodeId = getIntent().getStringExtra("DATA_CODE_ID");
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Strength is judged only from the new-password field, even when the edit happened
                // in the confirm field; an empty new-password field hides both the label and the
                // icon.
                String password = edtNewPassword.getText().toString();
                if (password.length() > 0) {
                    int strength = PasswordStrength.passwordStrength(password);
                    showPasswordStrength(strength);
                } else {
                    tvPasswordStrength.setVisibility(View.INVISIBLE);
                    ivPasswordStrength.setVisibility(View.INVISIBLE);
                }
                // Both fields are hashed with sha1Hex, and the raw new password is also kept,
                // before validatePassword decides: 0 turns the send button red and any other
                // result makes it gray. Only the background changes here; submitReset repeats the
                // validation before sending.
                resetRequest.setCodeId(dataCodeId);
                resetRequest.setPassword(AppUtils.sha1Hex(edtNewPassword.getText().toString()));
                resetRequest.setPasswordConfirm(AppUtils.sha1Hex(edtConfirmPassword.getText().toString()));
                resetRequest.setPasswordRaw(edtNewPassword.getText().toString());
                boolean isConditionPassed = (resetRequest.validatePassword() == 0);
                btnSend.setBackgroundResource(isConditionPassed ? R.drawable.bg_btn_red_8 : R.drawable.bg_btn_gary_8);
            }
        };
    }

    protected void initViews(Bundle savedInstanceState) {
        edtNewPassword = (EditText) findViewById(R.id.edt_member_change_pwd_forget_reset_new);
        edtConfirmPassword = (EditText) findViewById(R.id.edt_member_change_pwd_forget_reset_confirm);
        tvPasswordStrength = (TextView) findViewById(R.id.tv_member_change_pwd_forget_reset_strength);
        ivPasswordStrength = (ImageView) findViewById(R.id.iv_member_change_pwd_forget_reset_strength);
        btnSend = (Button) findViewById(R.id.btn_member_change_pwd_forget_reset_send);
        // The same watcher serves both fields, so typing in either one revalidates the pair.
        edtNewPassword.addTextChangedListener(passwordWatcher);
        edtConfirmPassword.addTextChangedListener(passwordWatcher);
        // Created after the watcher is attached; the watcher fires only on later text changes, by
        // which point this field is set.
        resetRequest = new PasswordRequest(currentActivity);
    }

    protected void setupListeners() { }

    // 显示密码强度
    private void showPasswordStrength(int strength) {
        // Both views are made visible before the switch, so a strength outside 1 to 5 shows them
        // with whatever text and image they held last.
        tvPasswordStrength.setVisibility(View.VISIBLE);
        ivPasswordStrength.setVisibility(View.VISIBLE);
        switch (strength) {
            // Scores 4 and 5 share the top label and the step-4 icon; for example, a score of 3
            // falls to the next case and picks the good label with the step-3 icon.
            case 4:
            case 5:
                tvPasswordStrength.setText(getString(R.string.regist_step5_account_password_strength_excellent));
                ivPasswordStrength.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step4));
                break;
            case 3:
                tvPasswordStrength.setText(getString(R.string.regist_step5_account_password_strength_good));
                ivPasswordStrength.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step3));
                break;
            case 2:
                tvPasswordStrength.setText(getString(R.string.regist_step5_account_password_strength_common));
                ivPasswordStrength.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step2));
                break;
            case 1:
                tvPasswordStrength.setText(getString(R.string.regist_step5_account_password_strength_weak));
                ivPasswordStrength.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step1));
                break;
            default:
                break;
        }
    }

    // 发送重置密码请求
    private void submitReset() {
        // The progress dialog opens before validation, so every exit path below has to dismiss it.
        showProgress(currentActivity);
        // initViews normally creates the request; this guard covers the case where it is still
        // null.
        if (resetRequest == null) {
            resetRequest = new PasswordRequest(currentActivity);
        }

        // The fields are copied again because the watcher runs only on edits; without this, a tap
        // with no typing would send a request with no code id.
        resetRequest.setCodeId(dataCodeId);
        resetRequest.setPassword(AppUtils.sha1Hex(edtNewPassword.getText().toString()));
        resetRequest.setPasswordConfirm(AppUtils.sha1Hex(edtConfirmPassword.getText().toString()));
        resetRequest.setPasswordRaw(edtNewPassword.getText().toString());

        // A nonzero result from validatePassword is a string resource id, used directly as the
        // notice text.
        if (resetRequest.validatePassword() != 0) {
            dismissProgress();
            showNotice(currentActivity, getResources().getString(resetRequest.validatePassword()));
            return;
        }

        // 发送请求
        HttpApi.post(resetRequest.getEndpoint(), resetRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String raw) {
                try {
                    // The progress dialog is dismissed first, inside the try, so a malformed
                    // response still closes it before the data-error dialog appears.
                    dismissProgress();
                    JSONObject json = new JSONObject(raw);
                    // Status 1 shows the server's alertMsg through showNoticeWithOptions with both
                    // flags true, status 0 shows it as a plain notice, and any other status shows
                    // nothing; a non-JSON body or a missing field lands in the catch.
                    switch (json.getInt("status")) {
                        case 1:
                            showNoticeWithOptions(currentActivity, json.getString("alertMsg"), true, true);
                            break;
                        case 0:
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

            @Override
            public void onFailure(Call call, Exception error) {
                // A network failure closes the progress dialog and passes the exception to
                // showNetworkError.
                dismissProgress();
                showNetworkError(currentActivity, error);
            }
        });
    }

    // 密码可见切换
    private void togglePasswordVisibility() {
        // isPasswordVisible is read before it flips: starting from false, the first tap switches
        // both fields to visible-password input and the second switches them back.
        edtNewPassword.setInputType(isPasswordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edtConfirmPassword.setInputType(isPasswordVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The default typeface is set again after each input-type change, so both modes keep the
        // same font.
        edtNewPassword.setTypeface(Typeface.DEFAULT);
        edtConfirmPassword.setTypeface(Typeface.DEFAULT);
        isPasswordVisible = !isPasswordVisible;
    }

}
