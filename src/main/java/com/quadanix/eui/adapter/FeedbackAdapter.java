/*
 * Renders a feedback conversation list in which each item is a JSON string holding role, content
 * and date. getView and getDropDownView both go through bindView. bindView inflates a row only
 * when no recycled view is supplied and caches its sub-views in a FeedbackHolder tag. It then
 * shows either the customer half or the service half of the row, depending on the role. Parse
 * errors and missing keys are only logged, and the row is returned as far as it was bound.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class FeedbackAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private int itemLayoutId;
    /**
     * The list rows are read from by position in bindView; it is the same list handed to
     * ArrayAdapter, so the row count comes from it too.
     */
    private ArrayList<String> items;

    public FeedbackAdapter(Activity context, int textViewResourceId,
                           ArrayList<String> list) {
        super(context, textViewResourceId, list);
        activity = context;
        itemLayoutId = textViewResourceId;
        items = list;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View bindView(final int position, View convertView, ViewGroup parent) {
        FeedbackHolder holder = null;
        // A null convertView means there is no recycled row. The holder built here is stored as
        // the view's tag so that later reuses of this view skip the findViewById lookups.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(itemLayoutId, parent, false);
            holder = new FeedbackHolder();

            holder.customerLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_feedback_customer);
            holder.serviceLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_feedback_service);
            holder.backContent = (TextView) convertView.findViewById(R.id.tv_item_feedback_response_content_back);
            holder.backDate = (TextView) convertView.findViewById(R.id.tv_item_feedback_response_date_back);
            holder.sendContent = (TextView) convertView.findViewById(R.id.tv_item_feedback_response_content_send);
            holder.sendDate = (TextView) convertView.findViewById(R.id.tv_item_feedback_response_date_send);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackHolder) convertView.getTag();
        }

        try {
            // Each item must be a JSON object string. A malformed string or a missing "role" key
            // throws into the catch below, leaving the recycled row's content unchanged.
            final JSONObject object = new JSONObject(items.get(position));
            String type = object.getString("role");
            // Only "user" and "manager" are handled. Any other role leaves both layouts'
            // visibility and text as the recycled row had them. Visibility is set before the text,
            // so a missing "content" key shows the right half with the previous row's text.
            switch (type) {
                case "user":
                    holder.customerLayout.setVisibility(View.VISIBLE);
                    holder.serviceLayout.setVisibility(View.GONE);
                    holder.sendContent.setText(object.getString("content"));
                    holder.sendDate.setText(object.getString("date"));
                    break;
                case "manager":
                    holder.customerLayout.setVisibility(View.GONE);
                    holder.serviceLayout.setVisibility(View.VISIBLE);
                    holder.backContent.setText(object.getString("content"));
                    holder.backDate.setText(object.getString("date"));
                    break;
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return convertView;
    }

    /**
     * Per-row view cache. The back fields sit in serviceLayout and are filled for manager items;
     * the send fields sit in customerLayout and are filled for user items.
     */
    class FeedbackHolder {
        LinearLayout customerLayout;
        LinearLayout serviceLayout;
        TextView backContent;
        TextView backDate;
        TextView sendContent;
        TextView sendDate;
    }
}
