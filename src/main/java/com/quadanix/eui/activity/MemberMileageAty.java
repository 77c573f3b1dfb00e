package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.MemberMileageAdapter;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Mileage missions: one row per title type with its missions and the reward that can be claimed.
 * A successful claim in MemberMileageAdapter calls resetState, which loads the rows again.
 */
public class MemberMileageAty extends BaseScreenActivity {
    /** Mileage rows of the logged-in user (token and lang in, "data" an array of rows out). */
    private static final String MILEAGE_URL = AppConstants.SERVER_URL + "api/mileage";

    private Activity activity;
    private ListView mileageList;
    private ArrayList<String> mileages;
    private MemberMileageAdapter mileageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_mileage);
        activity = this;
        mileageList = findViewById(R.id.lv_member_mileage);
        loadMileages();
    }

    /**
     * Loads the rows again, so claimed rewards and new progress show.
     */
    public void resetState() {
        loadMileages();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_member_mileage_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    private void loadMileages() {
        showProgress(activity);
        JSONObject body = new JSONObject();
        try {
            body.put("token", AppUtils.getToken(activity));
            body.put("lang", AppUtils.getLanguageName(activity));
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        HttpApi.post(MILEAGE_URL, body.toString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            mileages = AppUtils.jsonToStringList(obj.getString("data"));
                            mileageAdapter = new MemberMileageAdapter(activity, MemberMileageAty.this, R.layout.item_member_mileage, mileages);
                            mileageList.setAdapter(mileageAdapter);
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
}
