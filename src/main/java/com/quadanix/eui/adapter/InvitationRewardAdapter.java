/*
 * Lists invitation rewards from JSON strings and lets the user claim one reward per tap through a
 * POST request. While rows render, each unclaimed reward ID is collected once into
 * pendingRewardIds, and pendingCount counts them. When the first one is found, the host activity's
 * receive-all button turns red; getPendingCount and getPendingRewardIds expose this set. A
 * successful claim marks the entry in the activity's invitations list as received, clears the
 * pending state, refreshes the activity's adapter and shows a completion dialog. Progress, alert
 * and error UI go through casts of activity to MemberInvitationReceiveAty.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.MemberInvitationReceiveAty;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.request.RewardClaimRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationRewardAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private MemberInvitationReceiveAty invitationActivity;
    private ArrayList<String> rewards;
    private int layoutId;
    /**
     * Number of distinct unclaimed reward IDs seen while rendering. It moves together with
     * pendingRewardIds: both grow in getItemView and both are reset after a successful claim.
     */
    private int pendingCount;
    private JSONArray pendingRewardIds;
    private CompleteDialog dialog;
    private RewardClaimRequest rewardRequest;

    public InvitationRewardAdapter(Activity activity, int layoutId, ArrayList<String> rewards, MemberInvitationReceiveAty invitationActivity) {

        super(activity, layoutId, R.id.tv_item_invitation_title, rewards);

        this.activity = activity;
        this.layoutId = layoutId;
        this.rewards = rewards;
        this.pendingCount = 0;
        this.invitationActivity = invitationActivity;
        // Starts empty and fills only as getItemView binds unclaimed rows, so before the list is
        // drawn nothing is reported as pending.
        this.pendingRewardIds = new JSONArray();
    }

    class InvitationRewardHolder {
        TextView titleView;
        TextView dateView;
        TextView amountView;
        Button receiveButton;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        InvitationRewardHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new InvitationRewardHolder();

            holder.titleView = convertView.findViewById(R.id.tv_item_invitation_title);
            holder.dateView = convertView.findViewById(R.id.tv_item_invitation_date);
            holder.amountView = convertView.findViewById(R.id.tv_item_invitation_amount);
            holder.receiveButton = convertView.findViewById(R.id.btn_item_invitation_receive);

            convertView.setTag(holder);
        } else {
            holder = (InvitationRewardHolder) convertView.getTag();
        }

        try {

            // The raw entry is logged before parsing, so a malformed entry appears in the debug
            // log ahead of the error logged by the catch below.
            Logger.logDebug(rewards.get(position));

            JSONObject reward = new JSONObject(rewards.get(position));

            holder.titleView.setText(reward.getString("rewardTitle"));
            holder.dateView.setText(reward.getString("rewardDate"));
            holder.amountView.setText("+" + reward.getString("rewardPoint"));

            // hasReceived is compared as the string "1"; any other value counts as unclaimed.
            // Received rows clear their click listener so a recycled row cannot keep the claim
            // handler of an earlier position.
            if (reward.getString("hasReceived").equals("1")) {
                holder.receiveButton.setBackgroundResource(R.drawable.bg_btn_gary_797979_15);
                holder.receiveButton.setText(activity.getString(R.string.invitation_status_received));
                holder.receiveButton.setOnClickListener(null);
            } else {
                // getView runs again on scroll and on notifyDataSetChanged, so this check stops a
                // reward from being counted twice. Example: with unclaimed rows A and B, and A
                // rendered three times, pendingCount is 2 and the array holds A and B. The button
                // was set red only when the count first reached 1.
                if (!isPending(reward.getString("rewardID"))) {
                    pendingCount++;

                    if (pendingCount == 1) {
                        invitationActivity.receiveAllButton.setBackgroundResource(R.drawable.bg_btn_red_d81e06_15);
                    }

                    pendingRewardIds.put(reward.getString("rewardID"));
                }

                holder.receiveButton.setBackgroundResource(R.drawable.btn_send);
                holder.receiveButton.setText(activity.getString(R.string.invitation_status_receive));
                // The listener captures this row's position, and receiveReward reads the entry at
                // that position when clicked.
                holder.receiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            receiveReward(position);
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                        }
                    }
                });
            }

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
    }

    /**
     * Claims one reward by putting its rewardID into a one-element JSON array for
     * RewardClaimRequest, then posts the request body to the request's endpoint.
     */
    private void receiveReward(final int position) {

        JSONArray rewardIds = new JSONArray();

        try {

            JSONObject reward = new JSONObject(rewards.get(position));

            rewardIds.put(reward.getString("rewardID"));

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        ((MemberInvitationReceiveAty) activity).showProgress(activity);

        // If building the request throws, the progress indicator is dismissed, data error "001" is
        // shown and nothing is posted.
        try {

            rewardRequest = new RewardClaimRequest(activity);
            rewardRequest.setRewardId(rewardIds);

        } catch (Exception e) {
            Logger.logError(e.toString());
            ((MemberInvitationReceiveAty) activity).dismissProgress();
            ((MemberInvitationReceiveAty) activity).showDataError(activity, "001");
            return;
        }

        HttpApi.post(rewardRequest.getEndpoint(), rewardRequest.getBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {

                ((MemberInvitationReceiveAty) activity).dismissProgress();

                try {

                    JSONObject resData = new JSONObject(response);

                    // Status 0 shows the server's alert text and status 1 is success. Any other
                    // status only dismisses the progress indicator.
                    switch (resData.getInt("status")) {

                        case 0:
                            ((MemberInvitationReceiveAty) activity).showAlert(activity, resData.getString("alertTitle"), resData.getString("alertMsg"));
                            break;

                        case 1:
                            // The receive-all button goes grey only when exactly one reward was
                            // pending, which is then the one just claimed. The whole pending set
                            // is cleared, not only the claimed ID, so it refills only from rows
                            // rendered again afterwards.
                            if (pendingCount == 1) {
                                invitationActivity.receiveAllButton.setBackgroundResource(R.drawable.bg_btn_gary_797979_15);
                            }

                            pendingRewardIds = new JSONArray();
                            pendingCount = 0;

                            // The entry is updated by the same position in the activity's
                            // invitations list. Setting hasReceived to "1" makes the next render
                            // show it as received.
                            JSONObject reward = new JSONObject(invitationActivity.invitations.get(position));
                            reward.put("hasReceived", "1");
                            invitationActivity.invitations.set(position, reward.toString());

                            invitationActivity.adapter.notifyDataSetChanged();

                            dialog = new CompleteDialog(activity);
                            dialog.setTitleText(resData.getString("alertTitle"))
                                    .setContent(resData.getString("alertMsg"))
                                    .setButtonText(activity.getResources().getString(R.string.tools_ok))
                                    .setButtonBackground(R.drawable.background_btn_yellow_18)
                                    .setDismissable(false)
                                    .show();
                            break;
                    }

                } catch (Exception e) {
                    // A response that is not valid JSON, or that lacks a key read above, shows
                    // data error "002".
                    Logger.logError(e.toString());
                    ((MemberInvitationReceiveAty) activity).showDataError(activity, "002");
                }
            }

            // On a network failure the progress indicator is dismissed and the exception is passed
            // to the activity's network-error display.
            @Override
            public void onFailure(Call call, Exception e) {
                ((MemberInvitationReceiveAty) activity).dismissProgress();
                ((MemberInvitationReceiveAty) activity).showNetworkError(activity, e);
            }
        });
    }

    /**
     * Linear scan over the collected IDs. It returns true on the first exact string match.
     */
    private boolean isPending(String rewardId) {
        for (int i = 0; i < pendingRewardIds.length(); i++) {
            if (rewardId.equals(pendingRewardIds.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * Returns the field itself, so callers see later additions; a successful claim replaces the
     * field with a new array.
     */
    public JSONArray getPendingRewardIds() {
        return pendingRewardIds;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}
