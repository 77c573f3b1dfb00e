/*
 * Login screen that builds a LoginRequest from the account text with its leading zero stripped and
 * the password passed through sha1Hex, checks it locally, and posts it. A successful reply either
 * routes to the SMS safety-code screen or stores session data in preferences and opens the main
 * screen. loadData turns the transfer preferences written by the transfer-code screen into a
 * banner and a one-time dialog. A static activity reference lets other screens finish this one,
 * and onResume reapplies the language, refreshes the texts and checks permissions before starting
 * location updates.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.basis.PermissionChecker;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog;
import com.quadanix.eui.request.LoginRequest;
import com.quadanix.eui.util.AnalyticsLogger;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BitmapUtils;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.LocationTracker;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PermissionUtil;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class LoginAty extends BaseScreenActivity {

    /**
     * deleteAccount comes from the IS_DELETE_ACCOUNT extra; showPassword records whether the
     * password is currently shown and is flipped by each toggle.
     */
    private boolean deleteAccount = false,showPassword = false;

    private PermissionChecker appPermission;

    private ConfirmDialog alertDialog3;

    /**
     * Static so finishLoginActivity can reach it without an instance; resetState overwrites it
     * with the most recently created LoginAty.
     */
    private static Activity activity;

    private CompleteDialog noticeDialog;

    private ImageView backgroundImage;

    private EditText accountInput, passwordInput;
    private TextView transferText,issueText;
    private Button signinButton,registButton;
    private LoginRequest loginRequest;

    /**
     * Each call builds a new dialog into alertDialog3. The OK button only dismisses it, while the
     * second button, labelled with the contact string, dismisses it and opens the
     * R.string.url_line address through an ACTION_VIEW intent.
     */
    private void showNoticeDialog(String message) {
        alertDialog3 = new ConfirmDialog(activity);
        alertDialog3.setTitleText(getString(R.string.tools_notice)).
                setContentText(message).
                setOkButton(getString(R.string.tools_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog3.dismiss();
                    }
                }).
                setCancelButton(getString(R.string.member_account_safety_delete_contact), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog3.dismiss();
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getResources().getString(R.string.url_line)));
                        startActivity(it);
                    }
                }).
                setDismissible(true).
                show();
    }

    public static void finishLoginActivity() {
        // Does nothing when no LoginAty has been created yet.
        if(activity != null){
            activity.finish();
        }
    }

    private void login() {
        showProgress(activity);
        loginRequest = new LoginRequest(activity);
        // The password is never put in the request as typed; only its sha1Hex result is sent.
        loginRequest.setAccount(AppUtils.stripLeadingZero(accountInput.getText().toString()));
        loginRequest.setPassword(AppUtils.sha1Hex(passwordInput.getText().toString()));
        // validate() returns 0 when the input passes; any other value is used as a string resource
        // id for the notice in the else branch, so it is called a second time there.
        if(loginRequest.validate() == 0){
            HttpApi.post(loginRequest.getUrl(), loginRequest.toPayload(), new ApiCallback.StringCallback() {
                @Override
                public void onSuccess(String responseString) {
                    try {
                        // Dismissed first inside the try, so the spinner is gone even when parsing
                        // the reply fails.
                        dismissProgress();
                        JSONObject json = new JSONObject(responseString);
                        int status = json.getInt("status");
                        switch (status){
                            case 0:
                                // optJSONObject yields null when data is missing or is not an
                                // object, and that value goes straight to JsonUtil.isFlagSet.
                                JSONObject jsonData = json.optJSONObject("data");
                                boolean isDeleted = JsonUtil.isFlagSet(jsonData, "isDeleted");
                                // A deleted account gets the notice dialog with its contact
                                // button; any other status-0 reply gets the plain server alert.
                                if (isDeleted) {
                                    showNoticeDialog(json.getString("alertMsg"));
                                } else {
                                    showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                                }
                                break;
                            case 1:
                                try {
                                    JSONObject data = new JSONObject(json.getString("data"));
                                    Intent intent = new Intent();
                                    boolean isSms = JsonUtil.isFlagSet(data, "loginSms");
                                    // SMS login opens LoginSafetyCodeAty with the codeID and
                                    // IS_FACEBOOK_LOGIN false and leaves this screen open behind
                                    // it; otherwise the session is stored and this screen finishes
                                    // after opening MainAty.
                                    if (isSms) {
                                        intent.putExtra("IS_FACEBOOK_LOGIN", false);
                                        intent.putExtra("DATA_CODE_ID", data.getString("codeID"));
                                        intent.setClass(activity,LoginSafetyCodeAty.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                    } else {
                                        AnalyticsLogger.initFirebaseAnalytics(activity)
                                                .logEvent("login", AnalyticsLogger.methodBundle(AnalyticsLogger.statusNormal));
                                        AppUtils.savePreference(activity,"login_status","1");
                                        AppUtils.savePreference(activity,
                                                "token",data.getString("token"));
                                        AppUtils.savePreference(activity, "needUpdateToken","0");
                                        AppUtils.savePreference(activity,"facebook_Login","0");
                                        AppUtils.savePreference(activity,"ARC",data.getString("resudeNum"));
                                        // UserName joins the two parts with one space, so
                                        // firstName "A" and lastName "B" give "A B".
                                        AppUtils.savePreference(activity,"UserName",data.getString("firstName")+" "+data.getString("lastName"));
                                        AppUtils.savePreference(activity,"UserFirstName",data.getString("firstName"));
                                        AppUtils.savePreference(activity,"UserLastName",data.getString("lastName"));
                                        AppUtils.savePreference(activity,"UserPhone",data.getString("cellphone"));
                                        AppUtils.savePreference(activity,"UserCounrtyCode",data.getString("countryCode"));
                                        intent.setClass(activity,MainAty.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    Logger.logError(e.toString());
                                    LoginAty.this.showDataError(activity, "001");
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        LoginAty.this.showDataError(activity, "002");
                    }
                }

                @Override
                public void onFailure(Call call, Exception exception) {
                    dismissProgress();
                    LoginAty.this.showNetworkError(activity, exception);
                }
            });
        }else{
            // A local check failure never reaches the network; the progress dialog is closed and
            // the notice shows the message for the returned resource id.
            dismissProgress();
            showNotice(activity,getResources().getString(loginRequest.validate()));
        }
    }

    private void togglePasswordVisibility() {
        // With showPassword false the field switches to the visible-password variation, and with
        // it true back to a masked text field; the flag is flipped only afterwards.
        passwordInput.setInputType(showPassword
                ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                : InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Changing the input type can change the font, so the default typeface is set again to
        // keep both states looking the same.
        passwordInput.setTypeface(Typeface.DEFAULT);
        showPassword = !showPassword;
    }

    private void openSettings() {
        // Requests the permissions in AppConstants.requiredPermissions again through
        // PermissionUtil.
        PermissionUtil.requestPermissions(this, AppConstants.requiredPermissions);
    }

    /**
     * Reloads every label from resources so a language applied in onResume takes effect, then
     * loads the background with Glide.
     */
    private void refreshTexts() {
        try {
            accountInput.setHint(getResources().getString(R.string.login_account_hint));
            passwordInput.setHint(getResources().getString(R.string.login_password_hint));
            registButton.setText(getResources().getString(R.string.login_regist));
            signinButton.setText(getResources().getString(R.string.login_signin));
            issueText.setText(getResources().getString(R.string.login_issue_find_my_account));
            // Glide is skipped for a finishing activity; the memory and disk caches are both
            // disabled, and a 5 percent thumbnail is drawn first.
            if (activity != null && !activity.isFinishing()) {
                Glide.with(activity).load(BitmapUtils.getDrawable(
                                activity,
                                activity.getResources(),
                                R.drawable.login_background))
                        .apply(new RequestOptions()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .thumbnail(0.05f)
                        .into(backgroundImage);
            }
        } catch (Exception e) {
            // Any failure while refreshing is only logged, so the screen keeps whatever texts it
            // already had.
            Logger.logError(e.toString());
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        appPermission = new PermissionChecker(this);
        backgroundImage = (ImageView) findViewById(R.id.iv_login_main);
        accountInput = (EditText) findViewById(R.id.edt_login_account);
        passwordInput = (EditText) findViewById(R.id.edt_login_pwd);
        signinButton = (Button) findViewById(R.id.btn_login_signin);
        registButton = (Button) findViewById(R.id.btn_login_regist);
        transferText = (TextView) findViewById(R.id.tv_login_transfer_applying);
        issueText = (TextView) findViewById(R.id.tv_login_issue);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    protected void resetState() {
        // Sets the shared static reference before anything else, then finishes the three splash
        // screens so back navigation does not return to them.
        activity = this;

        Intent in = getIntent();
        deleteAccount = in.getBooleanExtra("IS_DELETE_ACCOUNT", false);

        EnterSplash1Aty.finishSplash();
        EnterSplash2Aty.finishSplash();
        EnterSplash3Aty.finishSplash();
    }

    @Override
    protected void loadData() {
        // isLastActionRegist is reset to "0" each time this screen loads.
        AppUtils.savePreference(activity,"isLastActionRegist","0");
        // Without a transfer application the banner is hidden; with one, an unfinished transfer
        // shows the red notice and the intro dialog.
        if(AppUtils.getBooleanPreference(activity,"isTransferApply")){
        	transferText.setVisibility(View.VISIBLE);
            if(AppUtils.getBooleanPreference(activity,"isTransferCompleted")){
                String status = AppUtils.getDecryptedPreference(activity, "isTransferCompletedStatus");
                // For a finished transfer, status "0" shows the red failure text and dialog, "1"
                // the green completion text and success dialog, and any other value only the
                // default red notice with no dialog.
                switch (status){
                    case "0":
                        transferText.setText(getString(R.string.login_transfer_notice_faild));
                        transferText.setBackgroundResource(R.drawable.bg_btn_red_8);
                        noticeDialog = new CompleteDialog(activity);
                        noticeDialog.setTitleText(getResources().getString(R.string.login_transfer_notice_faild))
                                .setContent(getResources().getString(R.string.dialog_login_transfer_notice_faild_content))
                                .setButtonText(getResources().getString(R.string.login_transfer_ok))
                                .setButtonBackground(R.drawable.background_btn_red_18)
                                .setDismissable(false)
                                .show();
                        break;
                    case "1":
                        transferText.setText(getString(R.string.login_transfer_notice_completed));
                        transferText.setBackgroundResource(R.drawable.bg_btn_green_8);
                        noticeDialog = new CompleteDialog(activity);
                        noticeDialog.setTitleText(getResources().getString(R.string.dialog_login_transfer_notice_success))
                                .setContent(getResources().getString(R.string.dialog_login_transfer_notice_success_content))
                                .setButtonText(getResources().getString(R.string.login_transfer_ok))
                                .setButtonBackground(R.drawable.background_btn_red_18)
                                .setDismissable(false)
                                .show();
                        break;
                    default:
                        transferText.setText(getString(R.string.login_transfer_notice));
                        transferText.setBackgroundResource(R.drawable.bg_btn_red_8);
                        break;
                }
            }else{
                transferText.setText(getString(R.string.login_transfer_notice));
                transferText.setBackgroundResource(R.drawable.bg_btn_red_8);
                noticeDialog = new CompleteDialog(activity);
                noticeDialog.setTitleText(getResources().getString(R.string.login_transfer_title))
                        .setContent(getResources().getString(R.string.login_transfer_content))
                        .setButtonText(getResources().getString(R.string.login_transfer_ok))
                        .setButtonBackground(R.drawable.background_btn_red_18)
                        .setDismissable(false)
                        .show();
            }
        }else{
            transferText.setVisibility(View.INVISIBLE);
        }

        refreshTexts();
        AppUtils.getLauncherAppsJson(activity);

        // Runs after the transfer checks, so the account-deleted notice can appear on top of a
        // transfer dialog.
        if (deleteAccount) {
            showNoticeDialog(getString(R.string.dialog_login_account_delete_desc));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes only when request 999 returns result code 1; any other result leaves the screen
        // open.
        if(requestCode == 999 && resultCode ==1){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void onClick(View v) {
        // A rapid repeat tap is dropped before any dispatch, which also keeps login() from sending
        // two requests.
        if (ClickDebouncer.isRapidClick()) return;

        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.btn_login_signin:
                // Unlike a successful login, the FAQ, register and issue routes below start their
                // screens without finishing this one.
                login();
                break;

            case R.id.tv_login_faq:
                it.setClass(activity, MemberFAQActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.btn_login_regist:
                it.setClass(activity, RegistStep1PolicyAty.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.ll_login_issue:
                it.setClass(activity,IssueAty.class);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.iv_login_show_pwd:
                togglePasswordVisibility();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        // resetState sets the static activity and reads the extra before initViews binds the views
        // that loadData then fills.
        resetState();
        initViews(bundle);
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved language is applied to the application context before refreshTexts reads
        // strings, so labels follow a language changed on another screen.
        String lang = LanguageUtil.getCurrentLanguage(getApplicationContext());
        LanguageUtil.wrapContextWithLocale(getApplicationContext(),lang);
        refreshTexts();
        Logger.logInfo("onResume");
        // While any required permission is denied, the permissions are requested again and the
        // banner update and location tracking are skipped for this resume.
        if (appPermission.hasDeniedPermission(AppConstants.requiredPermissions)) {
            openSettings();
        } else {
            // The banner visibility is recomputed here because the transfer preferences can change
            // on other screens while this one is paused.
            transferText.setVisibility(AppUtils.getBooleanPreference(activity,"isTransferApply")?View.VISIBLE:View.INVISIBLE);
            LocationTracker.startLocationUpdates(activity);
        }
    }
}
