/*
 * Shows remittance orders, each a JSON string, as rows with a report button that opens the
 * feedback screen for that order. getView and getDropDownView share createRowView, which reuses
 * rows through a tagged holder, blanks every field and then fills them from the parsed item inside
 * a try block. The button passes the item's raw JSON to RemitProblemStep2FeedbackAty, so that
 * activity gets the same string the row was built from.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.RemitProblemStep2FeedbackAty;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 匯款 - 新增交易問題
 */
public class RemitProblemAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private int layoutResId;
    /**
     * 可選訂單清單，每筆為 JSON 字串
     */
    private ArrayList<String> items;

    /**
     * 匯款 - 問題登錄 - 查詢可選訂單視窗
     * @param layoutResId row view 的排版id
     * @param items 查詢可選訂單列表
     */
    public RemitProblemAdapter(Activity activity, int layoutResId, ArrayList<String> items) {

        // Both getView and getDropDownView are overridden, so display goes entirely through
        // createRowView; the superclass still gets the list, which sets the row count.
        super(activity, layoutResId, R.id.tv_item_remit_record_remitid, items);

        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    public View createRowView(final int position, @Nullable View convertView, ViewGroup parent) {
        final RemitProblemViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, // Layout
                    parent, false);

            holder = new RemitProblemViewHolder();
            holder.remitNoText = (TextView) convertView.findViewById(R.id.tv_item_remit_problem_remitid);
            holder.payeeText = (TextView) convertView.findViewById(R.id.tv_item_remit_problem_payee);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_item_remit_problem_status);
            holder.orderDateText = (TextView) convertView.findViewById(R.id.tv_item_remit_problem_date_order);
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_item_remit_problem_amount);
            holder.exchangeText = (TextView) convertView.findViewById(R.id.tv_item_remit_problem_exchange);
            holder.reportButton = (Button) convertView.findViewById(R.id.btn_item_remit_problem_report);

            convertView.setTag(holder);
        } else {
            holder = (RemitProblemViewHolder) convertView.getTag();
        }

        // Rows are recycled, so without this reset a row whose item fails to parse would show the
        // previous order's data and its button would report that order.
        holder.remitNoText.setText("");
        holder.payeeText.setText("");
        holder.statusText.setText("");
        holder.orderDateText.setText("");
        holder.amountText.setText("");
        holder.exchangeText.setText("");
        holder.reportButton.setOnClickListener(null);

        try {
            // Each row is a JSON string. A missing key or a non-numeric amount is only logged, and
            // the row keeps the values set before the failure while the rest stay blank.
            JSONObject itemData = new JSONObject(items.get(position));
            holder.remitNoText.setText(itemData.getString("remitNo"));
            holder.payeeText.setText(itemData.getString("payeeAccountName"));
            holder.statusText.setText(CountryImageUtils.getTradingStatusText(activity, itemData.getString("tradingStatus"), false));
            holder.orderDateText.setText(itemData.getString("orderTime"));
            // Amounts arrive as strings and are parsed to double before formatting, then followed
            // by the TW unit string.
            holder.amountText.setText(AppUtils.formatAmount(Double.parseDouble(itemData.getString("amount")), true)+" "+activity.getResources().getString(R.string.rate_tw_unit));
            // The foreign amount gets an approximately-equal sign in front and the item's isoCode
            // after it.
            holder.exchangeText.setText("\u2252 "+AppUtils.formatAmount(Double.parseDouble(itemData.getString("foreignAmount")), true)+" "+itemData.getString("isoCode"));

            // 問題登入
            holder.reportButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The listener is set only after every field above parses, so a failed row
                    // keeps the null listener from the reset; on click it reads items at the
                    // captured position and sends that raw JSON string along with an empty
                    // accountName.
                    intent.putExtra("remitData", items.get(position));
                    intent.putExtra("accountName", "");
                    intent.setClass(activity, RemitProblemStep2FeedbackAty.class);
                    activity.startActivity(intent);
                    // Called right after startActivity so the new screen slides in from the right.
                    activity.overridePendingTransition(R.anim.slide_in_right,
                            R.anim.no_amin);
                }
            });

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    class RemitProblemViewHolder {
        TextView remitNoText;
        TextView payeeText;
        TextView statusText;
        TextView orderDateText;
        TextView amountText;
        TextView exchangeText;
        Button reportButton;
    }
}
