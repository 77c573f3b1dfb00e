/*
 * Checks the SMS code sent for a forgotten password and leads on to the reset screen. onCreate
 * reads codeID and forgetData from the launching intent and binds the views, then starts a
 * countdown; canResend blocks resending while it runs. verifyCode posts the stored code ID with
 * the typed code. On success, a dialog's OK opens MemberChangePwdForgetResetAty with the next code
 * ID and closes both this screen and the change-password screen. resendCode posts the saved
 * forgetData again, replaces codeId and restarts the countdown.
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
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.request.LogoutRequest;
import com.quadanix.eui.request.OtpVerifyRequest;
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
 * 忘记手机长密码页面
 *
 */
public class MemberChangePwdForgetAty extends BaseScreenActivity {

    /**
     * 在本页面的Activiy指针
     */
    private Activity activity;

    /**
     * EditText控件：验证码
     */
    private EditText codeEdit;

    /**
     * 提交验证码的按钮
     */
    private Button sendButton;

    /**
     * 重新发送验证码的按钮
     */
    private Button resendButton;

    /**
     * 显示计时秒的控件
     */
    private TextView timeText;

    /**
     * 在验证码框上面显示的验证码
     */
    private TextView codeText;

    /**
     * 验证将要跳转的Activtiy的传参
     */
    private String codeId;

    /**
     * 画线的控件
     */
    private ImageView lineView;

    /**
     * 用户输入的验证码
     */
    private String inputCode;

    /**
     * 是否可以重新发送短信
     */
    private boolean canResend = true;

    /**
     * 忘记密码的请求
     */
    private OtpVerifyRequest forgetPwdRequest;

    /**
     * 用户输入的验证码是否为空
     */
    private boolean codeValid;

    /**
     * 重新发送验证码的请求数据
     */
    private String forgetData;

    /**
     * 发送验证码的请求
     */
    private LogoutRequest smsCodeRequest;

    /**
     * 确认验证码的对话框
     */
    private CompleteDialog alertDialog8;

    /**
     * 验证验证码
     */
    private void verifyCode() {
        // Progress is dismissed either on the local validation failure below or in one of the two
        // network callbacks.
        showProgress(activity);
        forgetPwdRequest = new OtpVerifyRequest(activity);
        forgetPwdRequest.setCodeId(codeId);
        forgetPwdRequest.setCode(codeEdit.getText().toString());
        // validateCode returns 0 for acceptable input and otherwise a string resource ID; that
        // text is shown and no request is sent.
        if (forgetPwdRequest.validateCode() != 0) {
            dismissProgress();
            showNotice(activity,
                    getResources().getString(forgetPwdRequest.validateCode()));
        } else {
            HttpApi.post(forgetPwdRequest.getUrl(), forgetPwdRequest.toJsonString(), new ApiCallback.StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        dismissProgress();
                        JSONObject js = new JSONObject(result);
                        switch (js.getInt("status")) {
                            // 请求成功
                            case 1: {
                                // On status 1 the data field holds a JSON string whose codeID is
                                // meant for the next step. getString is used here, so a missing
                                // codeID reaches the catch block and gives data error "004".
                                final JSONObject json = new JSONObject(js.getString("data"));
                                final String nextCodeId = json.getString("codeID");
                                // 显示对话框
                                alertDialog8 = new CompleteDialog(activity);
                                alertDialog8.setTitleText(js.getString("alertTitle"))
                                        .setContent(js.getString("alertMsg"))
                                        .setButtonText(getResources().getString(R.string.tools_ok))
                                        .setOkListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dialog is marked not dismissable, so this OK
                                                // handler is the way forward. It starts the reset
                                                // screen with the new code ID, finishes this screen,
                                                // and closes the change-password screen through
                                                // finishCurrent.
                                                alertDialog8.dismiss();
                                                Intent intent = new Intent();
                                                intent.setClass(activity, MemberChangePwdForgetResetAty.class);
                                                intent.putExtra("DATA_CODE_ID", nextCodeId);
                                                startActivity(intent);
                                                finish();
                                                MemberChangePwdAty.finishCurrent();
                                            }
                                        })
                                        .setDismissable(false)
                                        .show();
                            }
                            break;
                            // 请求失败
                            case 0: {
                                // Status 0 shows the server's alertMsg; any other status only
                                // dismisses the progress indicator.
                                showNotice(activity, js.getString("alertMsg"));
                            }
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
                    showNetworkError(activity, e);
                }
            });
        }
    }

    /**
     * 重新发送验证码的倒计时
     */
    private void startCountdown() {
        // 启动计时
        if (canResend) {
            // 设置计时的时间长度
            CountDownTimer countDownTimer = new CountDownTimer(AppConstants.COUNTDOWN_MILLIS.intValue(), 1000) {
                // Ticks come once a second, and the label shows whole seconds left by integer
                // division; for example, 59999 ms left shows 59.
                @Override
                public void onTick(long millisUntilFinished) {
                    String text = String.format(getString(R.string.regist_step6_otp_reciprocal), String.valueOf(millisUntilFinished / 1000));
                    timeText.setText(text);
                }

                @Override
                public void onFinish() {
                    // When time runs out resending is allowed again, the resend button turns
                    // yellow and the countdown label is hidden.
                    canResend = true;
                    resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
                    timeText.setVisibility(View.INVISIBLE);
                }
            }.start();
            // The flag is cleared right after start, so a call while a countdown runs starts no
            // second timer. Meanwhile the resend button is gray and the countdown label is shown.
            canResend = false;
            resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 重新发送短信
     */
    private void resendCode() {
        // Taps during the countdown are ignored because canResend stays false until onFinish.
        if (!canResend) {
            return;
        }

        showProgress(activity);
        smsCodeRequest = new LogoutRequest(activity);

        // smsCodeRequest supplies only the URL. The body is forgetData, the request JSON handed
        // over by the change-password screen, so the resend repeats that original request.
        HttpApi.post(smsCodeRequest.getUrl(), forgetData, new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject js = new JSONObject(result);
                    switch (js.getInt("status")) {
                        // 请求成功
                        case 1:
                            JSONObject json = new JSONObject(js
                                    .getString("data"));
                            AppUtils.showShortToast(activity,
                                    js.getString("alertMsg"));
                            // The new codeID replaces the old one, so the next verifyCode sends
                            // the ID of the latest SMS; the countdown is then restarted.
                            codeId = json.getString("codeID");
                            startCountdown();
                            break;
                        // 请求失败
                        case 0:
                            showNotice(activity, js.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    // A reply that is not JSON or lacks status, data, alertMsg or codeID is logged
                    // and reported as data error "002".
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

    protected void initViews(Bundle savedInstanceState) {

        // 初始化控件
        codeEdit = (EditText) findViewById(R.id.edt_member_change_pwd_forget_code);
        sendButton = (Button) findViewById(R.id.btn_member_change_pwd_forget_send);
        resendButton = (Button) findViewById(R.id.btn_member_change_pwd_forget_resend);
        timeText = (TextView) findViewById(R.id.tv_member_change_pwd_forget_time);
        codeText = (TextView) findViewById(R.id.tv_member_change_pwd_forget_code);
        TextView noticeText = (TextView) findViewById(R.id.tv_member_change_pwd_forget_notice);
        lineView = (ImageView) findViewById(R.id.iv_member_change_pwd_forget_line);

        // 文本框监听器
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 拿值
                inputCode = codeEdit.getText().toString();

                // 判断文字框是否有值
                if (inputCode.length() == 0) {
                    // Only emptiness matters here. An empty field restores the normal text size,
                    // the gray underline, the hidden code label and the gray send button. Any text
                    // switches to the larger code size, the red underline, the visible label and
                    // the red button. codeValid records which of the two cases applies.
                    codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                    lineView.setBackgroundResource(R.color.background_under_line_gray);
                    codeText.setVisibility(View.INVISIBLE);
                    codeValid = false;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                } else {
                    codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_code));
                    lineView.setBackgroundResource(R.color.red);
                    codeText.setVisibility(View.VISIBLE);
                    codeValid = true;
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                }
            }
        });
    }

    protected void resetState() {
        // 初始化数据
        activity = this;
        // These extras are put by MemberChangePwdAty.requestSmsCode: codeID identifies the sent
        // SMS and forgetData is the JSON body that resendCode posts again.
        codeId = getIntent().getStringExtra("codeID");
        getIntent().getStringExtra("verType");
        forgetData = getIntent().getStringExtra("forgetData");
    }

    /**
     * 立即启动倒计时功能
     */
    protected void initData() {
        // canResend starts true, so this first call starts the countdown and blocks resending
        // until it finishes.
        startCountdown();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is not called; back instead shows the SMS cancel dialog with
        // the reset-password code type and a true flag.
        SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity, "SMS_CODE_TYPE_RESET_PASSWORD", true);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            // 点击返回图标
            case R.id.iv_member_change_pwd_forget_back: {
                // The back icon goes through onBackPressed, so it shows the same cancel dialog.
                onBackPressed();
            }
            break;
            // 点击重新发送
            case R.id.btn_member_change_pwd_forget_resend: {
                resendCode();
            }
            break;
            // 点击发送
            case R.id.btn_member_change_pwd_forget_send: {
                verifyCode();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_change_pwd_forget_code);
        // initViews must come before initData, because the countdown started there writes to
        // timeText and resendButton.
        resetState();
        initViews(savedInstanceState);
        initData();
    }

}
