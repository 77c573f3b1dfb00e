/*
 * Shows the member's own invitation code, with the number of people invited and the money earned,
 * and lets the user copy or share the code or open the people-list and reward-receiving screens.
 * The data is fetched again on every resume by posting a TokenRequest3 body. On status 1 the
 * response's promotion code and reward point are written to preferences, the code is read back
 * from preferences into invitationCode, and the text views are filled. refreshViews builds the
 * notice from that stored reward point, so it must run after the preference is saved.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.TokenRequest3;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberInvitationAty extends BaseScreenActivity {
    private Activity activity;
    private TokenRequest3 infoRequest;
    private String invitationCode;
    private String totalPeople;
    private String totalMoney;
    private TextView numberText, noticeText, peopleText, amountText;
    private ImageView amountNewIcon;
    private LinearLayout actionBar;

    /**
     * super.onBackPressed finishes the activity by default, and the transition then gives no enter
     * animation and slides this screen out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Coming back from the people or receive screens also triggers onResume, so the counts and the
     * reward icon are fetched again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadInvitationInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_awards);

        // resetState must run first, because activity is null until it does and the status-bar
        // height lookup below uses it.
        resetState();
        bindViews(savedInstanceState);
        // On KitKat and later the action bar gets a top margin equal to the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppUtils.setMargins2(actionBar, 0, AppUtils.getStatusBarHeight(activity), 0, 0);
        }
    }

    protected void bindViews(Bundle savedInstanceState) {
        numberText = findViewById(R.id.tv_invitation_number);
        noticeText = findViewById(R.id.tv_invitation_notice);
        peopleText = findViewById(R.id.tv_invitation_people);
        amountText = findViewById(R.id.tv_invitation_amount);
        amountNewIcon = findViewById(R.id.iv_invitation_amount_new);
        actionBar = findViewById(R.id.ll_invitation_actionbar);
    }

    protected void resetState() {
        activity = this;
    }

    /**
     * The notice uses whatever is stored under "salesCodeRewardPoint"; the load handler saves it
     * just before calling this, with a default of "0" when the response omits the field.
     */
    protected void refreshViews() {
        numberText.setText(invitationCode);
        noticeText.setText(String.format(getString(R.string.invitation_notice), AppUtils.getDecryptedPreference(activity, "salesCodeRewardPoint")));
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_invitation_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.tv_invitation_number_copy:
            case R.id.ll_invitation_number:
                // invitationCode stays null until the first successful load, so taps before then
                // do nothing. Spaces are stripped before copying, so "AB 12 CD" is copied as
                // "AB12CD".
                if (invitationCode == null) break;
                copyToClipboard(invitationCode.replace(" ", ""));
                AppUtils.showShortToast(activity, getResources().getString(R.string.invitation_copy_notice));
                break;
            case R.id.btn_invitation_share:
                if (invitationCode == null) break;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_share_title));
                // The share template receives three arguments in this order: the app name, the
                // update URL and the code with its spaces removed.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.invitation_share_content), getString(R.string.app_name), getResources().getString(R.string.update_url), invitationCode.replace(" ", "")));
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.alert_share)));
                break;
            case R.id.btn_invitation_person_list:
                intent.setClass(activity, MemberInvitationPeopleAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.btn_invitation_money_receive:
                intent.setClass(activity, MemberInvitationReceiveAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
        }
    }

    private void loadInvitationInfo() {
        showProgress(activity);

        infoRequest = new TokenRequest3(activity);
        HttpApi.post(infoRequest.getEndpoint(), infoRequest.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The progress indicator is closed before parsing, so it is gone even when
                    // parsing throws and the catch below runs.
                    dismissProgress();

                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");

                    switch (status) {
                        case 1:
                            // "data" is read as a string and parsed a second time, so the response
                            // carries the object as nested JSON text.
                            JSONObject data = new JSONObject(obj.getString("data"));
                            AppUtils.savePreference(activity, "InvitationCode", data.getString("promotionCode"));
                            // getString throws when a key is missing, which sends the whole
                            // response to the catch block; only salesCodeRewardPoint has a
                            // fallback.
                            totalPeople = data.getString("totalPeople");
                            totalMoney = data.getString("totalMoney");
                            AppUtils.savePreference(activity, "salesCodeRewardPoint", data.optString("salesCodeRewardPoint", "0"));
                            // The displayed code is read back from the preference just written,
                            // not taken directly from the response.
                            invitationCode = AppUtils.getDecryptedPreference(activity, "InvitationCode");
                            // Only the exact string "1" shows the new-reward icon; any other value
                            // hides it.
                            if (data.getString("isHaveReward").equals("1")) {
                                amountNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                amountNewIcon.setVisibility(View.GONE);
                            }

                            numberText.setText(invitationCode);
                            peopleText.setText(totalPeople);
                            amountText.setText(totalMoney);
                            refreshViews();
                            break;
                        // Status 0 shows the server's title and message. Any other status leaves
                        // the screen unchanged, with progress already dismissed.
                        case 0:
                            showAlertWithOptions(activity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, true);
                            break;
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON is logged and reported through showDataError
                    // with the code "002".
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // "text label" is only the clip's description label; the copied text is the argument.
        ClipData clip = ClipData.newPlainText("text label", text);
        clipboard.setPrimaryClip(clip);
    }
}
