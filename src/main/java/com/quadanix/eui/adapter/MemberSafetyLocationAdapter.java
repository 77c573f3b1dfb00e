/*
 * Shows login records, one per JSON string item, with a region name derived from coordinates, the
 * device name and the login time, plus a detail button per row. The same list is handed to the
 * ArrayAdapter superclass, so the inherited getCount reflects it. bindView reuses the
 * LocationHolder from a recycled row and fills the text. It then attaches a new click listener
 * each time, which opens the device detail screen for that row's item.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.MemberSafetyDeviceDetailAty;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.euicv.widget.ClickImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberSafetyLocationAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    private ArrayList<String> items;

    public MemberSafetyLocationAdapter(Activity activity, int row, ArrayList<String> items) {
        // Passing items to super ties the row count to this same list object.
        super(activity, row, R.id.tv_item_member_safety_location, items);
        this.activity = activity;
        layoutId = row;
        this.items = items;
    }



    public View bindView(final int position, View row, ViewGroup parent) {
        LocationHolder locationHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            locationHolder = new LocationHolder();
            locationHolder.locationView = (TextView) row.findViewById(R.id.tv_item_member_safety_location);
            locationHolder.deviceView = (TextView) row.findViewById(R.id.tv_item_member_safety_device);
            locationHolder.timeView = (TextView) row.findViewById(R.id.tv_item_member_safety_time);
            locationHolder.detailButton = (ClickImageView) row.findViewById(R.id.iv_item_member_safety_detail);

            row.setTag(locationHolder);
        } else {
            locationHolder = (LocationHolder) row.getTag();
        }

        try {
            JSONObject json = new JSONObject(items.get(position));
            // Coordinates arrive as strings; only when both lat and lng are non-empty are they
            // parsed to doubles and turned into a region name by AppUtils.getRegionName, otherwise
            // the location text is cleared so a recycled row does not keep an old region. A
            // non-numeric value makes parseDouble throw, which skips the rest of the bind.
            if(!json.getString("lat").equals("") && !json.getString("lng").equals(""))
                locationHolder.locationView.setText(AppUtils.getRegionName(activity,
                        Double.parseDouble(json.getString("lat")),Double.parseDouble(json.getString("lng"))));
            else
                locationHolder.locationView.setText("");
            locationHolder.deviceView.setText(json.getString("deviceName"));
            locationHolder.timeView.setText(json.getString("loginTime"));
            // A fresh listener is set on every bind, so a recycled button points at the current
            // position rather than the one it was first bound to.
            locationHolder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent newIntent = new Intent();
                        // The detail screen receives the raw JSON string and its list index; the
                        // string is read from items at click time, so it reflects the list
                        // contents then.
                        newIntent.putExtra("deviceInfo", items.get(position));
                        newIntent.putExtra("position", position);
                        newIntent.setClass(activity, MemberSafetyDeviceDetailAty.class);
                        activity.startActivity(newIntent);
                        // Slides the new screen in from the right; this call must directly follow
                        // startActivity to apply to that transition.
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                    } catch (Exception ex) {
                        // A failed launch is only logged, so the tap does nothing visible.
                        Logger.logError(ex.toString());
                    }
                }
            });

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return row;
    }

    class LocationHolder {
        TextView locationView;
        TextView deviceView;
        TextView timeView;
        ClickImageView detailButton;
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
