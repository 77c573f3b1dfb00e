/*
 * Collects a phone number for a Facebook-based account transfer and submits it together with the
 * Facebook profile data handed over by the previous screen. onCreate runs resetState, then
 * bindViews, then populateViews. That order matters: resetState reads the intent extras and builds
 * phoneWatcher, bindViews attaches that watcher, and populateViews fills in the default country,
 * avatar, name and gender. The watcher keeps phone and canSend current. A send tap builds a
 * ProfileRequest2, asks for confirmation and posts it, and a status 1 reply opens the step-4 code
 * screen with the server's codeID and tempID.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.ProfileRequest2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Account transfer step 3 (Facebook variant) — shows the Facebook-fetched profile
 * (avatar, name, gender) and asks the user for a phone number + country code,
 * then hands off to IssueTransferStep4CodeAty.
 */
public class IssueTransferStep3FacebookAty extends BaseScreenActivity {

    /**
     * Static handle set to this instance in resetState and used as the Context throughout.
     * finishActivity closes whichever instance set it last, and does nothing while it is still
     * null.
     */
    public static Activity currentActivity;
    private Button countryButton, sendButton;
    private EditText phoneEdit;
    private TextWatcher phoneWatcher;

    /**
     * Parallel arrays loaded from resources, where index i of each describes the same entry. The
     * button label and countryCode are always read with one shared index.
     */
    private String[] phoneCodeNumbers, phoneCodeCountries;
    /**
     * phone is rewritten by the watcher on every edit. countryCode starts as entry 0 in
     * populateViews and is replaced by each picker result.
     */
    private String phone, countryCode;
    private String tempId, arc;
    private String photoUrl, displayName;
    private String facebookToken, facebookId;
    private String firstName, lastName, gender, email;

    /**
     * True only while the processed phone text is non-empty; showConfirmDialog returns without
     * doing anything while it is false.
     */
    private boolean canSend = false;
    private ConfirmDialog dialog;
    private ProfileRequest2 transferData;

    private ImageView photoView;
    private TextView nameView;
    private TextView genderView;

    public static void finishActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * The request combines the intent extras with the current phone and countryCode, and email is
     * passed both as the Facebook account and as the email. The dialog shows the phone text as
     * typed, while the request carries the value produced by AppUtils.stripLeadingZero.
     */
    private void showConfirmDialog() {
        if (!canSend) {
            return;
        }
        // Kept in a field because submitTransfer and its callback read it later, including its
        // body for the next screen.
        transferData = new ProfileRequest2(currentActivity);
        transferData.setTempId(tempId);
        transferData.setFacebookAccount(email);
        transferData.setFacebookId(facebookId);
        transferData.setFacebookToken(facebookToken);
        transferData.setLastName(lastName);
        transferData.setFirstName(firstName);
        transferData.setGender(gender);
        transferData.setEmail(email);
        transferData.setCellphone(phone);
        transferData.setCountryCode(countryCode);

        dialog = new ConfirmDialog(currentActivity);
        dialog.setTitleText(getString(R.string.tools_notice))
                .setContentText(String.format(getString(R.string.dialog_cellphone_confirm),
                        phoneEdit.getText().toString()))
                .setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // Nothing is posted unless OK is pressed; cancelling or dismissing the
                        // dialog leaves transferData built but unsent.
                        submitTransfer();
                    }
                }).setCancelText(getString(R.string.tools_cancle)).setDismissible(true).show();
    }

    private void submitTransfer() {
        // Both callback paths dismiss this progress indicator before doing anything else.
        showProgress(currentActivity);
        HttpApi.post(transferData.getEndpoint(), transferData.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String body) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(body);
                    // Status 0 shows the server's own alert title and message, and status 1
                    // proceeds. Any other status only dismisses the progress indicator.
                    final int status = obj.getInt("status");
                    if (status == 0) {
                        showAlert(currentActivity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                    } else if (status == 1) {
                        // The data field holds JSON as a string, so it is parsed a second time.
                        JSONObject data = new JSONObject(obj.getString("data"));

                        // Step 4 receives the codeID and tempID from the reply (not the tempID
                        // this screen received), ARC unchanged, the request body and the source
                        // tag "facebook".
                        Intent intent = new Intent();
                        intent.putExtra("codeID", data.getString("codeID"));
                        intent.putExtra("tempID", data.getString("tempID"));
                        intent.putExtra("ARC", arc);
                        intent.putExtra("accountData", transferData.getBody());
                        intent.putExtra("transferFrom", "facebook");
                        intent.setClass(currentActivity, IssueTransferStep4CodeAty.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                    }
                } catch (Exception pe) {
                    // Any malformed body or missing key ends here: it is logged and reported
                    // through showDataError with the code "002".
                    Logger.logError(pe.toString());
                    showDataError(currentActivity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception error) {
                dismissProgress();
                showNetworkError(currentActivity, error);
            }
        });
    }

    /**
     * Must run after resetState, because phoneWatcher is only created there.
     */
    protected void bindViews(Bundle savedState) {
        countryButton = (Button) findViewById(R.id.btn_transfer_step3_fb_phoneCountry);
        sendButton = (Button) findViewById(R.id.btn_transfer_step3_fb_send);
        phoneEdit = (EditText) findViewById(R.id.edt_transfer_step3_fb_phone);

        photoView = (ImageView) findViewById(R.id.iv_transfer_step3_fb_photo);
        nameView = (TextView) findViewById(R.id.tv_transfer_step3_fb_name);
        genderView = (TextView) findViewById(R.id.tv_transfer_step3_fb_gender);

        phoneEdit.addTextChangedListener(phoneWatcher);
    }

    /**
     * Every extra is read once here; any extra that is absent stays null.
     */
    protected void resetState() {
        currentActivity = this;
        phoneCodeCountries = currentActivity.getResources().getStringArray(R.array.phone_code_country);
        phoneCodeNumbers = currentActivity.getResources().getStringArray(R.array.phone_code_number);

        tempId = getIntent().getStringExtra("tempID");
        arc = getIntent().getStringExtra("ARC");

        photoUrl = getIntent().getStringExtra("facebookPhotoUrl");
        displayName = getIntent().getStringExtra("name");
        facebookToken = getIntent().getStringExtra("facebookToken");
        facebookId = getIntent().getStringExtra("facebookID");
        firstName = getIntent().getStringExtra("firstName");
        lastName = getIntent().getStringExtra("lastName");
        gender = getIntent().getStringExtra("gender");
        email = getIntent().getStringExtra("email");

        phoneWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The processed text decides both the stored phone and canSend, and the button
                // background (red or gray) mirrors canSend.
                phone = AppUtils.stripLeadingZero(phoneEdit.getText().toString());
                if (phone.length() > 0) {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                    canSend = true;
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                    canSend = false;
                }
            }
        };
    }

    protected void populateViews() {
        // Defaults to the first entry of the parallel arrays.
        countryButton.setText(phoneCodeCountries[0] + phoneCodeNumbers[0]);
        countryCode = phoneCodeNumbers[0];

        Glide.with(currentActivity).load(photoUrl)
                .apply(new RequestOptions().circleCrop())
                .into(photoView);

        nameView.setText(displayName);
        // Only "male" and "female" set a label; any other value leaves genderView as it was laid
        // out.
        switch (gender) {
            case "male":
                genderView.setText(getResources().getString(R.string.regist_step3_data_gender_male));
                break;
            case "female":
                genderView.setText(getResources().getString(R.string.regist_step3_data_gender_female));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 matches the request code used for the country picker in onClick. The returned index,
        // which defaults to 0, selects from both arrays: for example, index 3 gives the label
        // countries[3]+numbers[3] and the countryCode numbers[3].
        if (resultCode == RESULT_OK && requestCode == 202) {
            Bundle bundle = data.getExtras();
            int id = bundle.getInt("DATA_COUNTRY_CODE_ID", 0);
            countryButton.setText(phoneCodeCountries[id] + phoneCodeNumbers[id]);
            countryCode = phoneCodeNumbers[id];
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Dispatches by view id. The back icon repeats the slide-out animation that onBackPressed
     * uses.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_transfer_step3_fb_phoneCountry:
                intent.setClass(currentActivity, CountryPhoneCodeAty.class);
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.btn_transfer_step3_fb_send:
                showConfirmDialog();
                break;
            case R.id.iv_transfer_step3_fb_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step3_account_facebook);
        resetState();
        bindViews(savedInstanceState);
        populateViews();
    }
}
