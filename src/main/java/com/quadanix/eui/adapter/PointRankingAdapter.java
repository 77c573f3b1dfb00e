/*
 * Renders a points leaderboard from JSON string rows, numbering each row by its position, marking
 * the first three with an image and highlighting the row whose type is SELF. While binding, it
 * also tells the owning PointRankingboardActivity when the last row is reached and no SELF row has
 * been bound yet, by passing -1 to setMyRanking.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.PointRankingboardActivity;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class PointRankingAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int itemLayoutRes;
    private ArrayList<String> items;
    /**
     * Once any SELF row has been bound this stays true for the adapter's life; it covers only the
     * rows bound so far, not the whole list.
     */
    private boolean hasSelfRecord = false;

    class PointRowHolder {
        ImageView rankingImage;
        TextView rankingText;
        TextView nameText;
        TextView pointText;
    }

    public PointRankingAdapter(Activity activity, int itemLayoutRes, ArrayList<String> items) {
        super(activity, itemLayoutRes, R.id.iv_item_realtime_country, items);
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
    }


    public View getRowView(int position, View convertView, ViewGroup parent) {
        PointRowHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.itemLayoutRes, parent, false);

            holder = new PointRowHolder();
            holder.rankingImage = (ImageView) convertView.findViewById(R.id.rankingImageView);
            holder.rankingText = (TextView) convertView.findViewById(R.id.rankingTextView);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.pointText = (TextView) convertView.findViewById(R.id.pointTextView);

            convertView.setTag(holder);
        } else {
            holder = (PointRowHolder) convertView.getTag();
        }

        // bind data to view
        try {
            JSONObject rank = new JSONObject(items.get(position));

            // Positions 0, 1 and 2 show the image; position 3 hides it and shows the number 4.
            boolean isTop3 = (position <= 2);
            boolean isSelf = rank.optString("type").equals("SELF");

            if (isSelf) {
                hasSelfRecord = true;
            }
            holder.rankingImage.setVisibility(isTop3 ? View.VISIBLE : View.GONE);
            holder.rankingText.setText(String.valueOf(position + 1));
            holder.nameText.setText(rank.getString("name"));
            holder.pointText.setText(AppUtils.formatNumber(rank.getInt("point"), 0));

            // If user row, highlight color
            holder.nameText.setTextColor(
                    activity.getResources().getColor(isSelf ? R.color.text_activity_point_leaderboard_user_position : R.color.text_activity_point_leaderboard_name));
            holder.pointText.setTextColor(
                    activity.getResources().getColor(!isSelf ? R.color.text_activity_point_leaderboard_name : R.color.text_activity_point_leaderboard_user_position));

            // Set my ranking if reached the last row
            if (position == items.size() - 1 && !hasSelfRecord) {
                ((PointRankingboardActivity)activity).setMyRanking(-1);
            }
        } catch (Exception ex) {
            // A row that fails to parse ends here with a log, as does an activity that is not a
            // PointRankingboardActivity, whose cast fails with a ClassCastException.
            Logger.logError(ex.toString());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }
}
