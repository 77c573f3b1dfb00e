/*
 * Lists remittance orders, each a JSON string, showing payee, bank, store, amounts and trading
 * status. Each row offers a feedback button and a pay button. bindView caches the row's views in a
 * RealtimeHolder tag, fills them from the parsed JSON, and attaches listeners that capture the row
 * position and the parsed object. A pay tap calls startPayment, which shows progress on the
 * hosting activity and posts a RemitDetailRequest. On success it either shows the server's alert
 * or opens the payment screen. The hosting activity must be a RemitRecordResultAllAty, because
 * startPayment and its callbacks cast to it.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quadanix.eui.activity.RemitRecordResultAllAty;
import com.quadanix.eui.request.RemitDetailRequest;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class RealtimeRemitAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private int itemLayoutId;
    private ArrayList<String> items;
    /**
     * Rebuilt on every pay tap, so it holds only the request for the latest payment lookup.
     */
    private RemitDetailRequest paymentApi;

    public RealtimeRemitAdapter(Activity context, int textViewResourceId,
                                ArrayList<String> list) {
        // ArrayAdapter's own binding through this field id is bypassed, because getView and
        // getDropDownView both return bindView.
        super(context, textViewResourceId, R.id.tv_item_international_country, list);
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
        RealtimeHolder holder = null;
        // Inflation and the findViewById lookups happen once per row view; reused views get their
        // RealtimeHolder back from the tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(itemLayoutId, parent, false);
            holder = new RealtimeHolder();

            holder.countryFlag = convertView.findViewById(R.id.iv_item_realtime_country);
            holder.bankLogo = convertView.findViewById(R.id.iv_item_realtime_bank);
            holder.storeLogo = convertView.findViewById(R.id.iv_item_realtime_store);
            holder.payeeName = convertView.findViewById(R.id.tv_item_realtime_name);
            holder.nickName = convertView.findViewById(R.id.tv_item_realtime_nick);
            holder.payeeAccount = convertView.findViewById(R.id.tv_item_realtime_account);
            holder.bankName = convertView.findViewById(R.id.tv_item_realtime_bank);
            holder.remitNo = convertView.findViewById(R.id.tv_item_realtime_remit_id);
            holder.tradingStatus = convertView.findViewById(R.id.tv_item_realtime_status);
            holder.orderDate = convertView.findViewById(R.id.tv_item_realtime_order_date);
            holder.payDate = convertView.findViewById(R.id.tv_item_realtime_pay_date);
            holder.deadline = convertView.findViewById(R.id.tv_item_realtime_deadline);
            holder.storeName = convertView.findViewById(R.id.tv_item_realtime_store);
            holder.twdAmount = convertView.findViewById(R.id.tv_item_realtime_twd);
            holder.foreignAmount = convertView.findViewById(R.id.tv_item_realtime_exchange);
            holder.rate = convertView.findViewById(R.id.tv_item_realtime_rate);
            holder.feedbackButton = convertView.findViewById(R.id.btn_item_realtime_feedback);
            holder.payButton = convertView.findViewById(R.id.btn_item_realtime_pay);
            convertView.setTag(holder);
        } else {
            holder = (RealtimeHolder) convertView.getTag();
        }

        // Time and date keys are read with optString and show empty when missing; every other key
        // is read with getString, which throws if the key is missing. The first missing key stops
        // binding, so later fields and both click listeners keep what the recycled view had; the
        // error is only logged.
        try {
            final JSONObject object = new JSONObject(items.get(position));
            // Both images and the bank logo are keyed by the "country" value; the bank icon also
            // needs "bank".
            holder.countryFlag.setImageBitmap(CountryImageUtils.getCountryFlag(activity, object.getString("country")));
            Bitmap bitmap = BankIconLoader.getBankIcon(activity, object.getString("country"), object.getString("bank"));
            // A null bitmap hides the logo view, so a recycled row never shows the previous
            // order's bank logo.
            if (bitmap != null) {
                holder.bankLogo.setVisibility(View.VISIBLE);
                holder.bankLogo.setImageBitmap(bitmap);
            } else {
                holder.bankLogo.setVisibility(View.GONE);
            }
            holder.payeeName.setText(object.getString("payeeAccountName"));
            // A nickName of "Amy" is shown as "(Amy)".
            holder.nickName.setText("(" + object.getString("nickName") + ")");
            holder.payeeAccount.setText(object.getString("payeeAccountNumber"));
            holder.bankName.setText(object.getString("bankName"));
            holder.remitNo.setText(object.getString("remitNo"));
            holder.tradingStatus.setText(CountryImageUtils.getTradingStatusText(activity, object.getString("tradingStatus"), false));
            holder.orderDate.setText(object.optString("orderTime"));
            holder.payDate.setText(object.optString("transferTime"));
            // The barcode window is shown as start, " - ", end; with both keys missing only " - "
            // remains.
            holder.deadline.setText(object.optString("barcodeStartDate") + " - " + object.optString("barcodeEndDate"));
            holder.storeName.setText(CountryImageUtils.getStoreName(activity, object.getString("store")));
            holder.storeLogo.setImageBitmap(CountryImageUtils.getStoreLogo(activity, object.getString("store")));
            // An amount of "1000" becomes "1000", a space, then the rate_tw_unit string.
            holder.twdAmount.setText(object.getString("amount") + " " + activity.getResources().getString(R.string.rate_tw_unit));
            // A foreignAmount of "250" with isoCode "JPY" reads "≒ 250 JPY"; the rate line below
            // reuses the same isoCode.
            holder.foreignAmount.setText("≒ " + object.getString("foreignAmount") + " " + object.getString("isoCode"));
            holder.rate.setText(activity.getResources().getString(R.string.rate_tw_default) + " " + object.getString("rate") + " " + object.getString("isoCode"));
            // The pay button is made visible on every bind, whatever the status.
            holder.payButton.setVisibility(View.VISIBLE);

            // The feedback screen receives the raw item string and an empty accountName, read from
            // items at tap time.
            holder.feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("remitData", items.get(position));
                    intent.putExtra("accountName", "");
                    intent.setClass(activity, RemitProblemStep2FeedbackAty.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                }
            });

            // "UNPAID" gets the filled red pay style; every other status, including unknown
            // values, gets the outlined check style. Both branches set background, text colour and
            // label, so a recycled row never keeps a mix of styles.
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

            // The listener reads remitNo from the object parsed in this bind when the button is
            // tapped. A failure there is only logged, and no request is sent.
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
     * Progress is shown before the request, and each callback dismisses it first. Status 0 shows
     * the server's alertTitle and alertMsg. Status 1 passes the "data" string to
     * RemitMoneyStep4PaymentAty. Any other status just closes the progress dialog.
     */
    private void startPayment(String remitNo) {
        ((RemitRecordResultAllAty) activity).showProgress(activity);
        paymentApi = new RemitDetailRequest(activity);
        paymentApi.setRemitNo(remitNo);
        HttpApi.post(paymentApi.getUrl(), paymentApi.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                ((RemitRecordResultAllAty) activity).dismissProgress();
                try {
                    JSONObject object = new JSONObject(response);
                    switch (object.getInt("status")) {
                        case 0:
                            ((RemitRecordResultAllAty) activity).showAlert(activity, object.getString("alertTitle"), object.getString("alertMsg"));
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
                    // Reached when the response is not JSON or lacks "status" or a key the chosen
                    // branch needs. After logging, the data error dialog is shown with code "002".
                    Logger.logError(e.toString());
                    ((RemitRecordResultAllAty) activity).showDataErrorDialog(activity, "002", true);
                }
            }

            // On a request failure, progress is closed and the hosting activity reports the
            // exception.
            @Override
            public void onFailure(Call call, Exception e) {
                ((RemitRecordResultAllAty) activity).dismissProgress();
                ((RemitRecordResultAllAty) activity).showNetworkError(activity, e);
            }
        });
    }

    /**
     * Per-row view cache, stored as the row view's tag, so that bindView's lookups run once per
     * inflated row.
     */
    class RealtimeHolder {
        ImageView countryFlag;
        ImageView bankLogo;
        ImageView storeLogo;
        TextView payeeName;
        TextView nickName;
        TextView payeeAccount;
        TextView bankName;
        TextView remitNo;
        TextView tradingStatus;
        TextView orderDate;
        TextView payDate;
        TextView deadline;
        TextView storeName;
        TextView twdAmount;
        TextView foreignAmount;
        TextView rate;
        Button feedbackButton;
        Button payButton;
    }
}
