/*
 * Fills a grid with the missions of one mileage category, each built from a JSON string with a
 * name, point value and icon status. getCount pads the list up to a multiple of three, and each
 * padding cell shows a "next event" placeholder. The icon status selects the medal image and the
 * point color. Only unfinished missions in a "POINT" category get a tap handler, which opens a
 * related screen through openVerificationPage.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.MemberVerificationPhoneStep1Aty;
import com.quadanix.eui.activity.RegistFbStep4DataAty;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MileageMissionAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> missions;
    private int layoutId;
    /**
     * The parent category's titleType. Only "POINT" enables the tap handler on unfinished
     * missions.
     */
    private String missionType;

    public MileageMissionAdapter(Activity activity, int layoutId, String missionType, ArrayList<String> missions) {

        super(activity, layoutId, R.id.iv_item_member_mileage_mission, missions);

        this.activity = activity;
        this.layoutId = layoutId;
        this.missionType = missionType;
        this.missions = missions;
    }

    class MileageMissionHolder {

        TextView titleView;
        TextView pointView;
        ImageView iconView;
    }

    @Override
    public int getCount() {
        // Example: 4 missions give 4 % 3 = 1, so 4 + (3 - 1) = 6 cells. Counts of 0 or 3 stay
        // unchanged. Positions from missions.size() upward are padding.
        return missions.size() % 3 == 0 ? missions.size() : missions.size() + (3 - missions.size() % 3);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        MileageMissionHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new MileageMissionHolder();

            holder.titleView = convertView.findViewById(R.id.tv_item_member_mileage_mission);
            holder.pointView = convertView.findViewById(R.id.tv_item_member_mileage_mission_point);
            holder.iconView = convertView.findViewById(R.id.iv_item_member_mileage_mission);

            convertView.setTag(holder);
        } else {
            holder = (MileageMissionHolder) convertView.getTag();
        }

        // Handle next mission event.
        if (position >= missions.size()) {
            // Padding cells use a grey title and hide the point. The mission branch below sets the
            // title color and point visibility again, so a recycled cell switches back correctly.
            holder.iconView.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_next_event));
            holder.titleView.setText(activity.getResources().getString(R.string.mileage_next_event));
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.list_line));
            holder.pointView.setVisibility(View.INVISIBLE);
            return convertView;
        }

        try {

            final JSONObject item = new JSONObject(missions.get(position));

            holder.titleView.setText(item.getString("name"));
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_mileage_percent));

            // A missing or non-numeric canGetPoint throws here, skipping the icon and listener
            // updates for this cell.
            int canGetPoint = item.getInt("canGetPoint");

            if (canGetPoint == 0) {
                holder.pointView.setVisibility(View.INVISIBLE);
            } else {
                holder.pointView.setVisibility(View.VISIBLE);
                holder.pointView.setText("+" + canGetPoint);
            }

            // Cleared before the status switch so that, even on a recycled cell, only NOT_YET
            // missions in a POINT category end up clickable.
            holder.iconView.setOnClickListener(null);

            // The outer switch groups NOT_YET and UNEARNED, and the inner switch separates them
            // again. An unknown status matches neither, leaving the icon and point color as they
            // were.
            switch (item.getString("iconStatus")) {

                case "NOT_YET":
                case "UNEARNED":
                    switch (item.getString("iconStatus")) {

                        case "NOT_YET":
                            holder.iconView.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.ic_medal_receive_gray_60));
                            holder.pointView.setTextColor(activity.getResources().getColor(R.color.text_mileage_point_unReceive));

                            // Summon launch related function for not complete mission by missionType.
                            if (missionType.equals("POINT"))
                                holder.iconView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            // The mission's pointType chooses the destination and
                                            // is read from the captured item at click time.
                                            openVerificationPage(item.getString("pointType"));
                                        } catch (Exception e) {
                                            Logger.logError(e.toString());
                                        }
                                    }
                                });
                            break;
                        case "UNEARNED":
                            holder.iconView.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.ic_medal_receive_60));
                            holder.pointView.setTextColor(activity.getResources().getColor(R.color.yellow));
                            break;
                    }
                    break;
                case "EARNED":
                    holder.iconView.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.ic_medal_receive_finish_60));
                    holder.pointView.setTextColor(activity.getResources().getColor(R.color.yellow));
                    break;
            }

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
    }

    /**
     * BASIC_INFO opens RegistFbStep4DataAty sliding in from the bottom, and CELLPHONE_VERIFIED
     * opens MemberVerificationPhoneStep1Aty sliding in from the right. ARC_VERIFIED and any other
     * type return early, so nothing opens and no transition is set.
     */
    private void openVerificationPage(String type) {

        Intent intent = new Intent();
        int animID = R.anim.slide_in_right;

        switch (type) {

            case "BASIC_INFO":
                intent.setClass(activity, RegistFbStep4DataAty.class);
                activity.startActivity(intent);
                animID = R.anim.slide_in_bottom;
                break;

            case "CELLPHONE_VERIFIED":
                intent.setClass(activity, MemberVerificationPhoneStep1Aty.class);
                activity.startActivity(intent);
                break;

            case "ARC_VERIFIED":
            default:
                return;
        }

        // overridePendingTransition must follow startActivity so the animation applies to the
        // launch just made.
        activity.overridePendingTransition(animID, R.anim.no_amin);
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
