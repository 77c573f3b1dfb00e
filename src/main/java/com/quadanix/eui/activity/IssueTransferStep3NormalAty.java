/*
 * Collects a phone number, a country code and a new password for a regular account transfer and
 * submits them as a PasswordRegisterRequest. onCreate runs resetState (intent extras, the request
 * object and the shared field watcher), then bindViews (views and watchers), then populateViews
 * (default country). Each edit to the phone, password or confirm field calls syncFormData to copy
 * the inputs into accountForm, then recolors the send button from accountForm.validate(). The
 * password field also refreshes the strength indicator. Send syncs and validates again, rejects
 * passwords rated below 2, asks for confirmation, posts the form and, on status 1, opens the
 * step-4 code screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.PasswordRegisterRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Account transfer step 3 — the user enters their phone number, picks a country
 * code, and sets a new account password (with inline strength feedback).
 * Tapping "send" validates the form, asks for confirmation, submits it and,
 * on success, navigates to IssueTransferStep4CodeAty.
 */
public class IssueTransferStep3NormalAty extends BaseScreenActivity {

    /**
     * Static handle set in resetState and used as the Context; finishActivity closes whichever
     * instance set it last.
     */
    public static Activity currentActivity;
    private Button countryButton, sendButton;
    private EditText phoneEdit, passwordEdit, confirmEdit;
    private TextView strengthView;
    private ImageView strengthIcon;
    private TextWatcher fieldWatcher;
    /**
     * Records which input type the password field currently uses. It starts false, so the first
     * toggle reveals the text.
     */
    private boolean passwordVisible = false;

    private String[] phoneCodeNumbers, phoneCodeCountries;
    /**
     * Copied into accountForm only by syncFormData. A new picker choice therefore reaches the
     * form, and the button color, only on the next edit or the next send tap.
     */
    private String countryCode;
    private String tempId, arc;

    private ConfirmDialog dialog;
    private CompleteDialog tipDialog;
    /**
     * A single request object, overwritten in place by each sync; submitTransfer posts whatever it
     * holds at that moment.
     */
    private PasswordRegisterRequest accountForm;

    public static void finishActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    private void validateAndConfirm() {
        // Syncs first so validation sees the current inputs. validate returns 0 when the form
        // passes, and otherwise returns a string resource id that serves as the alert message.
        syncFormData();
        if (accountForm.validate() != 0) {
            showAlert(currentActivity, getResources().getString(R.string.regist_step3_data_uncompleted),
                    getResources().getString(accountForm.validate()));
            return;
        }

        // Strength is rated on the raw password text, because the form only receives the sha1Hex
        // output. A rating of 0 or 1 shows a non-dismissable tip and stops before confirmation.
        if (PasswordStrength.passwordStrength(passwordEdit.getText().toString()) < 2) {
            tipDialog = new CompleteDialog(currentActivity);
            tipDialog.setTitleText(getString(R.string.tools_notice)).
                    setContent(getString(R.string.issue_forget_step4_length)).
                    setButtonText(getString(R.string.tools_yes)).
                    setDismissable(false).show();
            return;
        }

        // The confirmation shows the phone text as typed, while the form holds the value produced
        // by stripLeadingZero.
        dialog = new ConfirmDialog(currentActivity);
        dialog.setTitleText(getString(R.string.tools_notice))
                .setContentText(String.format(getString(R.string.dialog_cellphone_confirm),
                        phoneEdit.getText().toString()))
                .setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        submitTransfer();
                    }
                }).setCancelText(getString(R.string.tools_cancle)).setDismissible(true).show();
    }

    private void submitTransfer() {
        // Both callback paths dismiss this progress indicator first.
        showProgress(currentActivity);
        HttpApi.post(accountForm.getEndpoint(), accountForm.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String body) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(body);
                    // Status 0 shows the server's alert, and status 1 proceeds; any other value
                    // only clears the progress indicator.
                    final int status = obj.getInt("status");
                    if (status == 0) {
                        showAlert(currentActivity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                    } else if (status == 1) {
                        // The data field holds JSON as a string and is parsed again.
                        JSONObject data = new JSONObject(obj.getString("data"));

                        // Step 4 receives the reply's codeID and tempID, ARC unchanged, the form
                        // body (which carries the sha1Hex values rather than the typed passwords)
                        // and the source tag "normal".
                        Intent intent = new Intent();
                        intent.putExtra("codeID", data.getString("codeID"));
                        intent.putExtra("tempID", data.getString("tempID"));
                        intent.putExtra("ARC", arc);
                        intent.putExtra("accountData", accountForm.getBody());
                        intent.putExtra("transferFrom", "normal");
                        intent.setClass(currentActivity, IssueTransferStep4CodeAty.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                    }
                } catch (Exception pe) {
                    // Any malformed body or missing key is logged and reported with the code
                    // "002".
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
     * Called on every keystroke and before each validation. The phone text passes through
     * stripLeadingZero, and both password fields pass through sha1Hex, so accountForm never holds
     * the typed password text.
     */
    private void syncFormData() {
        accountForm.setTempId(tempId);
        accountForm.setCountryCode(countryCode);
        accountForm.setCellphone(AppUtils.stripLeadingZero(phoneEdit.getText().toString()));
        accountForm.setPassword(AppUtils.sha1Hex(passwordEdit.getText().toString()));
        accountForm.setPasswordConfirm(AppUtils.sha1Hex(confirmEdit.getText().toString()));
    }

    /**
     * Maps rating 1 to weak, 2 to common, 3 to good, and 4 or 5 to excellent. Any other value
     * makes both views visible but keeps the previous text and icon.
     */
    private void showPasswordStrength(int level) {
        strengthView.setVisibility(View.VISIBLE);
        strengthIcon.setVisibility(View.VISIBLE);
        switch (level) {
            case 1:
                strengthView.setText(getString(R.string.regist_step5_account_password_strength_weak));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step1));
                break;
            case 2:
                strengthView.setText(getString(R.string.regist_step5_account_password_strength_common));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step2));
                break;
            case 3:
                strengthView.setText(getString(R.string.regist_step5_account_password_strength_good));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step3));
                break;
            case 5:
            case 4:
                strengthView.setText(getString(R.string.regist_step5_account_password_strength_excellent));
                strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password_step4));
                break;
        }
    }

    /**
     * Swaps passwordEdit between the hidden and visible password input types, then flips the flag;
     * confirmEdit keeps its input type.
     */
    private void togglePasswordVisible() {
        if (passwordVisible) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        passwordVisible = !passwordVisible;
    }

    protected void bindViews(Bundle savedState) {
        countryButton = (Button) findViewById(R.id.btn_transfer_step3_phoneCountry);
        sendButton = (Button) findViewById(R.id.btn_transfer_step3_normal_send);
        phoneEdit = (EditText) findViewById(R.id.edt_transfer_step3_normal_phone);
        passwordEdit = (EditText) findViewById(R.id.edt_transfer_step3_password);
        confirmEdit = (EditText) findViewById(R.id.edt_transfer_step3_confirm);
        strengthView = (TextView) findViewById(R.id.tv_transfer_step3_strength);
        strengthIcon = (ImageView) findViewById(R.id.iv_transfer_step3_strength);

        // The password field gets its own watcher, which adds the strength display on top of the
        // same sync-and-recolor step as fieldWatcher.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                syncFormData();
                if (accountForm.validate() == 0) {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                }
                // An empty password hides the label (INVISIBLE keeps its layout space) and resets
                // the icon to the base drawable, while the icon view stays visible.
                if (passwordEdit.getText().length() > 0) {
                    showPasswordStrength(PasswordStrength.passwordStrength(passwordEdit.getText().toString()));
                } else {
                    strengthView.setVisibility(View.INVISIBLE);
                    strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(currentActivity, R.drawable.icon_password));
                }
            }
        });
        // fieldWatcher must already exist here, so resetState has to run before bindViews.
        phoneEdit.addTextChangedListener(fieldWatcher);
        confirmEdit.addTextChangedListener(fieldWatcher);
    }

    protected void resetState() {
        currentActivity = this;
        phoneCodeCountries = currentActivity.getResources().getStringArray(R.array.phone_code_country);
        phoneCodeNumbers = currentActivity.getResources().getStringArray(R.array.phone_code_number);

        tempId = getIntent().getStringExtra("tempID");
        arc = getIntent().getStringExtra("ARC");

        // Created before any watcher is attached, because each watcher's first call writes into
        // it.
        accountForm = new PasswordRegisterRequest(currentActivity);
        fieldWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                syncFormData();
                if (accountForm.validate() == 0) {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                }
            }
        };
    }

    protected void populateViews() {
        // Defaults to the first entry of the parallel arrays.
        countryButton.setText(phoneCodeCountries[0] + phoneCodeNumbers[0]);
        countryCode = phoneCodeNumbers[0];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 matches the picker's request code in onClick. The returned index, which defaults to
        // 0, selects the label and countryCode from both arrays.
        if (resultCode == RESULT_OK && requestCode == 202) {
            Bundle bundle = data.getExtras();
            int countryIndex = bundle.getInt("DATA_COUNTRY_CODE_ID", 0);
            countryButton.setText(phoneCodeCountries[countryIndex] + phoneCodeNumbers[countryIndex]);
            countryCode = phoneCodeNumbers[countryIndex];
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_transfer_step3_phoneCountry:
                intent.setClass(currentActivity, CountryPhoneCodeAty.class);
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            // The show-password control only flips the input type and leaves the form untouched.
            case R.id.ckb_transfer_step3_show_pwd:
                togglePasswordVisible();
                break;
            case R.id.btn_transfer_step3_normal_send:
                validateAndConfirm();
                break;
            case R.id.iv_transfer_step3_normal_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: resetState creates accountForm and fieldWatcher, bindViews attaches them,
        // and populateViews sets countryCode.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step4_account);
        resetState();
        bindViews(savedInstanceState);
        populateViews();
    }
}
