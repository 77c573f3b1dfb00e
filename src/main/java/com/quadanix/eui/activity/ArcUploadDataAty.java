/*
 * Shows a form of residence card fields (number, old number, passport, name, birthday, approval
 * date, expiry date), prefilled from OCR JSON passed in the launching intent, and sends it as one
 * of three request types chosen by the ARC_UPLOAD_TYPE extra. onCreate runs resetState, which
 * reads the extras and sets the static currentActivity, then initViews, which binds views,
 * installs pickers and fills the fields, then setupUi. The String fields at the end of the class
 * mirror the edit texts; validateForm refreshes them on every edit, and the submit methods copy
 * them into a request object that checks itself before the matching send method posts it. Server
 * replies are routed on their integer status, either to a notice or to the next registration
 * screen. resetState must come first, because fillOcrData reads arcOcrData and validateForm
 * switches on uploadType.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.camera.CameraScanAty;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.DatePickerDialog;
import com.quadanix.eui.request.ArcDataRequest;
import com.quadanix.eui.request.ArcRegistrationRequest;
import com.quadanix.eui.request.ArcVerifyRequest;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.util.StringUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Screen where the user checks and corrects scanned card data before it is sent; the upload type
 * decides which extra views show, which fields are required and which endpoint is called.
 */
public class ArcUploadDataAty extends BaseScreenActivity {
    /**
     * Holds the most recently created instance, until it is destroyed, so other screens can close
     * it through finishAll.
     */
    public static Activity currentActivity;

    /**
     * Scrolled by scrollToField so the field named by a validation error comes into view.
     */
    private ScrollView scrollView;
    private ImageView processingImage;

    /**
     * Visible only for UPLOAD_TYPE_REGIST; applyTypeVisibility toggles it.
     */
    private LinearLayout registArea;

    /**
     * Each area wraps one input; validateForm swaps its underline between gray and red, and
     * scrollToField uses its bottom edge as the scroll target.
     */
    private LinearLayout arcNoArea;
    private LinearLayout passportArea;
    private LinearLayout arcNameArea;
    private LinearLayout birthdayArea;
    private LinearLayout approveArea;
    private LinearLayout expiredArea;

    /**
     * Read as plain strings by validateForm; none of them is parsed here except the date fields,
     * which the picker handlers split on "/".
     */
    private EditText arcNoEdit;
    private EditText passportEdit;
    private EditText arcNameEdit;
    private EditText birthdayEdit;
    private EditText approveEdit;
    private EditText expiredEdit;

    private Button sendButton;

    /**
     * One watcher is shared by six fields, so any edit in them re-runs the passive validation; the
     * old-number field has no watcher and is only read at the next validation.
     */
    private TextWatcher textWatcher;

    /**
     * Shared by the birthday and approval-date handlers; each click replaces it, so the finish
     * listener always reads the dialog that was just opened.
     */
    private BirthdayPickerDialog birthdayPicker;
    /**
     * The expiry date uses a different dialog class from the two other date fields.
     */
    private DatePickerDialog expiryPicker;

    /**
     * Held in a field because its own button listeners must dismiss it.
     */
    private ConfirmDialog noticeDialog;

    /**
     * Does nothing while no instance is registered; otherwise closes it with a slide-out-right
     * exit animation.
     */
    public static void finishAll() {
        if (currentActivity != null) {
            currentActivity.finish();
            currentActivity.overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    /**
     * Used when a status-0 reply flags the account as deleted; OK only dismisses, while the second
     * button dismisses and opens the URL from R.string.url_line with a VIEW intent.
     */
    private void showContactNotice(String sTips) {
        noticeDialog = new ConfirmDialog(currentActivity);
        noticeDialog.setTitleText(getString(R.string.tools_notice))
                .setContentText(sTips)
                .setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        noticeDialog.dismiss();
                    }
                }).setCancelButton(getString(R.string.member_account_safety_delete_contact), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(currentActivity.getResources().getString(R.string.url_line)));
                startActivity(intent);
            }
        }).setDismissible(true).show();
    }

    /**
     * Accepts either a field index 0 to 5 or a string resource id returned by request validation
     * and scrolls so the viewport top sits at that field area's bottom edge; resource ids are
     * never this small, so the two kinds of key cannot collide. Example:
     * R.string.arc_data_expired_format_toolong scrolls to expiredArea. An id not listed here
     * leaves the scroll position alone.
     */
    private void scrollToField(int errorResId) {
        switch (errorResId) {
            case 0:
            case R.string.arc_data_arcno_format:
            case R.string.arc_data_arcno_hint:
                scrollView.smoothScrollTo(0, arcNoArea.getBottom());
                break;
            case 1:
            case R.string.arc_data_passport_hint:
                scrollView.smoothScrollTo(0, passportArea.getBottom());
                break;
            case 2:
            case R.string.arc_data_arc_name_hint:
                scrollView.smoothScrollTo(0, arcNameArea.getBottom());
                break;
            case 3:
            case R.string.arc_data_birthday_format:
            case R.string.arc_data_birthday_hint:
                scrollView.smoothScrollTo(0, birthdayArea.getBottom());
                break;
            case 4:
            case R.string.arc_data_approve_format:
            case R.string.arc_data_approve_hint:
                scrollView.smoothScrollTo(0, approveArea.getBottom());
                break;
            case 5:
            case R.string.arc_data_expired_format:
            case R.string.arc_data_expired_format_toolong:
            case R.string.arc_data_expired_hint:
                scrollView.smoothScrollTo(0, expiredArea.getBottom());
                break;
        }
    }

    /**
     * Builds a fresh verify request from the mirrored field values each time, so it always
     * reflects the latest text; the request's own check returns 0 when valid, and any other value
     * is a string resource id used both as the message and as the scroll key.
     */
    private void submitResend(boolean sendHttp) {
        int res_reg = 0;
        resendRequest = new ArcVerifyRequest(currentActivity);
        resendRequest.setTempAuthId(tempId);
        resendRequest.setResudeNum(arcNo);
        resendRequest.setPassport(passport);
        resendRequest.setArcName(arcName);
        resendRequest.setArcBirthday(arcBirthday);
        resendRequest.setArcIssueDate(arcIssueDate);
        resendRequest.setArcExpireDate(arcExpireDate);
        resendRequest.setArcSequenceNum(arcSequenceNum);
        resendRequest.setResudeNumOld(oldArcNo);

        // Validation lives in the request object, not in this screen; the empty-field checks in
        // validateForm only color the form.
        res_reg = resendRequest.getErrorResId();

        if (res_reg == 0) {
            sendResend();
        } else {
            showNotice(currentActivity, getResources().getString(res_reg));
            scrollToField(res_reg);
        }
    }

    /**
     * Same flow as submitResend for registration; this request type names its id setter
     * setTempRegistId and validates through validateArcData.
     */
    private void submitRegist(boolean sendHttp) {
        int res_reg = 0;
        registRequest = new ArcRegistrationRequest(currentActivity);
        registRequest.setTempRegistId(tempId);
        registRequest.setResudeNum(arcNo);
        registRequest.setPassport(passport);
        registRequest.setArcName(arcName);
        registRequest.setArcBirthday(arcBirthday);
        registRequest.setArcIssueDate(arcIssueDate);
        registRequest.setArcExpireDate(arcExpireDate);
        registRequest.setArcSequenceNum(arcSequenceNum);
        registRequest.setResudeNumOld(oldArcNo);

        res_reg = registRequest.validateArcData();

        if (res_reg == 0) {
            sendRegist();
        } else {
            showNotice(currentActivity, getResources().getString(res_reg));
            scrollToField(res_reg);
        }
    }

    /**
     * Same flow for issue uploads; this request type uses residence-number setter names and its
     * own validate method, and sendIssue posts it with getUrl and toJsonString instead of
     * getEndpoint and toPayload.
     */
    private void submitIssue(boolean sendHttp) {
        int res_reg = 0;
        issueRequest = new ArcDataRequest(currentActivity);
        issueRequest.setTempMigrateId(tempId);
        issueRequest.setResidenceNum(arcNo);
        issueRequest.setPassport(passport);
        issueRequest.setArcName(arcName);
        issueRequest.setArcBirthday(arcBirthday);
        issueRequest.setArcIssueDate(arcIssueDate);
        issueRequest.setArcExpireDate(arcExpireDate);
        issueRequest.setArcSequenceNum(arcSequenceNum);
        issueRequest.setResidenceNumOld(oldArcNo);

        res_reg = issueRequest.validate();

        if (res_reg == 0) {
            sendIssue();
        } else {
            showNotice(currentActivity, getResources().getString(res_reg));
            scrollToField(res_reg);
        }
    }

    /**
     * isLogin true is a passive re-check after an edit or picker choice; false means the send
     * button was pressed and also submits. showErrors latches: once send is pressed, red
     * underlines keep updating on every later edit.
     */
    private void validateForm(boolean isLogin) {
        showErrors = showErrors || !isLogin;

        // Refreshes the mirrored fields before anything reads them, so the submit methods always
        // copy the text that is on screen.
        arcNo = arcNoEdit.getText().toString();
        oldArcNo = oldArcNoEdit.getText().toString();
        passport = passportEdit.getText().toString();
        arcName = arcNameEdit.getText().toString();
        arcBirthday = birthdayEdit.getText().toString();
        arcIssueDate = approveEdit.getText().toString();
        arcExpireDate = expiredEdit.getText().toString();

        // the old number field is only shown for issue uploads whose 10-character number has a digit as second character
        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                // substring(1, 2) is the second character. Example: "A123456789" has length 10 and
                // a digit second, so the old-number row shows; "AB12345678" hides it.
                if (arcNo.length() == 10 && StringUtils.isDigits(arcNo.substring(1, 2))) {
                    oldArcNoArea.setVisibility(View.VISIBLE);
                } else {
                    oldArcNoArea.setVisibility(View.GONE);
                }
                break;
            case "UPLOAD_TYPE_REGIST":
            case "UPLOAD_TYPE_RETURN":
            default:
                oldArcNoArea.setVisibility(View.GONE);
                break;
        }


        // Only emptiness is checked here; format errors are left to the request objects.
        boolean checkArcNo = !arcNo.equals("");
        boolean checkPassport = !passport.equals("");
        // Name and birthday are required only for registration. Example: an issue upload with an
        // empty name still gets checkArcName true.
        boolean checkArcName = !uploadType.equals("UPLOAD_TYPE_REGIST") || !arcName.equals("");
        boolean checkBirthday = !uploadType.equals("UPLOAD_TYPE_REGIST") || !arcBirthday.equals("");
        boolean checkApprove = !arcIssueDate.equals("");
        boolean checkExpired = !arcExpireDate.equals("");

        // isOK decides only the button color; submission below runs either way and relies on the
        // request's own validation.
        boolean isOK = checkArcNo && checkPassport && checkArcName
                && checkBirthday && checkApprove && checkExpired;

        // Before the first send press, empty fields stay gray, so a fresh form is not covered in
        // red.
        if (showErrors) {
            arcNoArea.setBackgroundResource(checkArcNo ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
            passportArea.setBackgroundResource(checkPassport ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
            arcNameArea.setBackgroundResource(checkArcName ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
            birthdayArea.setBackgroundResource(checkBirthday ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
            approveArea.setBackgroundResource(checkApprove ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
            expiredArea.setBackgroundResource(checkExpired ? R.drawable.background_under_gray_line : R.drawable.background_under_red_line);
        }
        // Red button when every required field has text, gray otherwise.
        sendButton.setBackgroundResource(isOK ? R.color.bg_red_d30000 : R.color.bg_gray_d8d8d8);

        // Only issue, registration and resend types submit anything; UPLOAD_TYPE_RETURN and
        // unknown types stop after coloring the form.
        if (!isLogin) {
            switch (uploadType) {
                case "UPLOAD_TYPE_ISSUE":
                    submitIssue(isOK);
                    break;
                case "UPLOAD_TYPE_REGIST":
                    submitRegist(isOK);
                    break;
                case "UPLOAD_TYPE_RESEND":
                    submitResend(isOK);
                    break;
            }
        }
    }

    /**
     * Shows progress and posts the verify request; each callback first returns if the activity is
     * already destroyed, so no dialog is opened on a dead window.
     */
    private void sendResend() {
        showProgress(currentActivity);
        HttpApi.post(resendRequest.getEndpoint(), resendRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (ArcUploadDataAty.this.isDestroyed()) return;
                try {
                    // Dismissed before parsing, so the spinner also goes away when the reply
                    // cannot be parsed and the catch block runs.
                    dismissProgress();
                    JSONObject response = new JSONObject(result);

                    // Status 0 shows the server's alertMsg; status 1 is handled below; any other
                    // status only clears the progress indicator.
                    switch (response.getInt("status")) {
                        case 0:
                            showNotice(currentActivity, response.getString("alertMsg"));
                            break;
                        case 1://成功
                            // Logs a generate_lead analytics event with the renew method, then
                            // closes the upload screen if it is still open before the success
                            // alert is shown.
                            AnalyticsLogger.initFirebaseAnalytics(currentActivity).logEvent("generate_lead", AnalyticsLogger.createMethodPayload(AnalyticsLogger.statusRenew));

                            ArcUploadAty.finishIfActive();
                            showAlertWithOptions(currentActivity, response.getString("alertTitle"), response.getString("alertMsg"), true, false);
                            break;
                    }
                } catch (Exception e) {
                    // Any parse or missing-key error ends here and shows a data error tagged with
                    // this request's code.
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "006");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                if (ArcUploadDataAty.this.isDestroyed()) return;
                dismissProgress();
                // Transport failures show the generic internet error instead of a server message.
                showInternetError(currentActivity);
            }
        });

    }

    /**
     * Posts the registration request; the reply handling mirrors sendIssue except for what is
     * passed on success and when this screen closes.
     */
    private void sendRegist() {
        showProgress(currentActivity);
        HttpApi.post(registRequest.getEndpoint(), registRequest.toPayload(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String result) {
                if (ArcUploadDataAty.this.isDestroyed()) return;
                try {
                    dismissProgress();
                    JSONObject response = new JSONObject(result);

                    switch (response.getInt("status")) {
                        case 0:
                            // data may be absent; only when the deleted flag is set does the reply
                            // open the contact notice instead of the plain notice.
                            JSONObject data = response.optJSONObject("data");
                            if (JsonUtil.isFlagSet(data, "isDeleted")) {
                                showContactNotice(response.getString("alertMsg"));
                                break;
                            }
                            showNotice(currentActivity, response.getString("alertMsg"));
                            break;

                        case 1:
                            // Passes the upload type, temp id and photo-skip flag on to the
                            // account step.
                            Intent intent = new Intent();
                            intent.setClass(currentActivity, RegistStep3AccountAty.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ARC_UPLOAD_TYPE", uploadType);
                            bundle.putString("DATA_UPLOAD_TEMP_ID", tempId);
                            bundle.putBoolean("DATA_ARC_PHOTO_SKIP", arcPhotoSkip);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            // When the photo step was skipped, this screen and the upload screen
                            // stay on the back stack; otherwise both are closed after moving on.
                            if (!arcPhotoSkip) {
                                finish();
                                ArcUploadAty.finishIfActive();
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                if (ArcUploadDataAty.this.isDestroyed()) return;
                dismissProgress();
                showInternetError(currentActivity);
            }
        });
    }

    /**
     * Posts the issue request; on success it always closes this screen and the upload screen, and
     * passes the card number as DATA_ARC to the next step.
     */
    private void sendIssue() {
        showProgress(currentActivity);
        HttpApi.post(issueRequest.getUrl(), issueRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                if (ArcUploadDataAty.this.isDestroyed()) return;
                try {
                    dismissProgress();
                    JSONObject response = new JSONObject(result);

                    switch (response.getInt("status")) {
                        case 0:
                            JSONObject data = response.optJSONObject("data");
                            if (JsonUtil.isFlagSet(data, "isDeleted")) {
                                showContactNotice(response.getString("alertMsg"));
                                break;
                            }
                            showNotice(currentActivity, response.getString("alertMsg"));
                            break;

                        case 1:
                            Intent intent = new Intent();
                            intent.setClass(currentActivity, RegistStep3AccountAty.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("ARC_UPLOAD_TYPE", uploadType);
                            bundle.putString("DATA_UPLOAD_TEMP_ID", tempId);
                            bundle.putString("DATA_ARC", arcNo);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            finish();
                            ArcUploadAty.finishIfActive();
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(currentActivity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                if (ArcUploadDataAty.this.isDestroyed()) return;
                dismissProgress();
                showInternetError(currentActivity);
            }
        });
    }

    /**
     * 離開頁面時，若為 issue 上傳則關閉政策頁面
     */
    private void clearPolicyState() {
        // Runs from onDestroy, so the policy screen is closed whenever this screen is destroyed
        // during an issue upload, including after a successful forward navigation.
        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                IssueTransferStep1PolicyAty.closeActivity();
                break;
            case "UPLOAD_TYPE_REGIST":
            case "UPLOAD_TYPE_RESEND":
            case "UPLOAD_TYPE_RETURN":
            default:
                break;
        }
    }

    /**
     * resetState leaves arcOcrData as an empty object when the extra is missing or invalid, and
     * optString then yields empty strings, so every field starts blank instead of holding null.
     */
    private void fillOcrData() {
        if (arcOcrData == null) {
            Logger.logDebug("setDefaultArcData Null");
            return;
        } else {
            arcNo = arcOcrData.optString("resudeNum");
            arcIssueDate = arcOcrData.optString("arcIssueDate");
            arcExpireDate = arcOcrData.optString("arcExpireDate");
            arcBirthday = arcOcrData.optString("arcBirthday");
            passport = arcOcrData.optString("passport");
            arcName = arcOcrData.optString("arcName");
            arcSequenceNum = arcOcrData.optString("arcSequenceNum");
            oldArcNo = arcOcrData.optString("resudeNumOld");
            Logger.logDebug("My Passport:" + passport);
        }

        // These setText calls run before the text watcher is attached in initViews, so filling the
        // form does not re-validate once per field.
        arcNoEdit.setText(arcNo);  //證號
        oldArcNoEdit.setText(oldArcNo);
        approveEdit.setText(arcIssueDate); // 核准日期
        expiredEdit.setText(arcExpireDate); // 到期時間
        birthdayEdit.setText(arcBirthday); //生日
        passportEdit.setText(passport); // 護照
        arcNameEdit.setText(arcName); //名字

        // One passive pass sets the button color and the old-number row for the prefilled values
        // without submitting.
        validateForm(true);
    }

    /**
     * 依照上傳類型顯示不同內容
     */
    private void applyTypeVisibility() {
        // Both optional views are hidden first so exactly one, or none, ends up visible: ISSUE
        // shows the processing image, REGIST shows the registration area, and every other type
        // shows neither.
        registArea.setVisibility(View.GONE);
        processingImage.setVisibility(View.GONE);

        switch (uploadType) {
            case "UPLOAD_TYPE_ISSUE":
                processingImage.setVisibility(View.VISIBLE);
                break;
            case "UPLOAD_TYPE_REGIST":
                registArea.setVisibility(View.VISIBLE);
                break;
            case "UPLOAD_TYPE_RESEND":
            case "UPLOAD_TYPE_RETURN":
            default:
                break;
        }
    }

    /**
     * Binds views, sets input limits and picker handlers, then fills the OCR data, and only after
     * that attaches the shared text watcher.
     */
    protected void initViews(Bundle savedInstanceState) {
        permissionGuard = new PermissionChecker(this);
        scrollView = (ScrollView) findViewById(R.id.sv_arc_data_confirm);
        processingImage = (ImageView) findViewById(R.id.iv_arc_data_confirm_processing);
        registArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_regist);
        arcNoArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_arcno);
        passportArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_passport);
        arcNameArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_arc_name);
        birthdayArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_birthday);
        approveArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_approve);
        expiredArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_expired);
        arcNoEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_arcno);
        passportEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_passport);
        arcNameEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_arc_name);
        birthdayEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_birthday);
        approveEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_approve);
        expiredEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_expired);
        sendButton = (Button) findViewById(R.id.btn_arc_data_confirm_send);

        oldArcNoArea = (LinearLayout) findViewById(R.id.ll_arc_data_confirm_arcno_old_area);
        oldArcNoEdit = (EditText) findViewById(R.id.edt_arc_data_confirm_arcno_old);

        // Card numbers are capped at 10 characters and the passport at 9; AllCaps turns typed
        // letters into upper case, and the name gets no length cap.
        arcNoEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10),
                new InputFilter.AllCaps()});
        oldArcNoEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(10),
                new InputFilter.AllCaps()});
        passportEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(9),
                new InputFilter.AllCaps()});
        arcNameEdit.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()});

        // init listener
        birthdayEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPicker = new BirthdayPickerDialog(currentActivity);
                if (!birthdayEdit.getText().toString().equals("")) {
                    // Expects year/month/day text. Example: "1990/03/07" splits into {1990, 3, 7}
                    // for the picker.
                    String[] item = birthdayEdit.getText().toString().split("/");
                    int[] dateSet = new int[]{Integer.parseInt(item[0]), Integer.parseInt(item[1]), Integer.parseInt(item[2])};
                    birthdayPicker.setDate(dateSet);
                }
                birthdayPicker.setTitleText(getResources().getString(R.string.date_picker_birthday)).setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] value = birthdayPicker.getDate();
                                // Pads month and day to two digits. Example: {1990, 3, 7} becomes
                                // "1990/03/07", the same form the split above reads back.
                                String age = String.valueOf(value[0]) + "/"
                                        + (value[1] > 9 ? String.valueOf(value[1]) : "0" + String.valueOf(value[1])) + "/"
                                        + (value[2] > 9 ? String.valueOf(value[2]) : "0" + String.valueOf(value[2]));
                                birthdayEdit.setText(age);
                                validateForm(true);

                                birthdayPicker.dismiss();
                            }
                        }).show();
            }
        });

        // The approval date reuses the birthday picker class and field, with only a different
        // title.
        approveEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthdayPicker = new BirthdayPickerDialog(currentActivity);
                if (!approveEdit.getText().toString().equals("")) {
                    String[] item = approveEdit.getText().toString().split("/");
                    int[] dateSet = new int[]{Integer.parseInt(item[0]), Integer.parseInt(item[1]), Integer.parseInt(item[2])};
                    birthdayPicker.setDate(dateSet);
                }
                birthdayPicker.setTitleText(getResources().getString(R.string.date_picker_arc_approve)).setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] value = birthdayPicker.getDate();
                                String age = String.valueOf(value[0]) + "/"
                                        + (value[1] > 9 ? String.valueOf(value[1]) : "0" + String.valueOf(value[1])) + "/"
                                        + (value[2] > 9 ? String.valueOf(value[2]) : "0" + String.valueOf(value[2]));
                                approveEdit.setText(age);
                                validateForm(true);

                                birthdayPicker.dismiss();
                            }
                        }).show();
            }
        });

        // Same read, preset and zero-padding as the two other date fields, using the separate
        // DatePickerDialog.
        expiredEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expiryPicker = new DatePickerDialog(currentActivity);
                if (!expiredEdit.getText().toString().equals("")) {
                    String[] item = expiredEdit.getText().toString().split("/");
                    int[] dateSet = new int[]{Integer.parseInt(item[0]), Integer.parseInt(item[1]), Integer.parseInt(item[2])};
                    expiryPicker.setDate(dateSet);
                }
                expiryPicker.setTitleText(getResources().getString(R.string.date_picker_arc_expired)).setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] value = expiryPicker.getDate();
                                String age = String.valueOf(value[0]) + "/"
                                        + (value[1] > 9 ? String.valueOf(value[1]) : "0" + String.valueOf(value[1])) + "/"
                                        + (value[2] > 9 ? String.valueOf(value[2]) : "0" + String.valueOf(value[2]));

                                expiredEdit.setText(age);
                                validateForm(true);

                                expiryPicker.dismiss();
                            }
                        }).show();
            }
        });

        // Only afterTextChanged does work, running the passive validation once the text is final.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateForm(true);
            }
        };

        // Filling happens before the listeners are added so prefilled text does not trigger the
        // watcher.
        fillOcrData();
        arcNoEdit.addTextChangedListener(textWatcher);
        passportEdit.addTextChangedListener(textWatcher);
        arcNameEdit.addTextChangedListener(textWatcher);
        birthdayEdit.addTextChangedListener(textWatcher);
        approveEdit.addTextChangedListener(textWatcher);
        expiredEdit.addTextChangedListener(textWatcher);
    }

    /**
     * Registers this instance as currentActivity and reads the upload type, temp id, photo-skip
     * flag and OCR JSON from the launching intent. The string switches elsewhere need
     * ARC_UPLOAD_TYPE to be present, since switching on a null string throws.
     */
    protected void resetState() {
        currentActivity = this;
        uploadType = getIntent().getStringExtra("ARC_UPLOAD_TYPE");
        tempId = getIntent().getStringExtra("DATA_UPLOAD_TEMP_ID");
        arcPhotoSkip = getIntent().getBooleanExtra("DATA_ARC_PHOTO_SKIP", false);
        // Logs only whether the OCR extra exists, not its contents.
        Logger.logError("ARC_OCR:" + (getIntent().hasExtra("DATA_ARC_OCR") ? "received" : "missing"));
        try {
            // A missing or malformed extra falls back to an empty object, so fillOcrData still
            // runs and leaves the fields blank.
            arcOcrData = new JSONObject(getIntent().getStringExtra("DATA_ARC_OCR"));
        } catch (Exception e) {
            arcOcrData = new JSONObject();
            Logger.logError(e.toString());
        }
    }

    /**
     * Runs after initViews so the type-specific views are already bound before their visibility is
     * set.
     */
    protected void setupUi() {
        applyTypeVisibility();

        ImageFileUtil.ensureAlbumDir(currentActivity);
    }

    /**
     * Kept as a field so the dialog instance stays referenced while it is shown.
     */
    private ConfirmDialog2 leaveDialog;

    /**
     * 要求確定是否離開
     */
    public void showLeaveDialog() {
        if (arcPhotoSkip) {
            leaveDialog = new ConfirmDialog2(currentActivity);
            leaveDialog.setDialogTitle(getResources().getString(R.string.tools_notice))
                    .setContent(getResources().getString(R.string.regist_step5_return))
                    .setOkText(getResources().getString(R.string.regist_step5_return_yes))
                    .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                    .setFinishOnOk(true, true)
                    .setDismissible(true)
                    .show();
        } else {
            leaveDialog = new ConfirmDialog2(currentActivity);
            leaveDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                    .setContent(getResources().getString(R.string.alert_confirm_data_uncompleted))
                    .setOkText(getResources().getString(R.string.alert_confirm_ok))
                    .setCancelText(getResources().getString(R.string.alert_confirm_continue))
                    .setFinishOnOk(true, true)
                    .setDismissible(true)
                    .show();
        }

    }


    //////////////////////////
    //////////系統函數//////////
    //////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 999 with result code 1 closes this screen; other results count only when
        // RESULT_OK.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 999 && resultCode == 1) {
            finish();
        } else if (resultCode == RESULT_OK) {
            Intent bundle = new Intent();

            switch (requestCode) {
                case 211:
                    // 211 is the request code of the number scanner started in onClick; its
                    // strResult replaces the card number, and validation re-runs.
                    String strResult = intent.getExtras().getString("strResult");

                    arcNoEdit.setText(strResult);
                    validateForm(true);
                    break;
            }
        }
    }

    /**
     * Back never finishes directly; the user must confirm through the leave dialog.
     */
    @Override
    public void onBackPressed() {
        showLeaveDialog();
    }

    /**
     * Dispatches clicks by view id; each branch returns, so the Intent and Bundle built up front
     * are used only by the scanner and help branches.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_arc_data_confirm_back:
                showLeaveDialog();
                return;
            case R.id.btn_arc_data_confirm_send:
                // The send button is the only path that calls validateForm with false, so it is
                // the only way to submit.
                validateForm(false);
                return;
            case R.id.iv_arc_data_confirm_arcno_scan:
                // Starts the scanner in card-number mode with request code 211, which
                // onActivityResult matches.
                bundle.putString("CameraType", "ARC_ARCNO");
                intent.setClass(currentActivity, CameraScanAty.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 211);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                return;
            case R.id.ll_arc_data_confirm_endstay_help:
            case R.id.ll_arc_data_confirm_approve_help:
                // Both help rows open the same help screen with ShowFront set, sliding in from the
                // bottom.
                bundle.putBoolean("ShowFront", true);
                intent.setClass(currentActivity, HelpARCInfoAty.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;
        }
    }

    /**
     * The order below matters: resetState provides the intent data that initViews and setupUi
     * read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arc_data_confirm);

        resetState();
        initViews(savedInstanceState);
        setupUi();
    }

    @Override
    public void onDestroy() {
        // Clears the static reference only while it still points here, so destroying an older
        // instance does not unregister a newer one.
        clearPolicyState();
        if (currentActivity == this) currentActivity = null;
        super.onDestroy();
    }

    /**
     * Checked on every resume, so permissions revoked while the app was in the background are
     * requested again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (permissionGuard.isPermissionDenied(AppConstants.REQUIRED_PERMISSIONS)) {
            PermissionUtil.requestPermissions(this, AppConstants.REQUIRED_PERMISSIONS);
        }
    }


    //////////////////////////
    //////////全域變數//////////
    //////////////////////////
    private String uploadType = "";
    /**
     * Set on every request and forwarded to the next screen on success.
     */
    private String tempId = "";
    /**
     * These strings mirror the edit fields; validateForm overwrites them before any request is
     * built.
     */
    private String arcNo;
    private String arcIssueDate;
    private String arcExpireDate;
    private String arcBirthday = "";
    private String passport;
    private String arcName = "";
    private String arcSequenceNum;
    /**
     * Becomes true on the first send press and never resets while this instance lives.
     */
    private boolean showErrors = false;

    /**
     * Never null after resetState; it is either the parsed extra or an empty object.
     */
    private JSONObject arcOcrData;

    /**
     * Kept in fields because the send methods post the request the submit methods just built.
     */
    private ArcRegistrationRequest registRequest;
    private ArcDataRequest issueRequest;
    private ArcVerifyRequest resendRequest;

    private PermissionChecker permissionGuard;

    /**
     * Chooses the leave dialog's wording and whether a registration success closes this screen.
     */
    boolean arcPhotoSkip = false;

    /**
     * Visible only for issue uploads whose number passes the second-character digit check in
     * validateForm.
     */
    private LinearLayout oldArcNoArea;
    private EditText oldArcNoEdit;
    /**
     * Filled from resudeNumOld and passed to every request type as the old number.
     */
    private String oldArcNo;
}
