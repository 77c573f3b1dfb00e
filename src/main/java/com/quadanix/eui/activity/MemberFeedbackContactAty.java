/*
 * Contact-us form where the user picks one of five ratings, writes a message and sends both to the
 * server. resetState builds a watcher that copies the text into content and updates the character
 * counter, and initViews attaches it. selectRating redraws all five rating options and records the
 * chosen one in selectedRating. submitContact builds a FeedbackRequest from those two fields, lets
 * it validate them and posts it. On success it replaces this screen with
 * MemberFeedbackCompleteAty.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.FeedbackRequest;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

//===== 反馈 > 聯繫我們 =====
public class MemberFeedbackContactAty extends BaseScreenActivity {

    /**
     * This activity, set in resetState and used as the context for requests, icons and dialogs.
     */
    private Activity activity;

    // 回饋請求
    private FeedbackRequest contactRequest;
    /**
     * Built in resetState, so it exists before initViews attaches it to the input field.
     */
    private TextWatcher inputWatcher;
    /**
     * Last text seen by the watcher; it stays empty until the user types, and it is what
     * submitContact sends.
     */
    private String content = "";
    /**
     * Holds EXTRA_GOOD, GOOD, AVERAGE, BAD or EXTRA_BAD once a rating is tapped and stays empty
     * until then, leaving FeedbackRequest.validate to judge it.
     */
    private String selectedRating = "";

       // 编辑框
    private EditText inputEdit;
    // 文本
    private TextView limitText;
    private TextView greatText;
    private TextView goodText;
    private TextView soSoText;
    private TextView badText;
    private TextView uselessText;

    // 图片
    private ImageView greatIcon;
    private ImageView goodIcon;
    private ImageView soSoIcon;
    private ImageView badIcon;
    private ImageView uselessIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback_msgbox_contact);
        resetState();
        initViews(savedInstanceState);
        setupListeners();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_feedback_contact_back:
                finish();
                // The back arrow and the cancel button both finish with the right slide-out, the
                // same as the system back.
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.ll_feedback_contact_great:
                // Each rating row maps to a fixed key that selectRating, the icon lookup and the
                // request all share.
                selectRating("EXTRA_GOOD");
                break;
            case R.id.ll_feedback_contact_good:
                selectRating("GOOD");
                break;
            case R.id.ll_feedback_contact_soso:
                selectRating("AVERAGE");
                break;
            case R.id.ll_feedback_contact_bad:
                selectRating("BAD");
                break;
            case R.id.ll_feedback_contact_useless:
                selectRating("EXTRA_BAD");
                break;
            case R.id.btn_feedback_contact_send:
                submitContact();
                break;
            case R.id.btn_feedback_contact_cancle:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            default:
                break;
        }
    }

    // Activity 示例化
    protected void resetState() {
        activity = this;
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                content = inputEdit.getText().toString();
                // Shows the length against 100; for example, 37 characters gives "37 / 100".
                limitText.setText(content.length() + " / 100");
            }
        };
    }

    protected void initViews(Bundle savedInstanceState) {

        inputEdit = (EditText) findViewById(R.id.edt_feedback_contact_input);
        limitText = (TextView) findViewById(R.id.tv_feedback_contact_text_limit);
        greatText = (TextView) findViewById(R.id.tv_feedback_contact_great);
        goodText = (TextView) findViewById(R.id.tv_feedback_contact_good);
        soSoText = (TextView) findViewById(R.id.tv_feedback_contact_soso);
        badText = (TextView) findViewById(R.id.tv_feedback_contact_bad);
        uselessText = (TextView) findViewById(R.id.tv_feedback_contact_useless);
        greatIcon = (ImageView) findViewById(R.id.iv_feedback_contact_great);
        goodIcon = (ImageView) findViewById(R.id.iv_feedback_contact_good);
        soSoIcon = (ImageView) findViewById(R.id.iv_feedback_contact_soso);
        badIcon = (ImageView) findViewById(R.id.iv_feedback_contact_bad);
        uselessIcon = (ImageView) findViewById(R.id.iv_feedback_contact_useless);
        inputEdit.addTextChangedListener(inputWatcher);
    }

    protected void setupListeners() {
    }

    // 选择评级
    private void selectRating(String rating) {

        // All five options are first reset to the hint colour and the unselected icon, so only one
        // can look selected after the switch below.
        goodText.setTextColor(getResources().getColor(R.color.text_regist_hint));
        greatText.setTextColor(getResources().getColor(R.color.text_regist_hint));
        soSoText.setTextColor(getResources().getColor(R.color.text_regist_hint));
        badText.setTextColor(getResources().getColor(R.color.text_regist_hint));
        uselessText.setTextColor(getResources().getColor(R.color.text_regist_hint));

        goodIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "GOOD", false));
        greatIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "EXTRA_GOOD", false));

        soSoIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "AVERAGE", false));
        badIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "BAD", false));
        uselessIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "EXTRA_BAD", false));

        // An unknown key leaves every option unselected and selectedRating unchanged. For example,
        // tapping GOOD after EXTRA_GOOD first resets both options, then colours GOOD red with its
        // selected icon and stores GOOD.
        switch (rating) {
            case "EXTRA_GOOD":
                greatText.setTextColor(getResources().getColor(R.color.red));
                greatIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "EXTRA_GOOD", true));
                selectedRating = "EXTRA_GOOD";
                break;
            case "GOOD":
                goodText.setTextColor(getResources().getColor(R.color.red));
                goodIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "GOOD", true));
                selectedRating = "GOOD";
                break;
            case "AVERAGE":
                soSoText.setTextColor(getResources().getColor(R.color.red));
                soSoIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "AVERAGE", true));
                selectedRating = "AVERAGE";
                break;
            case "BAD":
                badText.setTextColor(getResources().getColor(R.color.red));
                badIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "BAD", true));
                selectedRating = "BAD";
                break;
            case "EXTRA_BAD":
                uselessText.setTextColor(getResources().getColor(R.color.red));
                uselessIcon.setImageBitmap(CountryImageUtils.getFeedbackIcon(activity, "EXTRA_BAD", true));
                selectedRating = "EXTRA_BAD";
                break;
            default:
                break;
        }
    }

    // 聯繫我們
    private void submitContact() {
        showProgress(activity);

        // A new request is built on each send, so nothing from an earlier failed attempt carries
        // over; the report id is always empty from this screen.
        contactRequest = new FeedbackRequest(activity);
        contactRequest.setFeel(selectedRating);
        contactRequest.setReportContent(content);
        contactRequest.setReportID("");

        // validate returns 0 when the input is accepted; any other value is a string resource id,
        // shown as the notice after the progress dialog closes.
        if (contactRequest.validate() != 0) {
            dismissProgress();
            showNotice(activity, getResources().getString(contactRequest.validate()));
            return;
        }

        // 发送请求
        HttpApi.post(contactRequest.getPath(), contactRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String raw) {
                dismissProgress();
                try {
                    JSONObject json = new JSONObject(raw);
                    switch (json.getInt("status")) {
                        case 1:
                            // On success the completion screen gets this screen's title as
                            // reportTitle and slides in from the bottom, and this form finishes so
                            // back does not return to it.
                            Intent intent = new Intent();
                            intent.putExtra("reportTitle", getResources().getString(R.string.member_feedback_contact));
                            intent.setClass(activity, MemberFeedbackCompleteAty.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            finish();
                            break;
                        // Status 0 shows the server's title and message; other statuses only close
                        // the progress dialog.
                        case 0:
                            // 错误
                            showAlert(activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Non-JSON bodies or missing fields end here with data-error code 002.
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception error) {
                // A network failure closes the dialog and shows the error from the call.
                dismissProgress();
                showNetworkError(activity, error);
            }
        });
    }

}
