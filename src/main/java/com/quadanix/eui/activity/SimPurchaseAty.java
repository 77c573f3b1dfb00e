package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.OperatorListRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Buying or renewing a SIM card. The plans offered for the phone's operator are loaded with
 * OperatorListRequest ("data": rows with "planID", "name", "price"); the chosen plan is bought
 * with SIM_PURCHASE_URL.
 */
public class SimPurchaseAty extends BaseScreenActivity {
    /** Buys one plan (token, lang, operator, planID in). */
    private static final String SIM_PURCHASE_URL = AppConstants.SERVER_URL + "api/simPurchase";

    private Activity activity;
    private ListView planList;
    private ArrayList<String> plans = new ArrayList<>();
    private OperatorListRequest planRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_purchase);
        activity = this;
        planList = findViewById(R.id.lv_sim_purchase);
        planList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        loadPlans();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sim_purchase_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_sim_purchase_buy:
                int position = planList.getCheckedItemPosition();
                if (position != ListView.INVALID_POSITION) {
                    buyPlan(plans.get(position));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private void loadPlans() {
        showProgress(activity);
        planRequest = new OperatorListRequest(activity);
        HttpApi.post(planRequest.getEndpoint(), planRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            plans = AppUtils.jsonToStringList(obj.getString("data"));
                            ArrayList<String> names = new ArrayList<>();
                            for (String plan : plans) {
                                JSONObject item = new JSONObject(plan);
                                names.add(item.getString("name") + "  " + item.getString("price"));
                            }
                            planList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
                            if (plans.size() == 0) {
                                showNotice(activity, getString(R.string.sim_purchase_no_plan));
                            }
                            break;
                        case 0:
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "001");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }

    private void buyPlan(String plan) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", planRequest.getToken());
            body.put("lang", planRequest.getLang());
            body.put("operator", planRequest.getOperator());
            body.put("planID", new JSONObject(plan).getString("planID"));
        } catch (Exception e) {
            Logger.logError(e.toString());
            showDataError(activity, "002");
            return;
        }
        showProgress(activity);
        HttpApi.post(SIM_PURCHASE_URL, body.toString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            // OK on the alert closes this screen.
                            showAlertWithOptions(activity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, true);
                            break;
                        case 0:
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "003");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }
}
