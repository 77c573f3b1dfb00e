/*
 * Runs the second step of the password reset: it shows a countdown before a new SMS code can be
 * requested, takes the code the user types, and posts it together with the code ID from step 1.
 * resetState reads codeID and forgetData from the intent, and initData starts the first countdown.
 * A resend posts the saved forgetData to the same path step 1 used and replaces codeId. A
 * successful verify routes to step 3 or step 4 depending on needPicAuth and closes step 1. The
 * canResend and canSubmit flags decide whether the resend and submit buttons do anything.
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
import com.quadanix.eui.request.ForgetAccountRequest;
import com.quadanix.eui.request.SmsVerifyRequest2;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class IssueForgetStep2CodeAty extends BaseScreenActivity {
    private Activity activity;
    private EditText codeEdit;
    private TextView timeText, codeHintText;
    private Button sendButton, resendButton;
    private ImageView underlineImage;
    /**
     * inputCode mirrors the edit box; codeId comes from the intent and is replaced after each
     * successful resend; forgetData is step 1's request body, reused unchanged for resends.
     */
    private String inputCode, codeId, forgetData;
    /**
     * canSubmit is true only while the edit box is non-empty; canResend is false while a countdown
     * runs.
     */
    private boolean canSubmit = false, canResend = true;
    private ForgetAccountRequest forgetParams;
    private SmsVerifyRequest2 verifyParams;

    /**
     * 倒计时功能。
     */
    private void startCountdown() {
        // The guard keeps a second call during a running countdown from starting another timer.
        if (canResend) {
            /**
             * 创建倒计时类
             * 每1秒执行一次onTick()方法
             */
            CountDownTimer timer = new CountDownTimer(AppConstants.SMS_COUNTDOWN_MILLIS.intValue(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    //参数对应的是字符串中的%1$s。
                    String formatText = String.format(getString(R.string.regist_step6_otp_reciprocal),
                            String.valueOf(millisUntilFinished / 1000));
                    timeText.setText(formatText);
                }

                @Override
                public void onFinish() {
                    //计时结束，重置各状态，开放重发功能。
                    canResend = true;
                    resendButton.setBackgroundResource(R.drawable.background_btn_yellow_8);
                    timeText.setVisibility(View.INVISIBLE);
                }
            };
            timer.start();

            //计时中不能点击。
            canResend = false;
            resendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * function 功能:点击重新发送。
     */
    private void resendCode() {
        // Clicks during the countdown are ignored without any request.
        if (!canResend)
            return;
        showProgress(activity);
        // The new request object is used only for its path; the body is the stored forgetData
        // string.
        forgetParams = new ForgetAccountRequest(activity);
        HttpApi.post(forgetParams.getPath(), forgetData, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject allObject = new JSONObject(response);
                    int status = allObject.getInt("status");
                    switch (status) {
                        case 0:
                            showAlert(activity, allObject.getString("alertTitle"), allObject.getString("alertMsg"));
                            break;
                        case 1:
                            JSONObject dataObject = new JSONObject(allObject.getString("data"));
                            // The next verifyCode sends this new ID, so the code from the newest
                            // SMS is the one checked.
                            codeId = dataObject.getString("codeID"); //更新codeId。
                            // A failed or rejected resend does not start a countdown, so resending
                            // stays enabled.
                            startCountdown(); //重发成功才开启下一次倒计时。
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    showDataError(activity, "004");
                }
            }
        });
    }

    /**
     * function 验证码校验接口，检验成功进入下一个页面。
     */
    private void verifyCode() {
        // Nothing is sent while the edit box is empty.
        if (!canSubmit)
            return;
        showProgress(activity);
        verifyParams = new SmsVerifyRequest2(activity);
        verifyParams.setCodeId(codeId);
        // The code is sent exactly as typed, without trimming.
        verifyParams.setSmsCode(inputCode);
        HttpApi.post(verifyParams.getApiPath(), verifyParams.toJsonString(), new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject allObject = new JSONObject(response); //解析数据。
                    int status = allObject.getInt("status");
                    switch (status) {
                        case 0:
                            showAlert(activity, allObject.getString("alertTitle"), allObject.getString("alertMsg"));
                            break;
                        case 1:
                            JSONObject dataObject = new JSONObject(allObject.getString("data"));
                            //判断是否需要照片认证。
                            if (dataObject.optString("needPicAuth", "0").equals("1")) {
                                Intent intent = new Intent();
                                //照片列表。
                                intent.putExtra("photoArray", dataObject.getString("photoList"));
                                //照片组ID。
                                intent.putExtra("photoGroupID", dataObject.getString("photoGroupID"));
                                intent.setClass(activity, IssueForgetStep3VerificationAty.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                finish();
                            } else { //无需照片认证,直接跳转到第四步。
                                Intent intent = new Intent();
                                //照片组ID。
                                intent.putExtra("photoGroupID", dataObject.getString("photoGroupID"));
                                intent.setClass(activity, IssueForgetStep4PwdAty.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                finish();
                            }

                            //第一步页面退出。
                            IssueForgetStep1PhoneAty.closeActivity();
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    // A missing key such as photoGroupID lands here and is shown as data error
                    // "002".
                    showDataError(activity, "002");
                }
            }
        });
    }

    protected void initViews(Bundle savedInstanceState) {
        //控件的绑定以及部分处理。
        codeEdit = findViewById(R.id.edt_forget_step2_code);
        sendButton = findViewById(R.id.btn_forget_step2_send);
        resendButton = findViewById(R.id.btn_forget_step2_resend);
        timeText = findViewById(R.id.tv_forget_step2_time);
        codeHintText = findViewById(R.id.tv_forget_step2_code);
        underlineImage = findViewById(R.id.iv_forget_step2_line);

        //注册输入框监听器。
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputCode = codeEdit.getText().toString();
                //验证码检测。设置编辑框，按钮状态等。
                if (inputCode.length() == 0) {
                    codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_normal));
                    underlineImage.setBackgroundResource(R.color.background_under_line_gray);
                    codeHintText.setVisibility(View.INVISIBLE);
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                    canSubmit = false;
                } else {
                    // Any non-empty input switches to the larger code text size, red underline and
                    // red button, and allows submitting; the length is not checked.
                    codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_code));
                    underlineImage.setBackgroundResource(R.color.red);
                    codeHintText.setVisibility(View.VISIBLE);
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                    canSubmit = true;
                }
            }
        });
    }

    protected void resetState() {
        //成员变量重置，属性读取等
        activity = this;
        // Both extras are put by step 1 under these same keys.
        codeId = getIntent().getStringExtra("codeID");
        forgetData = getIntent().getStringExtra("forgetData");

    }

    protected void initData() {
        startCountdown();
    }

    @Override
    public void onBackPressed() {
        // super is not called; leaving this step is handled by the dialog shown for the
        // forget-password type.
        SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(activity, "SMS_CODE_TYPE_FORGET_PASSWORD", true);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_forget_step2_back: //点击返回。
                this.onBackPressed();
                break;
            case R.id.btn_forget_step2_send: //检验验证码并进入下一页。
                verifyCode();
                break;
            case R.id.btn_forget_step2_resend: //重新发送验证码。
                resendCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ui
        setContentView(R.layout.activity_login_issue_forget_step2_code);

        // initViews must run before initData because startCountdown changes resendButton and
        // timeText straight away.
        resetState();
        //controlbinding,controlsetting
        initViews(savedInstanceState);
        //start countdown
        initData();
    }
}
