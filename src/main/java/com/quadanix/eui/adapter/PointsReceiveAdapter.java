/*
 * Lists received point rewards, with each row showing a rewardPoint and rewardTitle read from a
 * JSON-encoded string. Both getView and getDropDownView delegate to getItemView. That method
 * inflates a row only when none is recycled, caches its two TextViews in a holder stored as the
 * view tag, and rebinds them from the parsed entry on every call.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class PointsReceiveAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> items;
    private int layoutId;

    public PointsReceiveAdapter(Activity activity, int layoutId, ArrayList<String> items) {

        // The title TextView id is passed to ArrayAdapter, although getItemView does the actual
        // binding.
        super(activity, layoutId, R.id.tv_item_points_receive_title, items);

        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
    }

    class PointsReceiveHolder {

        TextView pointsView;
        TextView titleView;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        PointsReceiveHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new PointsReceiveHolder();

            holder.pointsView = convertView.findViewById(R.id.tv_item_points_receive_points);
            holder.titleView = convertView.findViewById(R.id.tv_item_points_receive_title);

            convertView.setTag(holder);
        } else {
            holder = (PointsReceiveHolder) convertView.getTag();
        }

        // The points are set before the title. If rewardTitle is missing, getString throws after
        // the points are updated, so a recycled row shows the new points beside the previous
        // title, and the error is logged.
        try {

            JSONObject item = new JSONObject(items.get(position));

            holder.pointsView.setText(item.getString("rewardPoint"));
            holder.titleView.setText(item.getString("rewardTitle"));

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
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
