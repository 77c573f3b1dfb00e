/*
 * Renders wallet record rows from JSON strings holding a nickname, creation time, signed integer
 * amount and a status flag. The items list lives only in this adapter, so getCount reads it
 * directly, and getView and getDropDownView both call bindView. bindView reuses the RecordHolder
 * tagged on recycled rows. For each item it sets the text, then picks the amount colour from the
 * sign and finally from the status.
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
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberRecordAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    private ArrayList<String> items;

    public MemberRecordAdapter(Activity activity, int row, ArrayList<String> items) {
        // No objects reach the superclass, which is why getCount is overridden below.
        super(activity, row);
        this.activity = activity;
        layoutId = row;
        this.items = items;
    }

    public View bindView(int position, View row, ViewGroup parent) {
        RecordHolder recordHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            recordHolder = new RecordHolder();
            recordHolder.nicknameView = (TextView) row.findViewById(R.id.tv_item_member_record_nickname);
            recordHolder.dateView = (TextView) row.findViewById(R.id.tv_item_member_record_date);
            recordHolder.amountView = (TextView) row.findViewById(R.id.tv_item_member_record_amount);

            row.setTag(recordHolder);
        } else {
            recordHolder = (RecordHolder) row.getTag();
        }

        try {
            JSONObject json = new JSONObject(items.get(position));
            recordHolder.nicknameView.setText(json.getString("nickName"));
            recordHolder.dateView.setText(json.getString("createdTime"));

            // The sign decides the prefix: amount 250 shows '+' before the formatted 250, amount 0
            // also gets '+', and a negative amount gets no prefix, so any minus sign comes from
            // formatNumber.
            int amount = json.getInt("amount");
            String amountText = (amount < 0 ? "" : "+") +
                    AppUtils.formatNumber(json.getInt("amount"), 0);
            recordHolder.amountView.setText(amountText);
            // Only strictly positive amounts are green; zero and negatives take the red colour.
            if (amount > 0) {
                recordHolder.amountView.setTextColor(activity.getResources().getColor(R.color.green_light));
            } else {
                recordHolder.amountView.setTextColor(activity.getResources().getColor(R.color.background_button_send_red));
            }
            // This check runs after the sign colouring, so a false status replaces green or red
            // with the gray colour.
            if (!JsonUtil.getBoolean(json, "status")) {
                recordHolder.amountView.setTextColor(activity.getResources().getColor(R.color.background_dash_line_gray));
            }
        } catch (Exception e) {
            // A parse or missing-key failure is only logged; views not yet set keep what the
            // recycled row showed before.
            Logger.logError(e.toString());
        }

        return row;
    }

    class RecordHolder {
        TextView nicknameView;
        TextView dateView;
        TextView amountView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        return bindView(position, row, parent);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        return bindView(position, row, parent);
    }
}
