/*
 * onCreate runs resetState, initViews and loadData in that order. loadData parses the report JSON
 * into the report ID, software type name and ID, the message list and the read-status icon, then
 * binds the list to a FeedbackAdapter. The input's TextWatcher mirrors the text into replyText and
 * updates a length counter. The send button calls submitFeedback directly and leaves the
 * empty-text check to ReportRequest.validateReportContent. On a status 1 reply the sent text is
 * appended to the adapter's list and the input is cleared.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.FeedbackAdapter;
import com.quadanix.eui.request.ReportRequest;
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

/**
 * Conversation screen for one software feedback report, fed by the "reportData" JSON extra.
 * Replies are sent with the report's softwareTypeID and reportID.
 */
public class MemberFeedbackMsgboxSoftAty extends BaseScreenActivity {
    private Activity activity;
    private ListView replyList;
    private TextView typeView;
    private TextView textLimitView;
    private EditText replyInput;
    private TextWatcher inputWatcher;
    private ImageView statusImage;
    /**
     * Each element is one message as a JSON string; the adapter holds this same list, so adding to
     * it and notifying the adapter shows a new reply.
     */
    private ArrayList<String> messages;
    private ReportRequest request;
    private String reportData;
    private String reportId;
    /**
     * softwareType is only shown in typeView; softwareTypeId is what goes into the request.
     */
    private String softwareType;
    private String softwareTypeId;

    private FeedbackAdapter adapter;
    /**
     * Starts empty and is rewritten by the input watcher on every edit.
     */
    private String replyText = "";

    /**
     * Builds a ReportRequest for this report from loadData's fields and the current replyText,
     * then posts it; the progress indicator is dismissed on every path.
     */
    private void submitFeedback() {
        showProgress(activity);
        request = new ReportRequest(activity);
        request.setSoftwareTypeId(softwareTypeId);
        request.setReportContent(replyText);
        request.setReportId(reportId);
        // validateReportContent returns 0 when the content is acceptable, otherwise a string
        // resource ID, fetched again for the notice text; nothing is sent in that case.
        if (request.validateReportContent() != 0) {
            dismissProgress();
            showNotice(activity, getResources().getString(request.validateReportContent()));
        } else {
            HttpApi.post(request.getUrl(), request.toJsonString(), new ApiCallback.StringCallback() {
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
                        // Status 0 shows the server's alert; status 1 means accepted; any other
                        // status leaves the screen unchanged.
                        switch (resultJson.getInt("status")) {
                            case 0:
                                showAlert(activity, resultJson.getString("alertTitle"), resultJson.getString("alertMsg"));
                                break;
                            case 1:
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                                // The new entry uses the role, content and date keys the loaded
                                // messages carry, with role "user", the sent text and the current
                                // time.
                                JSONObject contentObj = new JSONObject();
                                contentObj.put("role", "user");
                                contentObj.put("content", replyText);
                                contentObj.put("date", formatter.format(new Date()));
                                messages.add(contentObj.toString());
                                adapter.notifyDataSetChanged();
                                replyList.setSelection(replyList.getBottom());
                                // Clearing the input fires the watcher, which empties replyText
                                // and resets the counter to 0.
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
        final LinearLayout ll_top = findViewById(R.id.ll_member_feedback_msgbox_software_top);
        statusImage = findViewById(R.id.iv_feedback_msgbox_soft_status);
        typeView = findViewById(R.id.tv_feedback_msgbox_soft_type);
        textLimitView = findViewById(R.id.tv_feedback_msgbox_software_text_limit);
        replyInput = findViewById(R.id.edt_feedback_msgbox_software_input);
        replyList = findViewById(R.id.lv_feedback_msgbox_soft);
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length against the maxFeedbackText integer
                // resource, for example "12 / " followed by that value for a 12-character reply.
                replyText = replyInput.getText().toString();
                textLimitView.setText(String.valueOf(replyText.length()) + " / " + String.valueOf(getResources().getInteger(R.integer.maxFeedbackText)));
            }
        };
        replyInput.addTextChangedListener(inputWatcher);
    }

    protected void resetState() {
        activity = this;
        reportData = getIntent().getStringExtra("reportData");
    }

    protected void loadData() {
        // Replaced below by the parsed "content" list when parsing succeeds.
        messages = new ArrayList<>();
        try {
            // Any exception, including one raised after messages was set, returns before the
            // adapter is created and shows data error 001.
            JSONObject jsonReport = new JSONObject(reportData);
            reportId = jsonReport.getString("reportID");
            softwareType = jsonReport.getString("softwareType");
            softwareTypeId = jsonReport.getString("softwareTypeID");
            typeView.setText(softwareType);
            messages = AppUtils.jsonToStringList(jsonReport.getString("content"));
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
        switch (v.getId()) {
            // Unlike the remittance thread, there is no local empty check here; an empty reply is
            // rejected by validateReportContent.
            case R.id.btn_feedback_msgbox_software_send:
                submitFeedback();
                break;

            case R.id.iv_feedback_msgbox_soft_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback_msgbox_software_response);
        // resetState sets activity and reportData, and initViews finds the views, both before
        // loadData, which needs them.
        resetState();
        initViews(savedInstanceState);
        loadData();
    }


}
