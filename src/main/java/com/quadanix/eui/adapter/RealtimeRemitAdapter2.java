/*
 * Lists remittance records, each a JSON string, showing payee, bank, store, dates, amounts and
 * trading status. Rows marked UNPAID show a pay button. Pressing it calls submitRemit, which posts
 * a RemitDetailRequest for that remittance number and opens the payment step when the server
 * reports success. The feedback button opens the problem-feedback screen with the raw record. All
 * progress, alert and error UI is delegated to the hosting activity cast to HomeRealtimeAty, so
 * the adapter must be built with that activity.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.quadanix.eui.activity.HomeRealtimeAty;
import com.quadanix.eui.activity.RemitMoneyStep4PaymentAty;
import com.quadanix.eui.activity.RemitProblemStep2FeedbackAty;
import com.quadanix.eui.request.RemitDetailRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class RealtimeRemitAdapter2 extends ArrayAdapter<String> {

	private Activity activity;
	private int layoutID;
	private ArrayList<String> records;
	
	/**
	 * Replaced with a new request on each pay press; it only keeps the request sent last.
	 */
	private RemitDetailRequest remitService;
	
	public RealtimeRemitAdapter2(Activity activity, int layoutID, ArrayList<String> record) {
		// The id passed to super is only used by ArrayAdapter's default view creation, which
		// buildView replaces.
		super(activity, layoutID, R.id.iv_item_realtime_country, record);
		
		this.activity = activity;
		
		this.layoutID = layoutID;
		
		this.records = record;
	}
	
	/**
	 * The progress indicator shown here is dismissed in both callbacks, before the response is
	 * examined.
	 */
	private void submitRemit(String remitNo) {
		
		((HomeRealtimeAty) activity).showProgress(activity);
		
		remitService = new RemitDetailRequest(activity);
		remitService.setRemitNo(remitNo);
		
		HttpApi.post(remitService.getUrl(), remitService.toJsonString(), new ApiCallback.StringCallback() {
			
			@Override
			public void onFailure(Call call, final Exception e) {
				((HomeRealtimeAty) activity).dismissProgress();
				((HomeRealtimeAty) activity).showNetworkError(activity, e);		
			}
			
			@Override
			public void onSuccess(final String response) {
				((HomeRealtimeAty) activity).dismissProgress();
	            try { 
	                JSONObject resObj = new JSONObject(response);
	                // Status 0 shows the server's alert title and message. Status 1 starts the
	                // payment screen with the data string. Any other status only dismisses the
	                // progress indicator.
	                int status = resObj.getInt("status");
	                switch (status) {
	                    case 0:
	                        ((HomeRealtimeAty) activity).showAlert(activity, resObj.getString("alertTitle"), resObj.getString("alertMsg"));		
	                    break;
	                    case 1: // 成功
	                    	
	                    	Intent intent = new Intent();
	                    	intent.putExtra("paymentData", resObj.getString("data"));
	                    	intent.setClass(activity, RemitMoneyStep4PaymentAty.class);
	                    	activity.startActivity(intent);
	                    	activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
	                        
	                    break;
	                }
				}
	            catch (Exception e) {
					// Bad JSON or a missing key ends up here and shows the data error with code
					// "002".
					Logger.logError(e.toString());
					((HomeRealtimeAty) activity).showDataError(activity, "002");
				}
			}
		});
	}

	public View buildView(final int position, View convertView, ViewGroup parent) {
		View theCView = convertView;

	    RealtimeRemitHolder holder = null;
		
		if (theCView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theCView = inflater.inflate(layoutID, parent, false);
			
			holder = new RealtimeRemitHolder();
			
			holder.countryImage = (ImageView) theCView.findViewById(R.id.iv_item_realtime_country);
			holder.bankImage = (ImageView) theCView.findViewById(R.id.iv_item_realtime_bank);
			holder.storeImage = (ImageView) theCView.findViewById(R.id.iv_item_realtime_store);
			
			holder.nameText = (TextView) theCView.findViewById(R.id.tv_item_realtime_name);
			holder.nickText = (TextView) theCView.findViewById(R.id.tv_item_realtime_nick);
			holder.accountText = (TextView) theCView.findViewById(R.id.tv_item_realtime_account);
			holder.bankNameText = (TextView) theCView.findViewById(R.id.tv_item_realtime_bank);

			holder.remitIdText = (TextView) theCView.findViewById(R.id.tv_item_realtime_remit_id); 
			holder.statusText = (TextView) theCView.findViewById(R.id.tv_item_realtime_status);

			holder.orderDateText = (TextView) theCView.findViewById(R.id.tv_item_realtime_order_date);
			holder.payDateText = (TextView) theCView.findViewById(R.id.tv_item_realtime_pay_date);
			holder.deadlineText = (TextView) theCView.findViewById(R.id.tv_item_realtime_deadline);
			holder.storeText = (TextView) theCView.findViewById(R.id.tv_item_realtime_store);
			
			holder.twdText = (TextView) theCView.findViewById(R.id.tv_item_realtime_twd);
			holder.exchangeText = (TextView) theCView.findViewById(R.id.tv_item_realtime_exchange);
			holder.rateText = (TextView) theCView.findViewById(R.id.tv_item_realtime_rate);
			
			holder.feedbackButton = (Button) theCView.findViewById(R.id.btn_item_realtime_feedback);
			holder.payButton = (Button) theCView.findViewById(R.id.btn_item_realtime_pay);
			
			theCView.setTag(holder);
		}
		else {
			holder = (RealtimeRemitHolder) theCView.getTag();
		}
		
		try {

			// final so the pay listener can read remitNo when it is clicked later.
			final JSONObject itemObj = new JSONObject(records.get(position));
			
			holder.countryImage.setImageBitmap(CountryImageUtils.getCountryFlag(activity, itemObj.getString("country")));
			
			holder.nameText.setText(itemObj.getString("payeeAccountName"));
			// The nickname is wrapped in parentheses, e.g. "Mom" becomes "(Mom)".
			holder.nickText.setText("(" + itemObj.getString("nickName") + ")");
			holder.accountText.setText(itemObj.getString("payeeAccountNumber"));
			
			Bitmap bankIcon = BankIconLoader.getBankIcon(activity, itemObj.getString("country"), itemObj.getString("bank"));
			// Both branches set visibility, because a recycled row could otherwise keep the
			// previous record's bank icon.
			if (bankIcon != null) {
				holder.bankImage.setImageBitmap(bankIcon);
				holder.bankImage.setVisibility(View.VISIBLE);
			} else {
				holder.bankImage.setVisibility(View.GONE);
			}
			holder.bankNameText.setText(itemObj.getString("bankName"));
			
			holder.remitIdText.setText(itemObj.getString("remitNo"));
			holder.statusText.setText(CountryImageUtils.getTradingStatusText(activity, itemObj.getString("tradingStatus"), false));
			
			// These fields use optString and become "" when missing, so they never abort the bind.
			// The getString fields around them throw instead and stop the bind.
			holder.orderDateText.setText(itemObj.optString("orderTime"));
			holder.payDateText.setText(itemObj.optString("transferTime"));
			// Example: a barcode start of "A" and end of "B" gives "A - B"; if both are missing,
			// the text is " - ".
			holder.deadlineText.setText(itemObj.optString("barcodeStartDate") + " - " + itemObj.optString("barcodeEndDate"));
			holder.storeText.setText(CountryImageUtils.getStoreName(activity, itemObj.getString("store")));
			holder.storeImage.setImageBitmap(CountryImageUtils.getStoreLogo(activity, itemObj.getString("store")));
			
			holder.twdText.setText(AppUtils.formatAmount(itemObj.getInt("amount"), true) + " " +  activity.getResources().getString(R.string.rate_tw_unit));
			// The foreign amount is prefixed with "≒ " and followed by its ISO currency code.
			holder.exchangeText.setText("≒ " + AppUtils.formatAmount(itemObj.getDouble("foreignAmount"), true) + " " + itemObj.getString("isoCode"));
			holder.rateText.setText(activity.getResources().getString(R.string.rate_tw_default) + " " + itemObj.getString("rate") + " " + itemObj.getString("isoCode"));
			
			//問題交易
			holder.feedbackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					
					intent.putExtra("remitData", records.get(position));
					intent.putExtra("accountName", "");

					intent.setClass(activity, RemitProblemStep2FeedbackAty.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
				}
			});
			
			// The pay button is only visible for UNPAID. The else branch is needed because rows
			// are recycled.
			if (itemObj.getString("tradingStatus").equals("UNPAID") ) {
				holder.payButton.setVisibility(View.VISIBLE);
			}
			else {
				holder.payButton.setVisibility(View.GONE);
			}
			
			holder.payButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// getString can throw inside the click, so it is caught here, as the outer try
					// has already finished by then.
					try {
						submitRemit(itemObj.getString("remitNo"));
					} 
					catch (Exception e) {
						Logger.logError(e.toString());	
					}
				}
			});
		}
		catch (Exception e) {
			Logger.logError(e.toString());
		}
			
		return theCView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
  
    class RealtimeRemitHolder {

		ImageView countryImage;
		ImageView bankImage;
		ImageView storeImage;
    	
    	TextView nameText;
    	TextView nickText;
    	TextView accountText;    	
    	TextView bankNameText;

    	TextView remitIdText;
    	TextView statusText;

    	TextView orderDateText;
    	TextView payDateText;
    	TextView deadlineText;
    	TextView storeText;

    	TextView twdText;
    	TextView exchangeText;
    	TextView rateText;
    	
		Button feedbackButton;
		Button payButton;
    }
}
