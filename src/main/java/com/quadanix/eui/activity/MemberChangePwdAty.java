/*
 * Lets a user change a password by entering the old one, a new one and a confirmation, and offers
 * an SMS route when the old one is forgotten. onCreate runs resetState, which records this
 * instance and builds one text watcher, then initViews, which attaches that watcher to all three
 * fields so every edit refreshes the strength indicator and the canSubmit flag. onClick sends taps
 * on. The send button calls submitChangePwd, which hashes the inputs and posts them. The forget
 * link opens a dialog whose OK calls requestSmsCode, which moves on to MemberChangePwdForgetAty;
 * that screen later closes this one through the static finishCurrent.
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
import com.quadanix.eui.request.LogoutRequest;
import com.quadanix.eui.request.PasswordChangeRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 变更安全型密码页面
 *
 */

public class MemberChangePwdAty extends BaseScreenActivity {


    /**
     * 确认密码输入框
     */
    private EditText confirmPwdEdit;
    /**
     * 新密码输入框
     */
    private EditText newPwdEdit;
    /**
     * 旧密码输入框
     */
    private EditText oldPwdEdit;
    /**
     * 密码安全度
     */
    private TextView strengthText;
    /**
     * 密码安全图标
     */
    private ImageView strengthIcon;
    /**
     * 提交密码修改的按钮
     */
    private Button sendButton;
    /**
     * 修改密码的请求
     */
    private PasswordChangeRequest changePwdRequest;
    /**
     * 发送验证码的请求
     */
    private LogoutRequest smsCodeRequest;
    /**
     * 长密码文字框监听器
     */
    private TextWatcher textWatcher;
    /**
     * 是否可以提交修改的标志
     */
    private boolean canSubmit = false;
    /**
     * 用户在确认页面输入的新密码
     */
    private String newPwd;
    /**
     * 用户在确认页面输入的旧密码
     */
    private String oldPwd;
    /**
     * 用户在确认页面输入的确认密码
     */
    private String confirmPwd;
    /**
     * 控制密码输入框的可视状态
     */
    private boolean passwordVisible = false;
    /**
     * 忘记密码提示框
     */
    private ConfirmDialog2 forgetDialog;
    /**
     * 提示对话框
     */
    private CompleteDialog messageDialog;

    /**
     * Set to the newest instance in resetState; finishCurrent, the request callbacks and the
     * dialogs use it as their context.
     */
    private static Activity currentActivity;

    /**
     * 更新新密码栏的安全度
     */
    private void updatePasswordStrength(int strength) {
        // Both views are made visible before the switch, so a score outside 1 to 5 leaves them
        // showing their previous label and icon. For example, a score of 2 shows the common label
        // with the step2 icon, while 4 and 5 share the excellent label and step4 icon.
        strengthText.setVisibility(View.VISIBLE);
        strengthIcon.setVisibility(View.VISIBLE);
        switch (strength) {
            case 1:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_weak));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step1));
                break;
            case 2:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_common));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step2));
                break;
            case 3:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_good));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step3));
                break;
            case 5:
            case 4:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_excellent));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step4));
                break;
            default:
                break;
        }
    }

    /**
     * Finishes the instance last recorded by resetState and does nothing if none has been
     * recorded; the code screen calls it after a code is verified.
     */
    public static void finishCurrent() {
        if (currentActivity != null) {
            currentActivity.finish();
        }

    }

    /**
     * 发送短信验证码
     */
    private void requestSmsCode() {
        // Progress is shown before the post; onSuccess dismisses it before parsing and onFailure
        // dismisses it before its notice.
        showProgress(currentActivity);
        smsCodeRequest = new LogoutRequest(currentActivity);

        // The request's own JSON is posted, and the same string is later passed on as forgetData
        // so the code screen can resend an identical body.
        HttpApi.post(smsCodeRequest.getUrl(), smsCodeRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject js = new JSONObject(result);
                    switch (js.getInt("status")) {
                        // 请求成功
                        case 1:
                            // Status 1 means the SMS was sent. The data field holds a JSON string
                            // whose codeID identifies that code, and optString keeps a missing
                            // codeID from throwing. The code ID and the request JSON go to the
                            // code screen, and this screen then finishes.
                            final JSONObject json = new JSONObject(js
                                    .getString("data"));
                            AppUtils.showLongToast(currentActivity,
                                    js.getString("alertMsg"));
                            // 拼装下一个Activity
                            Intent intent = new Intent();
                            intent.setClass(currentActivity, MemberChangePwdForgetAty.class);
                            intent.putExtra("codeID", json.optString("codeID"));
                            intent.putExtra("forgetData", smsCodeRequest.toJsonString());
                            // 跳转Activity
                            startActivity(intent);
                            finish();
                            break;
                        // 请求失败
                        case 0:
                            // Status 0 shows the server's alertMsg; any other status only
                            // dismisses the progress indicator.
                            showNotice(currentActivity,
                                    js.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // A reply that is not JSON or lacks status, data or alertMsg is logged and
                    // reported with the generic network error text.
                    Logger.logError(e.toString());
                    showNotice(currentActivity, getResources().getString(R.string.tools_internet_error));
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNotice(currentActivity, getResources().getString(R.string.tools_internet_error));
            }
        });
    }

    /**
     * 提交修改安全型密码
     */
    private void submitChangePwd() {
        // canSubmit is true only while all three fields are non-empty, so a tap on the gray button
        // returns here without any request.
        if (!canSubmit) {
            return;
        }
        showProgress(currentActivity);
        // The old, new and confirm values are sent as SHA-1 hex digests, while setPassword
        // receives the new password as typed.
        changePwdRequest = new PasswordChangeRequest(currentActivity);
        // 设置请求数据
        changePwdRequest.setPasswordOld(AppUtils.sha1Hex(oldPwd));
        changePwdRequest.setPasswordNew(AppUtils.sha1Hex(newPwd));
        changePwdRequest.setPasswordConfirm(AppUtils.sha1Hex(confirmPwd));
        changePwdRequest.setPassword(newPwd);

        // 判断数据是否过验证的代码
        if (changePwdRequest.validate() != 0) {
            // validate returns 0 when the data passes and otherwise a string resource ID, which is
            // shown as the notice; progress is dismissed here because no request is sent on this
            // path.
            dismissProgress();
            showNotice(currentActivity, getResources().getString(changePwdRequest.validate()));
        } else {
            // 请求网络
            HttpApi.post(changePwdRequest.getUrl(), changePwdRequest.toPayload(), new ApiCallback.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    dismissProgress();
                    try {

                        JSONObject js = new JSONObject(result);
                        switch (js.getInt("status")) {
                            // 请求成功
                            case 1:
                                // On status 1 a completion dialog is built from the server's
                                // alertTitle and alertMsg and marked not dismissable; status 0
                                // shows the same two fields in an alert.
                                messageDialog = new CompleteDialog(currentActivity);
                                messageDialog.setTitleText(js.getString("alertTitle"))
                                        .setContent(js.getString("alertMsg"))
                                        .setButtonText(getResources().getString(R.string.tools_ok))
                                        .setButtonBackground(R.drawable.background_btn_yellow_18)
                                        .setDismissable(false)
                                        .setFinishOptions(true, true)
                                        .show();
                                break;
                            // 请求失败
                            case 0:
                                showAlert(currentActivity,
                                        js.getString("alertTitle"),
                                        js.getString("alertMsg"));
                                break;
                            default:
                                break;
                        }

                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        // A reply that is not JSON or lacks an expected field is logged and
                        // reported as data error "002".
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
    }

    /**
     * 设置密码的可见不可见的属性方法
     */
    private void togglePasswordVisibility() {

        final int visibility;
        // passwordVisible holds the state before this tap. When it is true both fields go back to
        // masked text, otherwise they switch to the visible-password variation, and the flag is
        // flipped at the end. Only the new and confirm fields change. Both are reset to the
        // default typeface so the font looks the same in either state.
        if (passwordVisible) {
            visibility = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else {
            visibility = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        newPwdEdit.setInputType(visibility);
        confirmPwdEdit.setInputType(visibility);
        // convert fonts to default
        newPwdEdit.setTypeface(Typeface.DEFAULT);
        confirmPwdEdit.setTypeface(Typeface.DEFAULT);
        passwordVisible = !passwordVisible;
    }

    protected void initViews(Bundle savedInstanceState) {

        // 初始化控件
        oldPwdEdit = (EditText) findViewById(R.id.edt_member_change_pwd_old);
        newPwdEdit = (EditText) findViewById(R.id.edt_member_change_pwd_new);
        confirmPwdEdit = (EditText) findViewById(R.id.edt_member_change_pwd_confirm);
        strengthText = (TextView) findViewById(R.id.tv_member_change_pwd_strength);
        strengthIcon = (ImageView) findViewById(R.id.iv_member_change_pwd_strength);
        sendButton = (Button) findViewById(R.id.btn_member_change_pwd_send);

        // resetState has already created this watcher, so the same instance serves all three
        // fields and an edit in any one recomputes the state from all of them.
        oldPwdEdit.addTextChangedListener(textWatcher);
        newPwdEdit.addTextChangedListener(textWatcher);
        confirmPwdEdit.addTextChangedListener(textWatcher);
    }

    protected void resetState() {
        // This must run before initViews, which attaches the watcher built here.
        currentActivity = this;

        // 实例化文字框监听器
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // All three values are read again on every change and cached in the fields that
            // submitChangePwd hashes, so a submission uses the latest text.
            @Override
            public void afterTextChanged(Editable s) {
                // 拿输入框的值
                oldPwd = oldPwdEdit.getText().toString();
                newPwd = newPwdEdit.getText().toString();
                confirmPwd = confirmPwdEdit.getText().toString();

                // 当手机长密码有值，设置相关的安全度
                if (newPwd.length() > 0) {
                    // PasswordStrength's score picks the label and icon; when the new field is
                    // empty the indicator is hidden instead.
                    updatePasswordStrength(PasswordStrength.passwordStrength(newPwd));
                } else {
                    strengthText.setVisibility(View.INVISIBLE);
                    strengthIcon.setVisibility(View.INVISIBLE);
                }
                // 输入框填写完毕，改变按钮样式
                if (newPwd.length() > 0 && confirmPwd.length() > 0 && oldPwd.length() > 0) {
                    // Only emptiness is checked. Example: old "a", new empty and confirm "b" give
                    // the gray button and canSubmit false; typing one character into the new field
                    // turns the button red and allows submission.
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                    canSubmit = true;
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                    canSubmit = false;
                }
            }
        };
    }

    protected void initData() {

    }

    /**
     * 退出本页面的特殊效果的按键事件
     */
    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after the default back handling, the same exit used
        // by the back icon and the cancel link.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // 返回按键
            case R.id.iv_member_change_pwd_back:
            case R.id.tv_member_change_pwd_cancle: {
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
            }
            break;

            // 忘记密码
            case R.id.tv_member_change_pwd_forget: {
                // The dialog text is formatted with the phone number from the decrypted
                // "UserPhone" preference. The dialog is marked not dismissible, and OK closes it
                // before calling requestSmsCode.
                forgetDialog = new ConfirmDialog2(currentActivity);
                forgetDialog.setDialogTitle(getString(R.string.issue_forget))
                        .setContent(String.format(
                                currentActivity.getString(R.string.member_account_safety_change_forget_password_sms_dialog_content),
                                AppUtils.getDecryptedPreference(currentActivity, "UserPhone")))
                        .setDismissible(false)
                        .setCancelText(getString(R.string.alert_confirm_cancel))
                        .setOkAction(getString(R.string.tools_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                forgetDialog.dismiss();
                                requestSmsCode();
                            }
                        })
                        .show();
            }
            break;

            // 点击发送
            case R.id.btn_member_change_pwd_send: {
                submitChangePwd();
            }
            break;

            // 显示密码
            case R.id.ckb_member_change_pwd_show_pwd: {
                togglePasswordVisibility();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetState must run before initViews because initViews registers the watcher that
        // resetState creates; initData has an empty body.
        setContentView(R.layout.activity_member_change_password);
        // 初始化数据
        resetState();
        // 初始化界面
        initViews(savedInstanceState);
        initData();
    }
}
