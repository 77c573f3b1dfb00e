/*
 * Shows the message thread of one remittance problem report and lets the member post a reply to
 * it. onCreate runs resetState, initViews and loadData in that order. The report JSON arrives as
 * the "reportData" intent extra. loadData pulls the remittance number, report ID, read status and
 * message list out of it and binds that list to a FeedbackAdapter. A TextWatcher keeps replyText
 * in step with the input box, and submitFeedback sends replyText with the remittance number and
 * report ID; on success the adapter's own list gets a new entry and the input is cleared. The
 * detail button passes the unchanged reportData on to MemberFeedbackMsgboxRemitDetailAty.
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
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.FeedbackAdapter;
import com.quadanix.eui.request.RemitProblemRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberFeedbackMsgboxRemitAty extends BaseScreenActivity {
    private Activity activity;
    private ListView replyList;
    private EditText replyInput;
    private TextView remitIdView;
    private TextView textLimitView;
    private ImageView statusImage;
    private TextWatcher inputWatcher;
    /**
     * Each element is one message as a JSON string; the adapter renders this same list object, so
     * adding to it and calling notifyDataSetChanged is how a sent reply appears on screen.
     */
    private ArrayList<String> messages;

    private String reportData;
    /**
     * Starts empty so the send button's empty check works before any typing; after that the input
     * watcher rewrites it on every edit.
     */
    private String replyText = "";
    private String remitNo;
    private String reportId;
    private FeedbackAdapter adapter;
    private RemitProblemRequest request;

    /**
     * Builds a RemitProblemRequest from the fields loadData filled and the current replyText, then
     * posts it; the progress indicator is dismissed on every path, including local validation
     * failure.
     */
    private void submitFeedback() {
        showProgress(activity);
        request = new RemitProblemRequest(activity);
        request.setRemitNo(remitNo);
        request.setReportContent(replyText);
        request.setReportId(reportId);
        // validate returns 0 when the request is acceptable, otherwise a string resource ID; it is
        // called a second time to fetch the text for the notice, and no request is sent.
        if (request.validate() != 0) {
            dismissProgress();
            showNotice(activity, getResources().getString(request.validate()));
        } else {
            HttpApi.post(request.getUrl(), request.toPayload(), new ApiCallback.StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    showNetworkError(activity, e);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        // Status 0 shows the server's alert title and message; status 1 means the
                        // reply was accepted; any other status changes nothing on screen.
                        switch (resultJson.getInt("status")) {
                            case 0:
                                showAlert(activity, resultJson.getString("alertTitle"), resultJson.getString("alertMsg"));
                                break;
                            case 1:
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                                // The new entry has the role, content and date keys the report's
                                // existing messages carry, with role "user", the sent text and the
                                // current time, so the adapter can render it beside them.
                                JSONObject contentObj = new JSONObject();
                                contentObj.put("role", "user");
                                contentObj.put("content", replyText);
                                contentObj.put("date", formatter.format(new Date()));
                                messages.add(contentObj.toString());
                                adapter.notifyDataSetChanged();
                                replyList.setSelection(replyList.getBottom());
                                // Clearing the input fires the watcher, which resets replyText to
                                // empty and the counter to 0, so pressing send again shows the
                                // empty-content notice instead of resending.
                                replyInput.setText("");
                                break;
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        showDataError(activity, "002");
                    }
                }
            });
        }

    }

    protected void initViews(Bundle savedInstanceState) {
        statusImage = findViewById(R.id.iv_feedback_msgbox_remit_status);
        remitIdView = findViewById(R.id.tv_feedback_msgbox_remit_remitid);
        textLimitView = findViewById(R.id.tv_feedback_msgbox_remit_text_limit);
        replyInput = findViewById(R.id.edt_feedback_msgbox_remit_input);
        replyList = findViewById(R.id.lv_feedback_msgbox_remit);
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the text from the EditText and shows its length against the
                // maxFeedbackText integer resource; a 12-character reply shows "12 / " followed by
                // that value.
                replyText = replyInput.getText().toString();
                textLimitView.setText(String.valueOf(replyText.length()) + " / " + String.valueOf(getResources().getInteger(R.integer.maxFeedbackText)));
            }
        };
        replyInput.addTextChangedListener(inputWatcher);
    }

    protected void resetState() {
        activity = this;
        // If the extra is absent, reportData is null and loadData's JSON parse fails into its
        // error dialog.
        reportData = getIntent().getStringExtra("reportData");

    }

    protected void loadData() {
        messages = new ArrayList<>();
        try {
            // A malformed report or any missing key jumps to the catch, which returns before the
            // adapter is created and shows data error 001.
            JSONObject jsonReport = new JSONObject(reportData);
            reportId = jsonReport.getString("reportID");
            remitNo = jsonReport.getString("remitNo");
            remitIdView.setText(remitNo);
            // Mail icon reflects the report's read status
            switch (jsonReport.getString("readStatus")) {
                // A readStatus other than these three leaves statusImage as the layout set it.
                case "UNREAD":
                    statusImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_close_mail));
                    break;
                case "UNREPLIED":
                    statusImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_meil_close_off));
                    break;
                case "READ":
                    statusImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_open_mail));
                    break;
            }
            // The "content" value is a JSON array whose elements become one string each; this list
            // replaces the empty one created above.
            messages = AppUtils.jsonToStringList(jsonReport.getString("content"));
        } catch (Exception e) {
            Logger.logError(e.toString());
            showDataErrorDialog(activity, "001", true);
            return;
        }
        adapter = new FeedbackAdapter(activity, R.layout.item_member_feedback_msg, messages);
        replyList.setAdapter(adapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        // Both animations default to 0; only the branches that break fall through to
        // overridePendingTransition below.
        int inAnim = 0;
        int outAnim = 0;
        switch (v.getId()) {
            case R.id.btn_feedback_msgbox_remit_detail:
                Intent it = new Intent();
                it.setClass(activity, MemberFeedbackMsgboxRemitDetailAty.class);
                it.putExtra("reportData", reportData);
                startActivity(it);
                // The detail screen slides in from the right while this one stays put.
                inAnim = R.anim.slide_in_right;
                outAnim = R.anim.no_amin;
                break;

            // Returns rather than breaks, so no transition is overridden; an empty reply shows a
            // notice without contacting the server.
            case R.id.btn_feedback_msgbox_remit_send:
                if (replyText.equals("")) {
                    showNotice(activity, getResources().getString(R.string.remit_problem_step2_content_null));
                } else {
                    submitFeedback();
                }
                return;

            case R.id.iv_feedback_msgbox_remit_back:
                finish();
                // Closing slides this screen out to the right, matching onBackPressed.
                inAnim = 0;
                outAnim = R.anim.slide_out_right;
                break;

            // Any other view ID returns without overriding a transition.
            default:
                return;
        }
        overridePendingTransition(inAnim, outAnim);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback_msgbox_remit_response);
        // resetState must run first so activity and reportData exist, and initViews before
        // loadData because loadData writes into the views and sets the adapter on replyList.
        resetState();
        initViews(savedInstanceState);
        loadData();
    }


}
