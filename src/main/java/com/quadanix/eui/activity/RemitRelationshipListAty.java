/*
 * Shows a searchable list of payee relationships fetched from the server and returns the one the
 * user taps to the caller. onCreate runs resetState, bindViews and loadData in that order, so
 * activity is set before the request starts and the views exist before the response fills them.
 * The request's path and body go to HttpApi.post, and a status of 1 turns the data string into a
 * list that backs the adapter. Typing in the search box filters that adapter. Tapping an item sets
 * RESULT_OK with the chosen string under DATA_RELATIONSHIP and closes the screen with a slide-out
 * animation.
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
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RemitPayeeAdapter2;
import com.quadanix.eui.request.SessionRequest4;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 选择收款人关系
 */
public class RemitRelationshipListAty extends BaseScreenActivity {

    private EditText searchEdit;
    private ListView listView;

    private Activity activity;
    /**
     * Filled only by a status-1 response; it stays null until then, and so does adapter.
     */
    private ArrayList<String> relationships;
    private RemitPayeeAdapter2 adapter;

    private SessionRequest4 request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_relationship_list);
        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        searchEdit = (EditText) findViewById(R.id.edt_relationship_list_search);
        listView = (ListView) findViewById(R.id.lv_relationship_list);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // 数据未加载时没有可过滤的列表
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // Reads the item through adapter, the object the search text is filtered on,
                // rather than from relationships.
                data.putExtra("DATA_RELATIONSHIP", (String) adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
                // Called after finish so the screen leaves by sliding out downward, with no enter
                // animation.
                overridePendingTransition(0, R.anim.slide_out_bottom);
            }
        });
    }

    @Override
    protected void resetState() {
        // Keeps a reference for the anonymous callbacks and dialogs below, where this does not
        // mean the activity.
        this.activity = this;
    }

    @Override
    protected void loadData() {
        loadRelationships();
    }

    private void loadRelationships() {
        // The progress shown here is dismissed first thing in both onSuccess and onFailure.
        showProgress(activity);
        request = new SessionRequest4(activity);
        HttpApi.post(request.getPath(), request.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    dismissProgress();
                    JSONObject resultBean = new JSONObject(response);
                    int responseStatus = resultBean.getInt("status");
                    // Only 1 and 0 are handled; any other status leaves the list empty and shows
                    // no message.
                    switch (responseStatus) {
                        case 1:
                            try {
                                // The inner try gives a failure to parse or bind the data its own
                                // code, 001, apart from the 002 used when the outer response
                                // cannot be read.
                                relationships = JsonUtil.jsonToStringList(resultBean.getString("data"));
                                adapter = new RemitPayeeAdapter2(activity, R.layout.item_remit_payee_relationship, relationships);
                                listView.setAdapter(adapter);
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                showDataErrorDialog(activity, "001", true);
                            }
                            break;
                        case 0:
                            showNoticeWithOptions(activity, resultBean.getString("alertMsg"), true, true);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", true);
                }
            }


            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out replaces the default exit animation.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        switch (v.getId()) {
            // The close icon acts exactly like the back key, so the caller gets RESULT_CANCELED
            // and no relationship.
            case R.id.iv_relationship_list_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }

}
