package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.InvitationRewardAdapter;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.RewardClaimRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Invitation rewards of the user. Each row can be claimed on its own through
 * InvitationRewardAdapter, and the claim-all button claims every unclaimed row at once.
 * invitations, adapter and receiveAllButton are read and updated by the adapter.
 */
public class MemberInvitationReceiveAty extends BaseScreenActivity {
    /** Invitation rewards (token and lang in, "data" an array of reward rows out). */
    private static final String INVITATION_REWARD_URL = AppConstants.SERVER_URL + "api/invitationReward";

    private Activity activity;
    private ListView rewardList;
    public ArrayList<String> invitations;
    public InvitationRewardAdapter adapter;
    public Button receiveAllButton;
    private RewardClaimRequest claimRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_invitation_receive);
        activity = this;
        rewardList = findViewById(R.id.lv_invitation_receive);
        receiveAllButton = findViewById(R.id.btn_invitation_receive_all);
        // Gray until the adapter binds a row that can still be claimed.
        receiveAllButton.setBackgroundResource(R.drawable.bg_btn_gary_797979_15);
        loadRewards();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_invitation_receive_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.btn_invitation_receive_all:
                if (adapter != null && adapter.getPendingCount() > 0) {
                    receiveAll();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    private void loadRewards() {
        showProgress(activity);
        JSONObject body = new JSONObject();
        try {
            body.put("token", AppUtils.getToken(activity));
            body.put("lang", AppUtils.getLanguageName(activity));
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        HttpApi.post(INVITATION_REWARD_URL, body.toString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            invitations = AppUtils.jsonToStringList(obj.getString("data"));
                            receiveAllButton.setBackgroundResource(R.drawable.bg_btn_gary_797979_15);
                            adapter = new InvitationRewardAdapter(activity, R.layout.item_invitation_reward, invitations, MemberInvitationReceiveAty.this);
                            rewardList.setAdapter(adapter);
                            if (invitations.size() == 0) {
                                showNotice(activity, getString(R.string.invitation_list_no_record));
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

    /**
     * Claims every reward the adapter holds as unclaimed, then loads the list again.
     */
    private void receiveAll() {
        showProgress(activity);
        claimRequest = new RewardClaimRequest(activity);
        claimRequest.setRewardId(adapter.getPendingRewardIds());
        HttpApi.post(claimRequest.getEndpoint(), claimRequest.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);
                    switch (obj.getInt("status")) {
                        case 1:
                            loadRewards();
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                        case 0:
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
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
