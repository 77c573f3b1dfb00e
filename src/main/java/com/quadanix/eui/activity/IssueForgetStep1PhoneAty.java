/*
 * Runs the first step of a password reset: it reads a phone number, a country calling code and a
 * second ID field, checks them through a ForgetAccountRequest, asks the user to confirm the
 * number, then posts the request. On success it opens the code-entry screen with the returned code
 * ID and the same request body. onCreate must call resetState, initViews and initData in that
 * order, because resetState builds the TextWatcher that initViews attaches, and initData creates
 * the request object that the watcher updates. The static currentActivity lets later steps close
 * this screen through closeActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.ForgetAccountRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 描述：第一步：通过 手机号 + 居留证号忘记密码。
 */
public class IssueForgetStep1PhoneAty extends BaseScreenActivity {

    /**
     * Set only in the watcher's afterTextChanged, as the phone text passed through
     * AppUtils.stripLeadingZero, so it stays null until either field is first edited.
     */
    private String formattedPhone; //字符格式的手机号
    private Button countryButton; //选择手机区域码。
    private Button sendButton; //发送短信验证码按钮。
    private EditText phoneEdit, arcEdit;//手机号，居留证号。
    private ConfirmDialog confirmDialog; //确认发送手机号对话框。
    /**
     * Starts as entry 0 of phone_code_number in initData and is replaced by the index returned
     * from the country picker.
     */
    private String countryCode; //手机区域码数字，选择了区域码后赋值。
    /**
     * Two resource arrays read in parallel: index i of one belongs with index i of the other, so
     * the button text is country name plus code at the same index.
     */
    private String[] phoneCodeCountries, phoneCodeNumbers; //区域码国家和数字数组。
    /**
     * Assigned to this in resetState and used as the Context for requests and dialogs; steps 2 and
     * 3 call closeActivity through it.
     */
    public static Activity currentActivity; //用于关闭此Activity的静态引用。
    /**
     * Recomputed on every edit from validate() and only drives the send button's background here.
     */
    private boolean canSend = false; //能否发送。
    private TextWatcher textWatcher;
    /**
     * Created in initData; submitPhone creates it again if it is still null.
     */
    private ForgetAccountRequest forgetParams; //有参数格式与参数检验。

    /**
     * public function 功能：关闭此Activity，给外部页面使用的API。
     */
    public static void closeActivity() {
        // The check lets closeActivity be called before any instance has run resetState.
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * function 功能：获取验证码。
     */
    private void requestCode() {
        // Both callbacks call dismissProgress first, so the spinner closes whatever the outcome.
        showProgress(currentActivity);
        // The body sent here is also passed on to step 2, which posts the same string again for a
        // resend.
        HttpApi.post(forgetParams.getPath(), forgetParams.toBody(), new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(currentActivity, e);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject allObject = new JSONObject(response);
                    int status = allObject.getInt("status");
                    // Status 0 shows the server's alert and keeps the user here, status 1 moves
                    // on, and any other value does nothing.
                    switch (status) {
                        case 0:
                            showAlert(currentActivity, allObject.getString("alertTitle"), allObject.getString("alertMsg"));
                            break;
                        case 1:
                            JSONObject dataObject = new JSONObject(allObject.getString("data"));
                            final Intent intent = new Intent();
                            //短信验证码ID。
                            intent.putExtra("codeID", dataObject.getString("codeID"));
                            //用户信息。
                            intent.putExtra("forgetData", forgetParams.toBody());
                            //点击发送后进入第二步：验证码页面。
                            intent.setClass(currentActivity, IssueForgetStep2CodeAty.class);
                            // Step 2 reads the extras back under the keys codeID and forgetData.
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // A missing key or bad JSON in the response is logged and shown as data error
                    // "002".
                    Logger.logError(ex.toString());
                    showDataError(currentActivity, "002");
                }
            }
        });
    }

    /**
     * function 功能：提交表单数据。
     */
    private void submitPhone() {
        // Guards against a null request object before the fields are copied in.
        if (forgetParams == null) {
            forgetParams = new ForgetAccountRequest(currentActivity);
        }
        // The three fields are copied in again on submit rather than relying on the watcher, which
        // copies them only after an edit.
        forgetParams.setAccount(formattedPhone);
        forgetParams.setCountryCode(countryCode);
        forgetParams.setResudeNum(arcEdit.getText().toString());

        // validate() returns 0 when the input is valid; otherwise it returns a string resource ID,
        // which getString turns into the notice text.
        if (forgetParams.validate() != 0) {
            dismissProgress();
            //参数有错误。
            showNotice(currentActivity, getString(forgetParams.validate()));
        } else {
            //确定移动电话号码。
            confirmDialog = new ConfirmDialog(currentActivity);
            // The confirmation shows the phone text as typed, not the stripped value that is sent.
            confirmDialog.setTitleText(getString(R.string.tools_notice))
                    .setContentText(String.format(getString(R.string.dialog_cellphone_confirm),
                            phoneEdit.getText().toString()))
                    .setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the OK button leads to requestCode; cancelling just closes the
                            // dialog and nothing is sent.
                            confirmDialog.dismiss();
                            //发送验证码，第二步：调用接口。
                            requestCode();
                        }
                    })
                    .setCancelText(getString(R.string.tools_cancle))
                    .setDismissible(true)
                    .show();
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        //控件的绑定以及部分处理。
        countryButton = findViewById(R.id.btn_forget_step1_phoneCountry);
        sendButton = findViewById(R.id.btn_forget_step1_send);
        phoneEdit = findViewById(R.id.edt_forget_step1_phone);
        arcEdit = findViewById(R.id.edt_forget_step1_arc);

        // Both fields share one watcher, so an edit to either one revalidates the whole form;
        // textWatcher must already exist from resetState.
        phoneEdit.addTextChangedListener(textWatcher);
        arcEdit.addTextChangedListener(textWatcher);
        // The second field is capped at 10 characters and forced to upper case as it is typed.
        arcEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter.AllCaps()});
    }

    protected void resetState() {
        //成员变量重置，属性读取，控件初始化等
        currentActivity = this;

        phoneCodeCountries = getResources().getStringArray(R.array.phone_code_country);
        phoneCodeNumbers = getResources().getStringArray(R.array.phone_code_number);
        //文本监听，TextWatcher
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //转换手机号格式
                formattedPhone = AppUtils.stripLeadingZero(phoneEdit.getText().toString());
                // forgetParams is null until initData runs, so the button colour is only updated
                // once initData has run.
                if (forgetParams != null) {
                    forgetParams.setResudeNum(arcEdit.getText().toString());
                    forgetParams.setAccount(formattedPhone);
                    forgetParams.setCountryCode(countryCode);
                    canSend = forgetParams.validate() == 0;
                    // A valid form gives the red background and an invalid one the grey
                    // background.
                    sendButton.setBackgroundResource(canSend ? R.drawable.bg_btn_red_8 : R.drawable.bg_btn_gary_8);
                }
            }
        };
    }

    protected void initData() {
        //默认选择列表中的第一个区号。
        countryButton.setText(phoneCodeCountries[0] + phoneCodeNumbers[0]);
        countryCode = phoneCodeNumbers[0];
        forgetParams = new ForgetAccountRequest(currentActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            //返回国家列表处理手机区号的选择。
            if (requestCode == 0xca) {
                // A result without the extra falls back to index 0, which is the default entry.
                int index = data.getExtras().getInt("DATA_COUNTRY_CODE_ID", 0);
                countryButton.setText(phoneCodeCountries[index] + phoneCodeNumbers[index]);
                countryCode = phoneCodeNumbers[index];
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //注意界面动画方向，此处是退出时滑出右侧屏幕。
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_forget_step1_back: //返回。
                this.onBackPressed();
                break;
            case R.id.btn_forget_step1_phoneCountry: //选择手机区域码。
                //界面跳转列表选取方式，返回值为所在列表的index。
                intent.setClass(currentActivity, CountryPhoneCodeAty.class);
                // The chosen index comes back through onActivityResult.
                startActivityForResult(intent, 0xca);
                //注意界面动画方向，此处是进入时从下侧滑入。
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.btn_forget_step1_send:
                submitPhone();
                break;
            case R.id.ll_issue_go_transfer: //转到过户流程。
                intent.setClass(currentActivity, IssueTransferStep1PolicyAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                // Finishing here means the transfer flow replaces this screen rather than stacking
                // on it.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ui
        setContentView(R.layout.activity_login_issue_forget_step1_data);

        resetState();
        //controlbinding,controlsetting
        initViews(savedInstanceState);
        //set defaultvalue
        initData();
    }
}
