/*
 * Collects the remaining profile fields for the Facebook sign-up path, keeps the send button's
 * color in step with validation, and submits the data once it passes. onCreate runs resetState,
 * bindViews and loadData in that order. resetState builds the shared RegisterStep3Request and the
 * text watcher that bindViews attaches, and loadData prefills the names and a default country.
 * Every edit, picker choice or checkbox change copies the fields into userData and validates it
 * again. On send, an empty invitation code goes straight to submitFbRegistration; a filled one
 * first goes through checkAndRegister, whose confirm dialog's OK button then calls
 * submitFbRegistration.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.InvitationConfirmDialog;
import com.quadanix.eui.dialog.ListDialog;
import com.quadanix.eui.request.RegisterStep3Request;
import com.quadanix.eui.request.SalesCodeRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 *  fb 註冊流程-填必要資料 (加：邀請碼)
 *  邀請碼json含有displayPhoto欄位
 *
 */

public class RegistFbStep4DataAty extends BaseScreenActivity implements View.OnClickListener{

    /**
     * Reference to this activity, used as the Context for dialogs, requests and callbacks;
     * assigned in resetState before anything else uses it.
     */
    private Activity activity;
    /**
     * Shared by the name, nickname, birthday and invitation fields; created in resetState, so it
     * must exist before bindViews attaches it.
     */
    private TextWatcher textWatcher;

    private EditText edtFirstName;
    private EditText edtLastName;
    private EditText edtNickName;
    private EditText edtBirthday;
    private EditText edtCountry;
    private EditText edtInvitation;   //邀請碼欄位

    private CheckBox chkPolicy;
    private Button btnSend;

    private ConfirmDialog2 confirmDialog;
    private BirthdayPickerDialog birthdayDialog;
    private ListDialog countryDialog;

    private InvitationConfirmDialog  profileDialog;  //This dialog will show profile

    /**
     * Single request object holding the form state. readInputs overwrites its text fields from the
     * views, while country and gender are set directly by the picker, loadData and the gender
     * clicks.
     */
    private RegisterStep3Request userData;
    /**
     * Built anew on each checkAndRegister call.
     */
    private SalesCodeRequest request;
    /**
     * Parallel arrays from resources: the same index gives the displayed country name and the code
     * sent with the registration.
     */
    private String[] countryNames;
    private String[] countryCodes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_facebook_data);
        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    /**
     * Checks the invitation code with the server before registering. The request reports local
     * input problems through getErrorResId, where 0 means none. Otherwise the server replies with
     * a status: 0 shows its alertMsg, and 1 carries a JSON string in data with the inviter's
     * userName and displayPhoto, shown in a dialog whose OK button starts the registration. Any
     * other status only dismisses the progress indicator.
     */
    private void checkAndRegister() { // call sales code api
        showProgress(activity);
            request = new SalesCodeRequest(activity);
            request.setSalesCode(edtInvitation.getText().toString());//pass user's invitation code to request object

            // A nonzero resource id means the code was rejected locally, so nothing is posted and
            // the progress indicator must be closed here.
            if (request.getErrorResId() != 0 ) { //if has some error happen when setting posting data
                dismissProgress();
                showNotice(activity, getResources().getString(request.getErrorResId()));
                return;
            }else{
                //start posting data to server
                HttpApi.post(request.getEndpoint(), request.toPayload(), new ApiCallback.StringCallback() {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        showNotice(activity, getResources().getString(R.string.tools_internet_error));
                    }

                    @Override
                    public void onSuccess(String response) {
                        dismissProgress();
                        try {
                            JSONObject json = new JSONObject(response);
                            switch (json.getInt("status")) {
                                case 0: // user's input invalid

                                    dismissProgress();
                                    showNotice(activity,  json.getString("alertMsg"));

                                    break;
                                case 1: // user's normal situation
                                    try{ // try to parse profile data and show the confirm dialog
                                        // data arrives as a JSON string rather than a nested
                                        // object, so it is parsed a second time.
                                        JSONObject dataJson = new JSONObject(json.getString("data"));
                                        profileDialog = new InvitationConfirmDialog(activity);

                                        // Marked not dismissible; its OK button is what leads on
                                        // to submitFbRegistration.
                                        profileDialog.setTitle(dataJson.getString("userName"))
                                                .setPhotoUrl(dataJson.getString("displayPhoto"))
                                                .setDismissible(false)
                                                .setOnOkClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        submitFbRegistration();
                                                    }
                                                })
                                                .show();

                                    }catch(Exception e){
                                        Logger.logError(e.toString());
                                        // 003 marks a failure while reading the profile data, 004
                                        // a failure reading the reply itself, and 002 is used by
                                        // submitFbRegistration.
                                        showDataError(activity, "003");
                                    }
                                    break;
                            }
                        }catch (Exception ex){
                            Logger.logError(ex.toString());
                            showDataError(activity, "004");
                        }
                    }
                });
            }


    }

    /**
     * Posts userData as it stands, so callers must run readInputs and validation first, as the
     * send case does. Status 0 shows the server's title and message and keeps the user here.
     * Status 1 stores the name, country and nickname in preferences, opens the completion screen
     * and finishes this screen.
     */
    private void submitFbRegistration() {
        showProgress(activity);
        HttpApi.post(userData.getUrl(), userData.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(response);
                    switch (json.getInt("status")) {
                        case 0:
                            showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        case 1:
                            // UserName is the first and last names joined by one space, so "Ana"
                            // and "Cruz" give "Ana Cruz".
                            AppUtils.savePreference(activity, "UserName", (userData.getFirstName() + " " + userData.getLastName()));
                            AppUtils.savePreference(activity, "UserCountry", userData.getCountry());
                            AppUtils.savePreference(activity, "UserFirstName", userData.getFirstName());
                            AppUtils.savePreference(activity, "UserLastName", userData.getLastName());
                            AppUtils.savePreference(activity, "UserNickName", userData.getNickName());

                            Intent intent = new Intent();
                            intent.setClass(activity, RegistFbStep5CompleteAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            finish();
                            // Calls the static finishActivity on the earlier step 3 screen's class
                            // after this screen finishes.
                            RegistFbStep3CompleteAty.finishActivity();
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                    showDataError(activity, "002");
                }
            }
        });
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        {
            edtFirstName = findViewById(R.id.edt_regist_fb_firstname);
            edtLastName = findViewById(R.id.edt_regist_fb_lastname);
            edtNickName = findViewById(R.id.edt_regist_fb_nickname);
            edtBirthday = findViewById(R.id.edt_regist_fb_birthday);
            edtCountry = findViewById(R.id.edt_regist_fb_country);
            edtInvitation =findViewById(R.id.edt_regist_fb_invitation);
            chkPolicy = findViewById(R.id.ckb_regist_fb_policy);
            btnSend = findViewById(R.id.btn_regist_fb_send);

            // Country gets no watcher; its value reaches userData only from loadData or the
            // picker.
            edtFirstName.addTextChangedListener(textWatcher);
            edtLastName.addTextChangedListener(textWatcher);
            edtNickName.addTextChangedListener(textWatcher);
            edtBirthday.addTextChangedListener(textWatcher);
            edtInvitation.addTextChangedListener(textWatcher);

            // bindViews registers only these two views with this activity's onClick.
            edtBirthday.setOnClickListener(this);
            edtCountry.setOnClickListener(this);

            // Codes are capped at 6 characters and upper-cased as typed, so readInputs and the
            // sales code check always see that form.
            edtInvitation.setFilters( new InputFilter[] { new InputFilter.LengthFilter(6), new InputFilter.AllCaps()  }  );

            // Checking or unchecking the box, including through onActivityResult, validates the
            // form again.
            chkPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    refreshSendButton();
                }
            });
        }
    }

    @Override
    protected void resetState() {
        activity = this;
        countryNames = getResources().getStringArray(R.array.country_name);
        countryCodes = getResources().getStringArray(R.array.country_code);
        // Created before bindViews and loadData, because loadData sets its country and every
        // watcher callback writes into it.
        userData = new RegisterStep3Request(activity);

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshSendButton();
            }
        };
    }

    @Override
    protected void loadData() {

        // Two steps: the app language picks langIndex, which then picks a position in the country
        // arrays. For example, vi-VN gives langIndex 1 and then countryIndex 3, while an unlisted
        // language keeps langIndex -1 and so countryIndex 0.
        int langIndex = -1;
        int countryIndex = 0;
        switch (AppUtils.getLanguageName(activity)) {
            case "zh-TW":
                langIndex = 0;
                break;
            case "vi-VN":
                langIndex = 1;
                break;
            case "en-PH":
                langIndex = 2;
                break;
            case "th-TH":
                langIndex = 3;
                break;
            case "id-ID":
                langIndex = 4;
                break;
        }

        switch (langIndex) {
            case 0:
                countryIndex = 0;
                break;
            case 1:
                countryIndex = 3;
                break;
            case 2:
                countryIndex = 2;
                break;
            case 3:
                countryIndex = 4;
                break;
            case 4:
                countryIndex = 1;
                break;
        }

        edtFirstName.setText(getStoredValue("UserFirstName"));
        edtLastName.setText(getStoredValue("UserLastName"));

        // If the index lies past the end of the array, the last entry is used instead: with 3
        // entries, countryIndex 4 gives 5 > 3 and index 2, while countryIndex 2 stays 2. Name and
        // code use the same rule, so they stay paired.
        edtCountry.setText(countryNames[countryIndex+1 > countryNames.length ? countryNames.length - 1: countryIndex]);
        userData.setCountry(countryCodes[countryIndex+1 > countryCodes.length ? countryCodes.length - 1: countryIndex]);
    }

    /**
     * Opens a new dialog each time. The chosen row index i selects both the shown name and the
     * stored code from the parallel arrays, and no validation is run here.
     */
    private void showCountryPicker() {
        countryDialog = new ListDialog(activity);
        countryDialog.setTitleText(getResources().getString(R.string.remit_payee_add_country_null))
                .setDismissable(true)
                .setListType("Country")
                .setItems(countryCodes, countryNames)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        edtCountry.setText(countryNames[i]);
                        userData.setCountry(countryCodes[i]);
                        countryDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Only changes the button color: red when validate returns 0, gray otherwise. The button stays
     * clickable, and the send case validates again.
     */
    private void refreshSendButton(){
        readInputs();
        if (userData.validate() == 0) {
            btnSend.setBackgroundResource(R.drawable.bg_btn_red_8);
        }else {
            btnSend.setBackgroundResource(R.drawable.bg_btn_gary_8);
        }
    }

    /**
     * Copies every text field and the policy box into userData, overwriting earlier values;
     * country and gender are not read here.
     */
    private void readInputs() {
        userData.setFirstName(edtFirstName.getText().toString());
        userData.setLastName(edtLastName.getText().toString());
        userData.setNickName(edtNickName.getText().toString());
        userData.setBirthday(edtBirthday.getText().toString());
        userData.setSalesCode(edtInvitation.getText().toString());  //確認輸入的碼資訊
        userData.reserveFlag(chkPolicy.isChecked());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 201, the policy screen started from onClick, is handled; a missing extra
        // leaves the box unchecked.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201:
                    chkPolicy.setChecked(data.getExtras().getBoolean("IS_AGREE_POLICY", false));
                    break;
            }
        }
    }

    /**
     * Used by both the back key and the close icon, so leaving always goes through this
     * confirmation.
     */
    public void showLeaveConfirm() {
        confirmDialog = new ConfirmDialog2(activity);
        confirmDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_confirm_data_uncompleted))
                .setOkText(getResources().getString(R.string.alert_confirm_ok))
                .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                .setFinishOnOk(true, false)
                .setDismissible(true)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish; the confirm dialog decides whether the screen closes.
        showLeaveConfirm();
    }

    @Override
    public void onClick(View view) {
        // Only the policy case uses this intent.
        Intent intent = new Intent();
        switch (view.getId()) {
            // Leave
            case R.id.iv_regist_fb_data_close:
                showLeaveConfirm();
                break;

            // Switch Gender
            case R.id.rb_regist_fb_male:
                // Gender is stored straight into userData because readInputs does not read it.
                userData.setGender("male");
                refreshSendButton();
                break;
            case R.id.rb_regist_fb_female:
                userData.setGender("female");
                refreshSendButton();
                break;

            // Birthday
            case R.id.edt_regist_fb_birthday:
                birthdayDialog = new BirthdayPickerDialog(activity);
                // Turns the current text back into year, month and day to preset the dialog. The
                // text comes from the finish listener below, so "1990/03/07" becomes {1990, 3, 7}.
                if (!edtBirthday.getText().toString().equals("")) {
                    String[] mDate = edtBirthday.getText().toString().split("/");
                    int[] initDate = {
                            Integer.parseInt(mDate[0]),
                            Integer.parseInt(mDate[1]),
                            Integer.parseInt(mDate[2])
                    };
                    birthdayDialog.setDate(initDate);
                }
                birthdayDialog.setTitleText(getResources().getString(R.string.date_picker_birthday))
                        .setDismissible(true)
                        .setAdultLimit(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Month and day are zero-padded to two digits: {1990, 3, 17} gives
                                // "1990/03/17". The setText below also fires the text watcher.
                                int[] selectDate = birthdayDialog.getDate();
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append(selectDate[0]);
                                stringBuilder.append("/");
                                stringBuilder.append(selectDate[1] > 9 ? selectDate[1] : "0" + selectDate[1]);
                                stringBuilder.append("/");
                                stringBuilder.append(selectDate[2] > 9 ? selectDate[2] : "0" + selectDate[2]);

                                edtBirthday.setText(stringBuilder.toString());
                                refreshSendButton();
                                birthdayDialog.dismiss();
                            }
                        }).show();
                break;

            // Country
            case R.id.edt_regist_fb_country:
            case R.id.ll_regist_fb_country:
                showCountryPicker();
                break;

            // Policy
            case R.id.tv_regist_fb_policy:
                // Validates before leaving; the policy result comes back through onActivityResult
                // with request code 201.
                refreshSendButton();
                intent.setClass(activity, RegistStep1PolicyAty.class);
                startActivityForResult(intent, 201);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;

            // Send
            case R.id.btn_regist_fb_send:
                // Refreshes userData from the views and validates it. validate returns 0 when the
                // form is complete, and otherwise a string resource id that is shown as the alert
                // message.
                readInputs();
                if (userData.validate() != 0) {
                    showAlert(
                            activity,
                            getResources().getString(R.string.regist_step3_data_uncompleted),
                            getString(userData.validate())
                    );
                    return;
                }else if(userData.getSalesCode().equals("" ) ) {//如果沒有輸入邀請碼 就直接註冊
                    submitFbRegistration();
                }else{  // 如果有輸入邀請碼 就先經過邀請碼api檢查
                    checkAndRegister();
                }
                break;
        }
    }
}
