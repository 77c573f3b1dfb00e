/*
 * Shows coupons from JSON string rows as radio buttons with optional rate and fee texts, and
 * tracks the chosen one in selectedIndex. Checking a button stores its position and rebinds all
 * rows, and getRowView then checks only the row at selectedIndex, clearing the coupon code field
 * of RemitMoneyCouponAty as it does so. clearSelection goes back to no choice, and
 * getSelectedIndex reports the current one, with -1 meaning none.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.RemitMoneyCouponAty;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemitCouponAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int itemLayoutRes;
    private ArrayList<String> items;
    /**
     * -1 means no coupon is chosen; any other value is a position in items.
     */
    private int selectedIndex;
    class CouponRowHolder {
        RadioButton radioButton;
        TextView feeText;
        TextView rateText;
    }

    public RemitCouponAdapter(Activity activity, int itemLayoutRes, ArrayList<String> items) {
        super(activity, itemLayoutRes, R.id.rb_item_remit_money_coupon, items);
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.items = items;
        this.selectedIndex = -1;
    }

    public View getRowView(final int position, View convertView, ViewGroup parent) {
        CouponRowHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.itemLayoutRes, parent, false);

            holder = new CouponRowHolder();
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_item_remit_money_coupon);
            holder.feeText = (TextView) convertView.findViewById(R.id.tv_item_remit_money_coupon_fee);
            holder.rateText = (TextView) convertView.findViewById(R.id.tv_item_remit_money_coupon_rate);

            convertView.setTag(holder);
        } else {
            holder = (CouponRowHolder) convertView.getTag();
        }

        // bind data to view
        try {
            JSONObject coupon = new JSONObject(items.get(position));
            holder.radioButton.setText(coupon.getString("name"));
            // Replaced on every bind before setChecked below, so a check change made while binding
            // a recycled view reports this row's position, not the one the view showed before.
            holder.radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Update selected radio button index
                        selectedIndex = position;
                        // Rebinding every row is what unchecks the button chosen before.
                        notifyDataSetChanged();
                    }
                }
            });

            int extraRate = coupon.getInt("extraRate");
            int minusFee = coupon.getInt("minusFee");

            // Zero hides the text; an extraRate of 5 shows the rate label followed by " +5".
            if (extraRate != 0) {
                holder.rateText.setVisibility(View.VISIBLE);
                holder.rateText.setText(activity.getResources().getString(R.string.remit_money_rate) + " +" + extraRate);
            } else {
                holder.rateText.setVisibility(View.GONE);
            }

            // A minusFee of 30 shows the fee label, " -30" and the unit label; zero hides the
            // text.
            if (minusFee != 0) {
                holder.feeText.setVisibility(View.VISIBLE);
                holder.feeText.setText(activity.getResources().getString(R.string.remit_money_detail_fee) + " -" + minusFee + " " + activity.getResources().getString(R.string.rate_tw_unit));
            } else {
                holder.feeText.setVisibility(View.GONE);
            }

            // Check only the selected radio and clear the others
            if (selectedIndex == position) {
                // Runs every time the chosen row is bound, scrolling included, so the coupon code
                // field is cleared again on each such bind.
                holder.radioButton.setChecked(true);

                // Clear coupon code input
                ((RemitMoneyCouponAty)activity).couponEdit.setText("");
            } else {
                holder.radioButton.setChecked(false);
            }
        } catch (Exception ex) {
            // A parse failure, or an activity that is not RemitMoneyCouponAty, is logged and
            // leaves the row only partly bound.
            Logger.logError(ex.toString());
        }

        return convertView;
    }

    // Clear radio selection
    public void clearSelection() {
        // Rebinding with -1 leaves every row unchecked.
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    // Get selected radio index
    public int getSelectedIndex() {
        return selectedIndex;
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
