/*
 * Lets the member file a new software feedback report. On start, loadSoftwareTypes fetches the
 * software types, fills two index-aligned lists of IDs and names, and preselects the first.
 * Tapping the type row opens a ListDialog over those lists and updates the selection. A
 * TextWatcher created in resetState and registered in initViews mirrors the input into inputText
 * and shows its length against 100. submitReport posts the selected type ID and the text with an
 * empty report ID, and on success opens the completion screen and finishes this one.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.ReportRequest;
import com.quadanix.eui.request.TokenRequest5;
import com.quadanix.eui.dialog.ListDialog;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberFeedbackSoftAty extends BaseScreenActivity {
    private Activity activity;
    private TextView typeView;
    private TextView textLimitView;
    private EditText inputEdit;
    private ReportRequest submitRequest;
    private TokenRequest5 softwareRequest;
    /**
     * ID of the type currently shown in typeView; set to the first type after loading and changed
     * by the dialog.
     */
    private String softwareTypeId;
    private ListDialog typeDialog;
    private TextWatcher inputWatcher;
    /**
     * Starts empty and is rewritten by the input watcher on every edit.
     */
    private String inputText = "";
    /**
     * softwareTypeIds and softwareNames are filled in step, so index i in both refers to the same
     * type; the dialog's click position relies on that.
     */
    private ArrayList<String> softwareTypeIds;
    private ArrayList<String> softwareNames;

    /**
     * Fetches the list of software types with a TokenRequest5; a network failure shows the network
     * error dialog instead of filling the lists.
     */
    private void loadSoftwareTypes() {
        showProgress(activity);
        softwareRequest = new TokenRequest5(activity);
        HttpApi.post(softwareRequest.getUrl(), softwareRequest.toRequestString(), new ApiCallback.StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }

            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject resultJson = new JSONObject(response);
                    switch (resultJson.getInt("status")) {
                        case 0:
                            showAlertWithOptions(activity, resultJson.getString("alertTitle"), resultJson.getString("alertMsg"), true, true);
                            break;
                        case 1:
                            // A data string shorter than 10 characters, such as an empty array
                            // "[]" of length 2, is treated as no types available and shows a
                            // notice instead of filling the lists.
                            if (resultJson.getString("data").length() < 10) {
                                showAlertWithOptions(activity, getResources().getString(R.string.member_feedback_msgbox), getResources().getString(R.string.member_feedback_msgbox_software_type_null), true, true);
                            } else {
                                ArrayList<String> types = AppUtils.jsonToStringList(resultJson.getString("data"));
                                softwareNames = new ArrayList<>();
                                softwareTypeIds = new ArrayList<>();
                                for (int i = 0; i < types.size(); i++) {
                                    JSONObject jsonType = new JSONObject(types.get(i));
                                    // Only the first type is preselected; with types A and B,
                                    // typeView shows A and softwareTypeId holds A's ID until the
                                    // user picks another.
                                    if (i == 0) {
                                        typeView.setText(jsonType.getString("softwareType"));
                                        softwareTypeId = jsonType.getString("softwareTypeID");
                                    }
                                    softwareTypeIds.add(jsonType.getString("softwareTypeID"));
                                    softwareNames.add(jsonType.getString("softwareType"));
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }
        });
    }

    /**
     * Validates the content for the selected type and posts it; the progress indicator is
     * dismissed on every path, including local validation failure.
     */
    private void submitReport() {
        showProgress(activity);
        submitRequest = new ReportRequest(activity);
        submitRequest.setSoftwareTypeId(softwareTypeId);
        submitRequest.setReportContent(inputText);
        // The report ID is empty here, while the reply screens pass the existing report's ID.
        submitRequest.setReportId("");
        // validateReportContent returns 0 when acceptable, otherwise a string resource ID that is
        // fetched again for the notice text.
        if (submitRequest.validateReportContent() != 0) {
            dismissProgress();
            showNotice(activity, getResources().getString(submitRequest.validateReportContent()));
        } else {
            HttpApi.post(submitRequest.getUrl(), submitRequest.toJsonString(), new ApiCallback.StringCallback() {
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
                        switch (resultJson.getInt("status")) {
                            case 0:
                                showAlert(activity, resultJson.getString("alertTitle"), resultJson.getString("alertMsg"));
                                break;
                            case 1:
                                Intent nxt = new Intent();
                                // Passes the software feedback title string to
                                // MemberFeedbackCompleteAty under "reportTitle".
                                nxt.putExtra("reportTitle", getResources().getString(R.string.member_feedback_software));
                                nxt.setClass(activity, MemberFeedbackCompleteAty.class);
                                startActivity(nxt);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                // Finishing after starting the completion screen removes this form
                                // from the back stack, so back from there does not return to it.
                                finish();
                                break;
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        // Parse failures on the submit response use data error code 004, unlike
                        // the type list's 002.
                        showDataError(activity, "004");
                    }
                }
            });
        }
    }

    private void showTypeDialog() {
        typeDialog = new ListDialog(activity);
        typeDialog.setTitleText(getResources().getString(R.string.member_feedback_msgbox_software_type))
                .setDismissable(true)
                .setListType("Software")
                .setData(softwareTypeIds, softwareNames)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The click position indexes both parallel lists, keeping the shown name
                        // and the sent ID consistent.
                        typeView.setText(softwareNames.get(position));
                        softwareTypeId = softwareTypeIds.get(position);
                        typeDialog.dismiss();
                    }
                })
                .show();
    }

    protected void initViews(Bundle savedInstanceState) {
        inputEdit = findViewById(R.id.edt_feedback_soft_input);
        typeView = findViewById(R.id.tv_feedback_soft_type);
        textLimitView = findViewById(R.id.edt_feedback_soft_text_limit);
        // Registers inputWatcher, so resetState must create it first; onCreate keeps that order.
        inputEdit.addTextChangedListener(inputWatcher);
    }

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
                inputText = inputEdit.getText().toString();
                // The limit is written as a fixed 100 here; 37 characters show "37 / 100".
                textLimitView.setText(inputText.length() + " / 100");
            }
        };

    }

    protected void loadData() {
        loadSoftwareTypes();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent it = new Intent();
        Bundle bd = new Bundle();
        switch (v.getId()) {
            case R.id.ll_feedback_soft_type:
                showTypeDialog();
                break;
            // Cancel and back share one branch: close the form and slide out to the right.
            case R.id.btn_feedback_soft_cancle:
            case R.id.iv_feedback_soft_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_feedback_soft_send:
                submitReport();
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback_msgbox_software);
        // resetState must precede initViews so the watcher exists when registered, and initViews
        // must precede loadData so typeView exists when the types arrive.
        resetState();
        initViews(savedInstanceState);
        loadData();
    }


}
