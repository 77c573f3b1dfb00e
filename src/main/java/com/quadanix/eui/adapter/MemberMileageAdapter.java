/*
 * Renders each mileage category as a row parsed from a JSON string: title, optional subtitle,
 * percent, reward points, a times label and a nested grid of missions. The grid is served by a
 * MileageMissionAdapter built from the row's content field. A red receive button is wired only
 * when the row reports a reward, and tapping it posts the row's titleType through
 * TitleTypeRequest. Status 1 makes the host MemberMileageAty reset its state and then shows the
 * server's alert; status 0 only shows the alert. Progress and error UI go through casts of
 * activity to MemberMileageAty.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.MemberMileageAty;
import com.quadanix.eui.request.TitleTypeRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.AutoHightGridView;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberMileageAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private MemberMileageAty mileageActivity;
    private ArrayList<String> items;
    private TitleTypeRequest mileageRequest;
    /**
     * Replaced on every row bind, so it refers only to the grid adapter of the most recently bound
     * row.
     */
    private MileageMissionAdapter missionAdapter;
    private int layoutId;

    public MemberMileageAdapter(Activity activity, MemberMileageAty mileageActivity, int layoutId, ArrayList<String> items) {

        super(activity, layoutId, R.id.tv_item_member_mileage_title, items);

        this.activity = activity;
        this.mileageActivity = mileageActivity;
        this.layoutId = layoutId;
        this.items = items;
    }

    class MemberMileageHolder {

        TextView titleView;
        TextView subtitleView;
        TextView percentView;
        TextView pointView;
        TextView timesView;
        ImageView pointIcon;
        AutoHightGridView missionGrid;
        Button receiveButton;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        MemberMileageHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new MemberMileageHolder();

            holder.titleView = convertView.findViewById(R.id.tv_item_member_mileage_title);
            holder.subtitleView = convertView.findViewById(R.id.tv_item_member_mileage_subtitle);
            holder.percentView = convertView.findViewById(R.id.tv_item_member_mileage_percent);
            holder.pointView = convertView.findViewById(R.id.tv_item_member_mileage_point);
            holder.timesView = convertView.findViewById(R.id.tv_item_member_mileage_times);
            holder.pointIcon = convertView.findViewById(R.id.iv_item_member_mileage_point);
            LinearLayout pointArea = convertView.findViewById(R.id.ll_item_member_mileage_point_area);
            holder.missionGrid = convertView.findViewById(R.id.gv_item_member_mileage);
            holder.receiveButton = convertView.findViewById(R.id.btn_item_member_mileage_receive);

            convertView.setTag(holder);
        } else {
            holder = (MemberMileageHolder) convertView.getTag();
        }

        try {

            final JSONObject item = new JSONObject(items.get(position));

            String subtitle = item.optString("subTitle");

            holder.titleView.setText(item.getString("title"));
            holder.subtitleView.setText(subtitle);
            // The subtitle view collapses when subTitle is absent or blank, so it takes no space
            // in the row.
            holder.subtitleView.setVisibility(subtitle.equals("") ? View.GONE : View.VISIBLE);
            holder.percentView.setText(item.getString("percent") + "%");
            holder.missionGrid.setExpanded(true);

            // Both branches set the background and the listener, because a recycled row would
            // otherwise keep the click handler of a rewarded row.
            if (item.getString("hasReward").equals("1")) {
                holder.receiveButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                holder.receiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // titleType is read from the captured item at click time. A missing
                            // key is logged and no request is sent.
                            requestMileageReward(item.getString("titleType"));
                        } catch (Exception e) {
                            Logger.logError(e.toString());
                        }
                    }
                });
            } else {
                holder.receiveButton.setBackgroundResource(R.drawable.bg_btn_gary_8);
                holder.receiveButton.setOnClickListener(null);
            }

            // Show the reward point only when it is non-zero.
            int rewardPoint = item.getInt("rewardPoint");

            // getInt throws if rewardPoint is missing or not numeric. That skips the rest of this
            // bind, including the times label and the mission grid.
            if (rewardPoint == 0) {
                holder.pointIcon.setVisibility(View.GONE);
                holder.pointView.setVisibility(View.GONE);
            } else {
                holder.pointIcon.setVisibility(View.VISIBLE);
                holder.pointView.setVisibility(View.VISIBLE);
                holder.pointView.setText("+" + rewardPoint);
            }

            // Only titleType "POINT" hides the times label; every other type shows timesWord.
            switch (item.getString("titleType")) {
                case "POINT":
                    holder.timesView.setVisibility(View.GONE);
                    break;

                default:
                    holder.timesView.setVisibility(View.VISIBLE);
                    holder.timesView.setText(item.getString("timesWord"));
                    break;
            }

            // A new mission adapter is built on each bind, so even a recycled row's grid shows the
            // current entry's missions. The category's titleType is passed down, and content is
            // converted into a list of strings, one per mission.
            missionAdapter = new MileageMissionAdapter(activity, R.layout.item_member_mileage_mission, item.getString("titleType"), AppUtils.jsonToStringList(item.getString("content")));
            holder.missionGrid.setAdapter(missionAdapter);

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
    }

    /**
     * Shows progress, builds a TitleTypeRequest for the given titleType and posts its JSON to the
     * request URL.
     */
    private void requestMileageReward(String type) {

        ((MemberMileageAty) activity).showProgress(activity);

        mileageRequest = new TitleTypeRequest(activity);
        mileageRequest.setTitleType(type);

        HttpApi.post(mileageRequest.getUrl(), mileageRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {

                // dismissProgress runs first inside the try, so a parse error afterwards still
                // closes the progress indicator before data error "002" is shown. The exception
                // itself is not logged here.
                try {

                    ((MemberMileageAty) activity).dismissProgress();

                    JSONObject res_data = new JSONObject(response);

                    // Any status other than 0 or 1 only dismisses the progress indicator.
                    switch (res_data.getInt("status")) {

                        case 0:
                            ((MemberMileageAty) activity).showAlert(activity, res_data.getString("alertTitle"), res_data.getString("alertMsg"));
                            break;
                        case 1:
                            // The activity's state is reset before the alert is shown.
                            mileageActivity.resetState();
                            ((MemberMileageAty) activity).showAlert(activity, res_data.getString("alertTitle"), res_data.getString("alertMsg"));
                            break;
                    }

                } catch (Exception e) {
                    ((MemberMileageAty) activity).showDataError(activity, "002");
                }
            }

            // On a network failure the progress indicator is dismissed and the exception is passed
            // to the activity's network-error display.
            @Override
            public void onFailure(Call call, Exception e) {
                ((MemberMileageAty) activity).dismissProgress();
                ((MemberMileageAty) activity).showNetworkError(activity, e);
            }
        });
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
