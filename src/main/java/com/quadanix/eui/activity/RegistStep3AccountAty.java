/*
 * Runs the account step of a multi-step sign-up: the user enters a cellphone number, a country
 * dial code and a password twice, then asks the server to send a one-time code. onCreate reads the
 * intent extras and builds the text watchers (resetState), binds the views and attaches those
 * watchers (initViews), then sets the default country (initCountryCode). The uploadType extra
 * picks one of two request forms, which is rebuilt from the fields on every edit to restyle the
 * send button and again on submit. After the user confirms the number, both passwords pass through
 * AppUtils.sha1Hex and are posted. On status 1 the otpID is forwarded to RegistStep4CodeAty and
 * this screen finishes.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.RegisterRequest2;
import com.quadanix.eui.request.RegistrationRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.util.SmsCodeCancelDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RegistStep3AccountAty extends BaseScreenActivity implements View.OnClickListener {

    /**
     * Set in resetState to the most recently created instance, so a newer instance replaces an
     * older one; finishStatic, the dialogs and the network callbacks all use it as their context.
     */
    private static Activity currentActivity;

    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private TextView strengthText;
    private ImageView strengthImage;
    private ImageView processingImage;
    private Button sendButton;
    private Button countryButton;

    /**
     * Parallel arrays loaded from resources: the same index gives a country's name and its dial
     * number, and index 0 is the default shown on open.
     */
    private String countryNames[];
    private String countryNumbers[];

    /**
     * formWatcher, on the phone and confirm fields, only restyles the send button; pwdWatcher, on
     * the main password field, also refreshes the strength indicator.
     */
    private TextWatcher formWatcher;
    private TextWatcher pwdWatcher;

    private boolean showPassword = false;

    /**
     * Read from the intent. It switches the back button to a confirm dialog, is forwarded on the
     * registration path, and on the issue path closes the ARC upload screens after success.
     */
    boolean arcPhotoSkip = false;
    /**
     * Replaced in resetState by the ARC_UPLOAD_TYPE extra, which should be present, since a Java
     * switch on a null String throws NullPointerException.
     */
    private String uploadType = "";
    private String tempId = "";
    /**
     * Holds the dial number string itself, taken from countryNumbers, not an index.
     */
    private String countryCode = "";
    private String arcData = "";

    /**
     * Only the form matching uploadType is ever built; the other one stays null.
     */
    private RegistrationRequest registForm;
    private RegisterRequest2 issueForm;
    private PermissionChecker permissionChecker;

    private ConfirmDialog dialog;

    /**
     * Levels 1 to 3 each get their own text and image, and 4 and 5 share the excellent pair. Any
     * other value still makes both views visible but leaves whatever text and image they already
     * held.
     */
    private void showPasswordStrength(int level){
        strengthText.setVisibility(View.VISIBLE);
        strengthImage.setVisibility(View.VISIBLE);

        switch (level){
            case 1:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_weak));
                strengthImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step1));
                break;
            case 2:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_common));
                strengthImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step2));
                break;
            case 3:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_good));
                strengthImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step3));
                break;
            case 5:
            case 4:
                strengthText.setText(getString(R.string.regist_step5_account_password_strength_excellent));
                strengthImage.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity,R.drawable.icon_password_step4));
                break;
        }
    }

    public static void finishStatic(){
        if(currentActivity != null) currentActivity.finish();
    }

    /**
     * Uses the registForm that the send click built just before the confirm dialog. It replaces
     * the plain passwords that the form holds with their sha1Hex output, so both the posted JSON
     * and the resend data carry the transformed values.
     */
    private void sendRegistCode(){
        showProgress(currentActivity);
        registForm.setPassword(AppUtils.sha1Hex(pwdEdit.getText().toString()));
        registForm.setPasswordConfirm(AppUtils.sha1Hex(pwdConfirmEdit.getText().toString()));

        HttpApi.post(registForm.getEndpoint(), registForm.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {

                dismissProgress();
                showNetworkError(currentActivity, e);
            }

            @Override
            public void onSuccess(String response) {

                dismissProgress();
                try{
                    JSONObject result = new JSONObject(response);

                    // Status 1 continues, status 0 shows the server's own alert title and message,
                    // and any other status only dismisses the progress indicator.
                    switch (result.getInt("status")){
                        case 1:
                            // The data field is itself a JSON string and is parsed a second time.
                            // If it is absent, optString returns an empty string, the JSONObject
                            // constructor throws, and the catch shows the data error.
                            JSONObject data = new JSONObject(result.optString("data"));
                            boolean isDeleted = JsonUtil.getBoolean(data, "isDeleted");

                            // A deleted account stops the flow here and shows a dialog instead of
                            // moving on to the code step.
                            if (isDeleted) {
                                showAccountDeletedDialog();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("ARC_UPLOAD_TYPE", uploadType);
                                intent.putExtra("DATA_CODE_ID", data.getString("otpID"));
                                // Passes the exact JSON that was just posted, with its transformed
                                // passwords, so the code step can send it again as it is.
                                intent.putExtra("DATA_CODE_RESEND_DATA", registForm.toJsonString());
                                intent.putExtra("DATA_ARC_PHOTO_SKIP", arcPhotoSkip);
                                intent.setClass(currentActivity, RegistStep4CodeAty.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
                                // Finishing here removes this screen, so going back from the code
                                // step does not return to it.
                                finish();
                            }
                            break;
                        case 0:
                            showAlert(currentActivity, result.getString("alertTitle"), result.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "002");
                }
            }
        });
    }

    /**
     * Mirrors sendRegistCode for issueForm, with three differences: it posts to getApiPath, it
     * forwards arcData instead of the photo-skip flag, and it has no deleted-account check. Here
     * getString makes a missing data field throw into the catch.
     */
    private void sendIssueCode(){
        showProgress(currentActivity);
        issueForm.setPassword(AppUtils.sha1Hex(pwdEdit.getText().toString()));
        issueForm.setPasswordConfirm(AppUtils.sha1Hex(pwdConfirmEdit.getText().toString()));

        HttpApi.post(issueForm.getApiPath(), issueForm.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {

                dismissProgress();
                showNetworkError(currentActivity, e);
            }

            @Override
            public void onSuccess(String response) {

                dismissProgress();
                try{
                    JSONObject result = new JSONObject(response);

                    switch (result.getInt("status")){
                        case 1:

                            JSONObject data = new JSONObject(result.getString("data"));

                            Intent intent = new Intent();
                            intent.putExtra("ARC_UPLOAD_TYPE", uploadType);
                            intent.putExtra("DATA_CODE_ID", data.getString("otpID"));
                            intent.putExtra("DATA_ARC", arcData);
                            intent.putExtra("DATA_CODE_RESEND_DATA", issueForm.toJsonString());
                            intent.setClass(currentActivity, RegistStep4CodeAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
                            finish();

                            // When the photo step was skipped, the ARC upload screens still in the
                            // stack are closed after the code step has been started.
                            if (arcPhotoSkip) {
                                ArcUploadAty.finishIfActive();
                                ArcUploadDataAty.finishAll();
                            }

                            break;
                        case 0:
                            showAlert(currentActivity, result.getString("alertTitle"), result.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                }catch (Exception e){
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "002");
                }
            }
        });
    }

    /**
     * Builds a fresh form from the current field contents each time it is called, holding plain
     * passwords at this stage. It runs on every keystroke through updateSubmitButton and again on
     * send. For any other uploadType neither form is touched.
     */
    private void initRequestForm(){
        switch (uploadType){
            case "UPLOAD_TYPE_REGIST":
                registForm = new RegistrationRequest(currentActivity);
                registForm.setTempRegistID(tempId);
                registForm.setCellphone(phoneEdit.getText().toString());
                registForm.setCountryCode(countryCode);
                registForm.setPassword(pwdEdit.getText().toString());
                registForm.setPasswordConfirm(pwdConfirmEdit.getText().toString());
                break;
            case "UPLOAD_TYPE_ISSUE":

                issueForm = new RegisterRequest2(currentActivity);
                issueForm.setTempMigrateId(tempId);
                issueForm.setCellphone(phoneEdit.getText().toString());
                issueForm.setCountryCode(countryCode);
                issueForm.setPassword(pwdEdit.getText().toString());
                issueForm.setPasswordConfirm(pwdConfirmEdit.getText().toString());
                break;
        }
    }

    /**
     * showPassword records the current state: when true, both fields go back to masked password
     * input, otherwise both become visible password input. The flag flips afterwards.
     */
    private void togglePasswordVisible(){

        if(showPassword) {
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdConfirmEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        else {
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdConfirmEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        showPassword = !showPassword;
    }

    /**
     * OK only closes the dialog. The second button closes it and opens the URL from
     * R.string.url_line with an ACTION_VIEW intent.
     */
    private void showAccountDeletedDialog() {

        dialog = new ConfirmDialog(currentActivity);
        dialog.setTitleText(getString(R.string.tools_notice))
             .setContentText(getString(R.string.dialog_login_account_delete_desc))
             .setOkButton(getString(R.string.tools_ok),
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             dialog.dismiss();
                         }
                     })
             .setCancelButton(getString(R.string.member_account_safety_delete_contact),
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             dialog.dismiss();
                             Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentActivity.getResources().getString(R.string.url_line)));
                             startActivity(intent);
                         }
                     })
             .setDismissible(true).show();
    }

    /**
     * Called from onResume only when at least one of AppConstants.permissions is found denied.
     */
    private void requestAppPermissions() {

        PermissionUtil.requestPermissions(this, AppConstants.permissions);
    }

    /**
     * The processing image is hidden for the regist, resend and return types and shown for issue.
     * Any other type leaves the layout's own visibility.
     */
    private void updateProcessingVisibility() {

        switch (uploadType){
            case "UPLOAD_TYPE_REGIST":
            case "UPLOAD_TYPE_RESEND":
            case "UPLOAD_TYPE_RETURN":
                processingImage.setVisibility(View.GONE);
                break;
            case "UPLOAD_TYPE_ISSUE":
                processingImage.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * Changes only the background, red when validate() returns 0 and grey otherwise. The button
     * stays clickable, so onClick validates again. For an uploadType outside the two handled cases
     * the button stays grey.
     */
    private void updateSubmitButton() {

        initRequestForm();

        boolean isEnable = false;

        switch (uploadType){
            case "UPLOAD_TYPE_REGIST":
                if(registForm.validate() == 0){
                    isEnable = true;
                }
                break;
            case "UPLOAD_TYPE_ISSUE":
                if(issueForm.validate() == 0){
                    isEnable = true;
                }
                break;
        }

        sendButton.setBackgroundResource(isEnable ? R.drawable.bg_btn_red_8 : R.drawable.bg_btn_gary_8);
    }

    /**
     * Attaches the watchers created in resetState, so it must run after resetState.
     */
    protected void initViews(Bundle savedInstanceState){

        phoneEdit = (EditText) findViewById(R.id.edt_regist_step3_account_phone);
        pwdEdit = (EditText) findViewById(R.id.edt_regist_step3_account_pwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.edt_regist_step3_account_pwd_confirm);
        strengthText = (TextView) findViewById(R.id.tv_regist_step3_account_strength);
        strengthImage = (ImageView) findViewById(R.id.iv_regist_step3_account_strength);
        processingImage = (ImageView) findViewById(R.id.iv_regist_step3_account_processing);
        sendButton = (Button) findViewById(R.id.btn_regist_step3_account_send);
        countryButton = (Button) findViewById(R.id.btn_regist_step3_account_phone_country);

        phoneEdit.addTextChangedListener(formWatcher);
        pwdEdit.addTextChangedListener(pwdWatcher);
        pwdConfirmEdit.addTextChangedListener(formWatcher);
    }

    /**
     * currentActivity is assigned here, before initCountryCode, any dialog or any request uses it
     * as a context.
     */
    protected void resetState(){
        permissionChecker = new PermissionChecker(this);

        uploadType = getIntent().getStringExtra("ARC_UPLOAD_TYPE");
        tempId = getIntent().getStringExtra("DATA_UPLOAD_TEMP_ID");
        arcPhotoSkip = getIntent().getBooleanExtra("DATA_ARC_PHOTO_SKIP", false);
        currentActivity = this;

        countryNames = currentActivity.getResources().getStringArray(R.array.phone_code_country);
        countryNumbers = currentActivity.getResources().getStringArray(R.array.phone_code_number);

        // arcData is null when the DATA_ARC extra is absent, and it is forwarded as null on the
        // issue path.
        try{
            arcData = getIntent().getStringExtra("DATA_ARC");
        }catch (Exception e){
            Logger.logError(e.toString());
        }

        formWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitButton();
            }
        };
        pwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty password hides the strength views with INVISIBLE, which keeps their
                // layout space so the form does not shift.
                if(pwdEdit.getText().length() > 0) {
                    showPasswordStrength(PasswordStrength.passwordStrength(pwdEdit.getText().toString()));
                }
                else{
                    strengthText.setVisibility(View.INVISIBLE);
                    strengthImage.setVisibility(View.INVISIBLE);
                }
                updateSubmitButton();
            }
        };
    }

    /**
     * Needs countryNames loaded by resetState and countryButton bound by initViews. For example,
     * entry 0 sets the button to its name followed by its number and stores that number in
     * countryCode.
     */
    protected void initCountryCode(){

        updateProcessingVisibility();

        countryButton.setText(countryNames[0] + countryNumbers[0]);
        countryCode = countryNumbers[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 999 with result code 1 closes this screen as well; that check runs before
        // the RESULT_OK branch.
        if(requestCode == 999 && resultCode == 1){

            finish();
        }
        else if(resultCode == RESULT_OK) {

            switch (requestCode) {
                case 202:
                    Logger.logDebug("CODE:202");
                    Bundle bundle = data.getExtras();
                    // The returned value is an index into the parallel country arrays and defaults
                    // to 0. For example, index 3 shows countryNames[3] + countryNumbers[3] and
                    // stores countryNumbers[3].
                    int countryId = bundle.getInt("DATA_COUNTRY_CODE_ID", 0);
                    countryButton.setText(countryNames[countryId] + countryNumbers[countryId]);
                    countryCode = countryNumbers[countryId];
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * super.onBackPressed is never called, so back only closes this screen through the OK of the
     * photo-skip dialog or through whatever SmsCodeCancelDialog does.
     */
    @Override
    public void onBackPressed() {

        if (arcPhotoSkip) {
            dialog = new ConfirmDialog(currentActivity);
            dialog.setTitleText(getString(R.string.tools_prompt))
                    .setContentText(getString(R.string.regist_step5_return))
                    .setCancelText(getString(R.string.alert_confirm_cancel))
                    .setOkButton(getString(R.string.tools_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    finish();
                                    currentActivity.overridePendingTransition(0, R.anim.slide_out_right);
                                }
                            })
                    .show();
        } else {

            SmsCodeCancelDialog.showSmsCancelDialogWithPolicy(currentActivity, "SMS_CODE_TYPE_NORMAL_REGIST", true);

        }
    }

    /**
     * A single handler for the back icon, the country button, the show-password toggle and the
     * send button, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.iv_regist_step3_account_back:
                onBackPressed();
                break;
            case R.id.btn_regist_step3_account_phone_country:
                intent.setClass(currentActivity,CountryPhoneCodeAty.class);
                // Request code 202 matches the country case in onActivityResult.
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.slide_in_bottom,R.anim.no_amin);
                break;
            case R.id.ckb_regist_step3_account_show_pwd:
                togglePasswordVisible();
                break;
            case R.id.btn_regist_step3_account_send:
                // The form is rebuilt so validation sees the latest text rather than the state
                // from the last keystroke.
                initRequestForm();
                // 0 means valid. For an uploadType that is neither case it stays 0, so the confirm
                // dialog appears but its OK sends nothing.
                int validateCode =0;

                switch (uploadType){
                    case "UPLOAD_TYPE_REGIST":
                        validateCode = registForm.validate();
                        break;
                    case "UPLOAD_TYPE_ISSUE":
                        validateCode = issueForm.validate();
                        break;
                    default:
                        break;
                }

                if(validateCode != 0 ) {
                    // A non-zero validate() result is used directly as a string resource id for
                    // the alert message.
                    showAlert(currentActivity,getResources().getString(R.string.regist_step3_data_uncompleted),getString(validateCode));
                }else{
                    // Shows the entered number for confirmation, and only OK triggers the request
                    // for the current uploadType.
                    dialog = new ConfirmDialog(currentActivity);
                    dialog.setTitleText(getString(R.string.tools_notice))
                            .setContentText(String.format(getString(R.string.dialog_cellphone_confirm),phoneEdit.getText().toString()))
                            .setOkButton(getString(R.string.tools_ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();

                                            switch (uploadType) {
                                                case "UPLOAD_TYPE_REGIST":
                                                    sendRegistCode();
                                                    break;
                                                case "UPLOAD_TYPE_ISSUE":
                                                    sendIssueCode();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    })
                            .setCancelText(getString(R.string.tools_cancle))
                            .setDismissible(true)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: resetState creates the watchers and context that initViews and
     * initCountryCode rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_step3_account);
        resetState();
        initViews(savedInstanceState);
        initCountryCode();
    }

    /**
     * Runs on every return to the foreground, so a permission denied elsewhere is asked for again.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (permissionChecker.hasDeniedPermission(AppConstants.permissions)) {
            requestAppPermissions();
        }
    }
}
