/*
 * Lists wallet requests, each item a JSON string with nickname, creation time and amount. The
 * adapter keeps its own items list and overrides getCount to its size, since the ArrayAdapter
 * superclass is built with no objects. getView and getDropDownView both route to bindView.
 * bindView reuses the RequestHolder kept in a recycled row's tag and writes the three fields on
 * every call.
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
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberRequestAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    private ArrayList<String> items;

    public MemberRequestAdapter(Activity activity, int row, ArrayList<String> items) {
        // The superclass gets no objects, so row count depends on the getCount override reading
        // items.
        super(activity, row);
        this.activity = activity;
        layoutId = row;
        this.items = items;
    }


    public View bindView(int position, View row, ViewGroup parent) {
        RequestHolder requestHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            requestHolder = new RequestHolder();
            requestHolder.nicknameView = (TextView) row.findViewById(R.id.tv_item_member_request_nickname);
            requestHolder.dateView = (TextView) row.findViewById(R.id.tv_item_member_request_date);
            requestHolder.amountView = (TextView) row.findViewById(R.id.tv_item_member_request_amount);

            row.setTag(requestHolder);
        } else {
            requestHolder = (RequestHolder) row.getTag();
        }

        try {
            JSONObject json = new JSONObject(items.get(position));
            requestHolder.nicknameView.setText(json.getString("nickName"));
            requestHolder.dateView.setText(json.getString("createdTime"));

            // The stored amount is negated before display, so a stored -300 is passed to
            // formatNumber as 300.
            int amount = -json.getInt("amount");
            // The formatted number is inserted into the member_wallet_request_amount string
            // resource with String.format, so that resource must take a single string argument.
            String amountText = String.format(activity.getString(R.string.member_wallet_request_amount),
                    AppUtils.formatNumber(amount, 0));
            requestHolder.amountView.setText(amountText);
        } catch (Exception e) {
            // Failures are logged and the row is returned with whatever the recycled views already
            // held.
            Logger.logError(e.toString());
        }

        return row;
    }

    class RequestHolder {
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
