/*
 * Shows a points-history list in which each row is a title and a point text read from a
 * JSON-encoded string. Both getView and getDropDownView go through getItemView. That method
 * inflates a row only when none is recycled, keeps its two TextViews in a holder set as the view
 * tag, and rebinds them on every call.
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

public class PointsHistoryAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> items;
    private int layoutId;

    public PointsHistoryAdapter(Activity activity, int layoutId, ArrayList<String> items) {

        // The title TextView id is given to ArrayAdapter, but the rows are bound by getItemView.
        super(activity, layoutId, R.id.tv_item_points_history_title, items);

        this.activity = activity;
        this.layoutId = layoutId;
        this.items = items;
    }

    class PointsHistoryHolder {

        TextView titleView;
        TextView pointView;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        PointsHistoryHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new PointsHistoryHolder();

            holder.titleView = convertView.findViewById(R.id.tv_item_points_history_title);
            // Both ids must exist in the layout passed as layoutId, otherwise the holder keeps a
            // null view and setText fails inside the try below.
            holder.pointView = convertView.findViewById(R.id.text_view_point);

            convertView.setTag(holder);
        } else {
            holder = (PointsHistoryHolder) convertView.getTag();
        }

        // point is shown exactly as the entry gives it, with no "+" prefix. A parse error or
        // missing key is logged and a recycled row keeps its earlier text.
        try {

            JSONObject item = new JSONObject(items.get(position));

            holder.titleView.setText(item.getString("title"));
            holder.pointView.setText(item.getString("point"));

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
