/*
 * Shows one remittance's details and lets the user type and send a problem report about it.
 * resetState reads the remitData JSON and an optional accountName from the intent, and builds a
 * text watcher that copies the input into feedbackText and updates a character counter. bindViews
 * finds the views and attaches that watcher, and setListeners fills in the details and keeps
 * remitNo for the request. Sending posts remitNo with the text; on success it opens
 * RemitProblemStep3CompleteAty and closes this screen, the search screen and the record list.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.RemitProblemRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitProblemStep2FeedbackAty extends BaseScreenActivity {
  	/**
  	 * An instance field, not static; it is used as the context for progress, notices and the
  	 * request.
  	 */
  	private Activity activity;
  	
  	private RemitProblemRequest feedbackRequest;
  	
    private TextView remitIdView, nameView, statusView, dateView, amountView, exchangeView, textLimitView;
    
  	private EditText feedbackInput;
  	
  	private TextWatcher textWatcher;
  	
  	/**
  	 * feedbackText mirrors the input through the watcher; remitNo is set only when setListeners
  	 * parses remitData and stays null if that fails.
  	 */
  	private String feedbackText = "", remitData, remitNo;
  	private String accountName  = ""; // 存匯款部分
  	
/**
 * 送出匯款問題反應
 */
    private void submitFeedback(){

    	showProgress(activity);
		feedbackRequest = new RemitProblemRequest(activity);
		
		// 設定請求物件的值
		feedbackRequest.setReportId(""); // 編號
		feedbackRequest.setRemitNo(remitNo); // 匯款編號
		feedbackRequest.setReportContent(feedbackText);// 反應內容
		
		// validate gives 0 when the request is acceptable and otherwise a string resource ID,
		// which is shown as the notice; the progress shown above is dismissed first because no
		// request is sent.
		int validation = feedbackRequest.validate(); 
		if(validation!=0){
			dismissProgress();
			showNotice(activity, getResources().getString(validation));
			return;
		}
    	
		HttpApi.post(feedbackRequest.getUrl(), feedbackRequest.toPayload(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String json) {
				// 先關輪播
				dismissProgress();

				try {
					JSONObject object = new JSONObject(json);

					// 依據status判斷動作
					switch(object.getInt("status")){
					// 失敗
					case 0: 
						showAlert(activity, object.getString("alertTitle"), object.getString("alertMsg"));
			            break;
					// 成功
					case 1:

						// 用Intent物件當作切換Activity的橋樑，準備待會兒直接切換到對應的下個Activity
						Intent intent = new Intent();
						intent.setClass(activity, RemitProblemStep3CompleteAty.class);

						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin); // 切換含動畫
						
						// 把此頁及前面幾頁關掉
						finish();
						// After finishing itself, the search screen and the record list are closed
						// through their static references, so leaving the completion screen does
						// not return into this flow.
						RemitProblemAry.finishActivity();
						RemitProblemStep1SearchAty.finishActivity();
			            break;
					}
					
				} catch (Exception e) {
					Logger.logError(e.toString());
					// Error code 002 covers a reply that isn't JSON or a failure reply without its
					// alert fields.
					showDataErrorDialog(activity, "002", true);	
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgress();
				showNetworkError(activity,e);
			}
		});	

    }
    
/**
 * 取代BaseScreenAcitivity原有的方法，生命週期第2個
 */	
	@Override
	protected void bindViews(Bundle savedInstanceBundle) {
		// The watcher attached at the end of this method is created in resetState, so resetState
		// has to run first.
		feedbackInput  = (EditText) findViewById(R.id.edt_remit_problem_step2_input);
		
		remitIdView = (TextView) findViewById(R.id.tv_remit_problem_step2_remitid);
		nameView = (TextView) findViewById(R.id.tv_remit_problem_step2_name);
		statusView = (TextView) findViewById(R.id.tv_remit_problem_step2_status);
		dateView = (TextView) findViewById(R.id.tv_remit_problem_step2_date_order);
		amountView = (TextView) findViewById(R.id.tv_remit_problem_step2_amount);
		exchangeView = (TextView) findViewById(R.id.tv_remit_problem_step2_exchange);
		textLimitView = (TextView) findViewById(R.id.tv_remit_problem_step2_text_limit);

		// 監聽輸入後，來回顯示字數
		feedbackInput.addTextChangedListener(textWatcher);

		
	}
	
	
/**
 * 初始化前的重置，生命週期第1個
 */
	@Override
	protected void resetState() {
		activity = this;
		remitData = getIntent().getStringExtra("remitData");
		// When this extra is empty, the payee name from remitData is shown. If it is absent,
		// getStringExtra gives null, and the payee name from remitData is shown as well.
		accountName = getIntent().getStringExtra("accountName"); // 存匯款部分


		// 此為檢查當字數改變時的觸發事件
		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			// Reads the whole field rather than s, so feedbackText always equals the current text;
			// typing hello sets the counter to 5 / followed by the maxFeedbackText resource value.
			@Override
			public void afterTextChanged(Editable s) {
				// 把文字存下
				feedbackText = feedbackInput.getText().toString();
				// 把字數及上限更新
				textLimitView.setText(feedbackText.length() + " / " + getResources().getInteger(R.integer.maxFeedbackText));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
		    
		};
	}
	
/**
 * 顯示匯款資訊，生命週期第3個
 */
	@Override
	protected void setListeners() {

		try {
			// A remitData that is missing or lacks any of the keys read stops at that point and
			// shows data error code 001, leaving later views unfilled and remitNo possibly null.
			JSONObject remitInfo = new JSONObject(remitData);

			// 匯款資訊
			remitNo = remitInfo.getString("remitNo");
			remitIdView.setText(remitNo);// 匯款編號
			
			// 收款方（姓名）
			if(accountName == null || accountName.equals("")){
				nameView.setText(remitInfo.getString("payeeAccountName")); // 收款方
			}else{
				nameView.setText(accountName); // 存匯款部分
			}
			
			statusView.setText(CountryImageUtils.getTradingStatusText(activity, remitInfo.getString("tradingStatus"), false)); // 狀態
			
	    	dateView.setText(remitInfo.getString("orderTime"));
	    	// amount is read as an integer and labelled with the rate_tw_unit string, while
	    	// foreignAmount is read as a double and labelled with its own isoCode.
	    	amountView.setText(AppUtils.formatAmount(remitInfo.getInt("amount"),true) + " " + activity.getResources().getString(R.string.rate_tw_unit));
	    	exchangeView.setText(AppUtils.formatAmount(remitInfo.getDouble("foreignAmount"),true) + " " + remitInfo.getString("isoCode"));
	        // Starts the counter at 0 over the limit before any typing, since the watcher fires
	        // only on changes.
	        textLimitView.setText(feedbackText.length() + " / " + getResources().getInteger(R.integer.maxFeedbackText));

		} catch (Exception e) {
			Logger.logError(e.toString());
			showDataErrorDialog(activity, "001", true);
		}
	}
    
/**
 * 主要生命週期，初始化元件，並執行繪製
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_problem_step2); // 設定主活動畫面
		resetState(); // 重置初始化，生命週期第1個
		bindViews(savedInstanceState); // 綁定元件，生命週期第2個
		setListeners();
	}
/**
 * 回上一頁會觸發
 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
/**
 * 元件點選監聽處理
 */
	public void onClick(View v) {

		Intent intent = new Intent();
		int targetResource =  v.getId();
		
		switch(targetResource) {
		
		// 送出
		case R.id.btn_remit_problem_step2_send: 
			
			// 若沒填反應內容
			if(feedbackText.equals("")){
				// Empty text is stopped here before any request; other limits are left to validate
				// in submitFeedback.
				showNotice(activity, getResources().getString(R.string.remit_problem_step2_content_null));
				break;
			}
			
			// 送出反應
			submitFeedback();
			break;
			
		// 點X
		case R.id.iv_remit_problem_step2_back: 
		// The back icon and the cancel button share one path and just close the screen without
		// sending.
		case R.id.btn_remit_problem_step2_cancle: // 取消
			this.finish();
	        overridePendingTransition(0, R.anim.slide_out_right);
			break;
		}
	}
	
}
