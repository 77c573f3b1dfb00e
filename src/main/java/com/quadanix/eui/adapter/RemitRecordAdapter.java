/*
 * Lists one account's remittance records, each a JSON string, with store, amounts, status and
 * dates. Each row has a problem button and a pay button. bindView caches the row views in a
 * RecordHolder tag, fills them from the parsed JSON, and attaches listeners that capture the row
 * position and the parsed object. The problem button opens the feedback screen with the raw record
 * and the account name given to the constructor. The pay button calls startPayment, which asks the
 * server for payment details and either shows its alert or opens the payment screen. The hosting
 * activity must be a RemitRecordResultSingleAty, because startPayment and its callbacks cast to
 * it.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.RemitMoneyStep4PaymentAty;
import com.quadanix.eui.activity.RemitProblemStep2FeedbackAty;
import com.quadanix.eui.activity.RemitRecordResultSingleAty;
import com.quadanix.eui.request.RemitDetailRequest;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitRecordAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private int itemLayoutId;
    private ArrayList<String> items;
    /**
     * Passed unchanged to the feedback screen with every problem-button tap.
     */
    private String accountName;
    /**
     * Rebuilt on every pay tap and holds only the latest request.
     */
    private RemitDetailRequest paymentApi;

    public RemitRecordAdapter(Activity context, int textViewResourceId, ArrayList<String> list, String name) {
        // getView and getDropDownView both return bindView, so ArrayAdapter's default binding
        // through this field id is never used for rows.
        super(context, textViewResourceId, R.id.tv_item_remit_record_remitid, list);
        activity = context;
        itemLayoutId = textViewResourceId;
        items = list;
        accountName = name;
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
        RecordHolder holder = null;
        // Without a recycled view the row is inflated and its views are cached in a new holder;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(itemLayoutId, parent, false);
            holder = new RecordHolder();

            holder.storeImage = (ImageView) convertView.findViewById(R.id.iv_item_remit_record_store);
            holder.remitNo = (TextView) convertView.findViewById(R.id.tv_item_remit_record_remitid);
            holder.status = (TextView) convertView.findViewById(R.id.tv_item_remit_record_status);
            holder.orderDate = (TextView) convertView.findViewById(R.id.tv_item_remit_record_date_order);
            holder.transferDate = (TextView) convertView.findViewById(R.id.tv_item_remit_record_date_remit);
            holder.deadline = (TextView) convertView.findViewById(R.id.tv_item_remit_record_deadline);
            holder.storeName = (TextView) convertView.findViewById(R.id.tv_item_remit_record_store);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_item_remit_record_amount);
            holder.foreignAmount = (TextView) convertView.findViewById(R.id.tv_item_remit_record_exchange);
            holder.rate = (TextView) convertView.findViewById(R.id.tv_item_remit_record_rate);
            holder.problemButton = (Button) convertView.findViewById(R.id.btn_item_remit_record_problem);
            holder.payButton = (Button) convertView.findViewById(R.id.btn_item_remit_record_gopay);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        // Time and date keys are read with optString and show empty when missing; every other key
        // is read with getString, which throws if it is missing. The first missing key
        // stops binding, so later fields and both listeners keep the recycled view's values, and
        // the error is only logged.
        try {
            final JSONObject object = new JSONObject(items.get(position));
            // The same remitNo shown here is read again from the captured object when the pay
            // button is tapped.
            holder.remitNo.setText(object.getString("remitNo"));
            holder.status.setText(CountryImageUtils.getTradingStatusText(activity, object.getString("tradingStatus"), false));
            holder.orderDate.setText(object.optString("orderTime"));
            holder.transferDate.setText(object.optString("transferTime"));
            // The dates are joined with " - ", so two missing keys still leave " - " on screen.
            holder.deadline.setText(object.optString("barcodeStartDate") + " - " + object.optString("barcodeEndDate"));
            holder.storeName.setText(CountryImageUtils.getStoreName(activity, object.getString("store")));
            holder.storeImage.setImageBitmap(CountryImageUtils.getStoreLogo(activity, object.getString("store")));
            // An amount of "1000" becomes "1000", a space and the rate_tw_unit string. A
            // foreignAmount of "250" with isoCode "JPY" below reads "≒ 250 JPY".
            holder.amount.setText(object.getString("amount") + " " + activity.getResources().getString(R.string.rate_tw_unit));
            holder.foreignAmount.setText("≒ " + object.getString("foreignAmount") + " " + object.getString("isoCode"));
            holder.rate.setText(activity.getResources().getString(R.string.rate_tw_default) + " " + object.getString("rate") + " " + object.getString("isoCode"));

            //如有異狀
            holder.problemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logDebug("setOnClickListener");
                    Intent intent = new Intent();
                    intent.putExtra("remitData", items.get(position));
                    intent.putExtra("accountName", accountName);
                    intent.setClass(activity, RemitProblemStep2FeedbackAty.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                }
            });
            // Any status other than "UNPAID" falls to the outlined check style. Each branch sets
            // all three button properties, so recycled rows never keep the other style's colour.
            switch (object.getString("tradingStatus")) {
                case "UNPAID":
                    holder.payButton.setBackgroundResource(R.drawable.bg_btn_red_8);
                    holder.payButton.setTextColor(activity.getResources().getColor(R.color.white));
                    holder.payButton.setText(activity.getResources().getString(R.string.realtime_transfer_remit_pay_transfer));
                    break;
                default:
                    holder.payButton.setBackgroundResource(R.drawable.bg_stroke_red_8);
                    holder.payButton.setTextColor(activity.getResources().getColor(R.color.red));
                    holder.payButton.setText(activity.getResources().getString(R.string.realtime_transfer_remit_check_transfer));
                    break;
            }
            // remitNo is read from the object parsed in this bind; if that fails the tap is only
            // logged and no request is sent.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        startPayment(object.getString("remitNo"));
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return convertView;
    }

    /**
     * Shows progress and posts the detail request. Both callbacks dismiss progress before anything
     * else. Status 0 shows the server's alert, status 1 opens RemitMoneyStep4PaymentAty with the
     * "data" string, and any other status only closes progress.
     */
    private void startPayment(String remitNo) {
        ((RemitRecordResultSingleAty) activity).showProgress(activity);
        paymentApi = new RemitDetailRequest(activity);
        paymentApi.setRemitNo(remitNo);
        HttpApi.post(paymentApi.getUrl(), paymentApi.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                ((RemitRecordResultSingleAty) activity).dismissProgress();
                try {
                    JSONObject object = new JSONObject(response);
                    switch (object.getInt("status")) {
                        case 0:
                            ((RemitRecordResultSingleAty) activity).showAlert(activity, object.getString("alertTitle"), object.getString("alertMsg"));
                            break;
                        case 1:
                            Intent intent = new Intent();
                            intent.putExtra("paymentData", object.getString("data"));
                            intent.setClass(activity, RemitMoneyStep4PaymentAty.class);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            break;
                    }
                } catch (Exception e) {
                    // Reached on a non-JSON response or a missing key; the data error dialog
                    // follows with code "002".
                    Logger.logError(e.toString());
                    ((RemitRecordResultSingleAty) activity).showDataErrorDialog(activity, "002", true);
                }
            }

            // On a request failure, progress is closed and the hosting activity reports the
            // exception.
            @Override
            public void onFailure(Call call, Exception e) {
                ((RemitRecordResultSingleAty) activity).dismissProgress();
                ((RemitRecordResultSingleAty) activity).showNetworkError(activity, e);
            }
        });
    }

    /**
     * Per-row view cache kept in the row view's tag.
     */
    class RecordHolder {
        ImageView storeImage;
        TextView remitNo;
        TextView status;
        TextView orderDate;
        TextView transferDate;
        TextView deadline;
        TextView storeName;
        TextView amount;
        TextView foreignAmount;
        TextView rate;
        Button problemButton;
        Button payButton;
    }
}
