/*
 * Lets the user pick a payee and a date range, then looks up that payee's remittance records. Each
 * time the screen resumes it posts a payee query, keeps the raw payee JSON in payeeData and a
 * parsed list in payees, and then either shows a no-payee dialog or labels the selected payee.
 * Tapping the payee row opens RemitPayeeListAty for a result with request code 221, and the index
 * it returns picks an entry in payees. The search button posts the account ID and both dates, and
 * if records exist it hands the response data to RemitProblemStep1SearchAty. The instance sits in
 * a static field so later screens can close it through finishActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.dialog.RemitDialog;
import com.quadanix.eui.request.AccountStatementRequest;
import com.quadanix.eui.request.ProfileRequest4;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitProblemAry extends BaseScreenActivity {
  	/**
  	 * Set in resetState to the newest instance; finishActivity, the dialogs and the alerts all use
  	 * it as their context.
  	 */
  	private static Activity activity;
  	private ProfileRequest4 payeeQueryRequest;
  	private AccountStatementRequest recordSearchRequest;
    private RemitDialog alertDialog10;
    private BirthdayPickerDialog beginDatePicker, endDatePicker;

	private TextView payeeNameView;
	
	private EditText beginDateInput, endDateInput;
	
	private String beginDate, endDate;
	
  	/**
  	 * Filled by showSelectedPayee from the chosen payee's JSON; payeeAccountId feeds the record
  	 * search, and payeeData is the raw list string forwarded to the payee list screen.
  	 */
  	private String payeeName = "", payeeAccountId = "", payeeData = "";
   	private ArrayList<String> payees; // 受款人清單

    /**
     * The search button refuses to search while this is still -1, so a result with request code
     * 221 must arrive first.
     */
    private int selectedPayeeIndex = -1;// 被選取的受款人索引（預設代表沒有）
    
/**
 * 關閉此Activity的公開方法
 * 以靜態保留的變數，來讓後續的Activity可以自己結束此Activity
 */
    public static void finishActivity(){
    	// Only the instance last stored by resetState is finished; the feedback screen calls this
    	// after a report is accepted.
    	if(activity!=null){ activity.finish(); }
    }
    
/**
 * 查詢受款人
 */
    private void queryPayees(){
		// Posted again on every onResume, so the list is refreshed after returning from the payee
		// list screen as well as on first display.
		showProgress(activity);

		payeeQueryRequest = new ProfileRequest4(activity);

		HttpApi.post(payeeQueryRequest.getPath(), payeeQueryRequest.toBody(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String entity) {
				try{
					dismissProgress();
					JSONObject json = new JSONObject(entity);

					// Only status 0 and 1 are handled; any other value falls through the switch
					// with the progress already dismissed and nothing shown.
					switch(json.getInt("status")){
						// 失敗
						case 0:
						showAlertWithOptions(activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
			            break;
			            // 成功
			            case 1:
            			// The raw string is kept so it can be forwarded unchanged to the payee
            			// list screen; a missing data key gives an empty string.
            			payeeData = json.optString("data","");
            			payees = AppUtils.jsonToStringList(payeeData); // 把受款人資料轉成清單
						// With at least one payee, the label is refreshed from the stored index;
						// while that index is still -1 the lookup throws inside showSelectedPayee
						// and is only logged, so the label stays as it was.
						if(payees.size()==0){ // 若沒有受款人
			 				// 提示沒受款人
	                        alertDialog10 = new RemitDialog(activity);
	                        alertDialog10.setReason("NO_PAYEE") // 原因：沒有受款人
	                        .setTitleText(getResources().getString(R.string.alert_remit_payee)) // 標題
	                        .setContentText(getResources().getString(R.string.alert_remit_payee_notice)) // 內容
	                        .setOkText(getResources().getString(R.string.alert_remit_payee_added)) // 接受文字
	                        .setCancelText(getResources().getString(R.string.alert_remit_return)) // 取消文字
	                        .setFrom("RemitPayee") // 來源
	                        .setImageResId(R.drawable.icon_user) // 圖案
	                        .setDismissible(false) // 不能點旁邊取消 
	                        .show(); // 顯示
		            	}else{ // 若有受款人
		            		// 顯示所選取的受款人
		            		showSelectedPayee();
						}

			            break;
					}
				} catch (Exception e) {
					// A body that isn't JSON, or a failure reply without alertTitle or alertMsg,
					// ends here with data error code 002.
					Logger.logError(e.toString());
					showDataErrorDialog(activity, "002", true);	
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgress();
				showNetworkErrorDialog(activity,true,e);
			}
		});	
    }
    
/**
 * 查詢交易紀錄
 */
    private void searchRecord(){
    	
    	showProgress(activity);
		recordSearchRequest = new AccountStatementRequest(activity);
		// The request carries the payee chosen earlier plus the two yyyy/MM/dd strings held in
		// beginDate and endDate.
		recordSearchRequest.setAccountID(payeeAccountId);
		recordSearchRequest.setStartDate(beginDate);
		recordSearchRequest.setEndDate(endDate);
		
    	HttpApi.post(recordSearchRequest.getUrl(), recordSearchRequest.toRequestString(), new ApiCallback.StringCallback() {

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

						// 沒紀錄
						if(object.getInt("record")==0){
							showAlert(activity, getResources().getString(R.string.remit_record_single), getResources().getString(R.string.remit_record_no_data));
							// This break leaves the whole switch, not just the if, so no next
							// screen opens when the record count is zero.
							break;
						}

						Intent intent = new Intent();
						// The data field is passed on as a raw string, and the next screen parses
						// it into its list.
						intent.putExtra("recordData", object.getString("data"));
						intent.setClass(activity, RemitProblemStep1SearchAty.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
			            break;
					}
					
				} catch (Exception e) {
					Logger.logError(e.toString());
					// JSON problems in the search reply are reported with data error code 004,
					// unlike the 002 used for the payee query.
					showDataError(activity, "004");	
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
		beginDateInput = (EditText) findViewById(R.id.edt_remit_problem_begin);
		endDateInput = (EditText) findViewById(R.id.edt_remit_problem_end);
		payeeNameView = (TextView) findViewById(R.id.tv_remit_problem_payee);
	}
	
	
/**
 * 初始化前的重置，生命週期第1個
 */
	@Override
	protected void resetState() {
		// Runs first in onCreate, so the static reference and both default dates exist before
		// bindViews and setListeners use them.
		activity = RemitProblemAry.this;
		
		// 取得今天
		Date todayDate =  new Date();
		// Both dates start as today, for example 2017/03/05, and setListeners then writes them
		// into the two inputs.
		beginDate = new SimpleDateFormat("yyyy/MM/dd").format(todayDate);
		endDate = new SimpleDateFormat("yyyy/MM/dd").format(todayDate);
		
	}
	
/**
 * 綁定點選監聽器，生命週期第3個
 */	
	@Override
	protected void setListeners() {
		
		// 把日期顯示出來
		beginDateInput.setText(beginDate);
		endDateInput.setText(endDate);
		
		// 起始日
		beginDateInput.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				beginDatePicker = new BirthdayPickerDialog(activity);
				
				// 若欄位有資料，則修正為選單內容
				if(!beginDateInput.getText().toString().equals("")){
					// The field holds a yyyy/MM/dd string, so splitting on slashes gives year,
					// month and day; for example 2017/03/05 becomes {2017, 3, 5} for the picker.
					String cacheBeginDate = beginDateInput.getText().toString();
					String[] beginDateArray = cacheBeginDate.split("/");
					int[] beginArray = {Integer.parseInt(beginDateArray[0]), // 年度
									Integer.parseInt(beginDateArray[1]), // 月份
									Integer.parseInt(beginDateArray[2])}; // 日
					beginDatePicker.setDate(beginArray); // 設定起始日日期
				}
				
				beginDatePicker.setTitleText(getResources().getString(R.string.remit_record_common_dialog_begin)) // 起始日
				.setDismissible(true) // 可以點旁邊取消
				.setFinishListener(new OnClickListener() { // 完成後，按鈕監聽器
					@Override
					public void onClick(View v) {
						
						// The picker's parts are zero-padded to two digits, so year 2018, month 3
						// and day 12 give 2018/03/12, the same shape the split above expects.
						int[] selectedDateArray = beginDatePicker.getDate(); // 抓選單的日期
						
						int selectedYear = selectedDateArray[0]; // 年度
						int selectedMonth = selectedDateArray[1]; // 月份
						int selectedDate = selectedDateArray[2]; // 日

						// 以固定格式拼湊日期，例如2017/01/01
						String fullSelectedDate =  String.valueOf(selectedYear) + "/" + // 年度
								(selectedMonth>9 ? String.valueOf(selectedMonth): "0"+String.valueOf(selectedMonth)) + "/" + // 月份
								(selectedDate>9 ? String.valueOf(selectedDate): "0"+String.valueOf(selectedDate)) ; // 日期

						// 填入起始日日期
						beginDateInput.setText(fullSelectedDate);
						
						// 存入起始日日期
						beginDate = fullSelectedDate;
		 				
						// 結束選擇，關閉dialog
						beginDatePicker.dismiss();
					}
				}).show(); // 顯示起始日dialog
			}
		});
		
		// 結束日
		endDateInput.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				endDatePicker = new BirthdayPickerDialog(activity);

				// 若欄位有資料，則設定為選單內容
				if(!endDateInput.getText().toString().equals("")){
					String cacheEndDate = endDateInput.getText().toString();
					// Parsed the same way as the begin date, so both fields rely on the yyyy/MM/dd
					// form written by the pickers and resetState.
					String[] endDateArray = cacheEndDate.split("/");
					int[] endArray = {Integer.parseInt(endDateArray[0]), // 年度
									Integer.parseInt(endDateArray[1]), // 月份
									Integer.parseInt(endDateArray[2])}; // 日
					endDatePicker.setDate(endArray); // 設定結束日日期
				}
				
				endDatePicker.setTitleText(getResources().getString(R.string.remit_record_common_dialog_end)) // 結束日
				.setDismissible(true) // 可以點旁邊取消
				.setFinishListener(new OnClickListener() { // 完成後，按鈕監聽器
					@Override
					public void onClick(View v) {
						
						// Builds the same padded yyyy/MM/dd string as the begin picker and stores
						// it in endDate for searchRecord.
						int[] selectedDateArray = endDatePicker.getDate(); // 抓選單的日期
						
						int selectedYear = selectedDateArray[0]; // 年度
						int selectedMonth = selectedDateArray[1]; // 月份
						int selectedDate = selectedDateArray[2]; // 日

						// 以固定格式拼湊日期，例如2017/01/01
						String fullSelectedDate =  String.valueOf(selectedYear) + "/" + // 年度
								(selectedMonth>9 ? String.valueOf(selectedMonth): "0"+String.valueOf(selectedMonth)) + "/" + // 月份
								(selectedDate>9 ? String.valueOf(selectedDate): "0"+String.valueOf(selectedDate)) ; // 日期

						// 填入結束日日期
						endDateInput.setText(fullSelectedDate);
						
						// 存入結束日日期
						endDate = fullSelectedDate;
		 				
						// 結束選擇，關閉dialog
						endDatePicker.dismiss();
					}
				}).show(); // 顯示結束日dialog
			}
		});

	
    }
    
/**
 * 從下一個Activity返回時
 */
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled or failed returns leave the current selection untouched.
        if (resultCode != RESULT_OK)
            return; // 返回時不正常

        if (requestCode == 221){ // 選擇受款人的請求碼
        	// Request code 221 matches the one used when opening RemitPayeeListAty; a missing
        	// payeeCount extra falls back to index 0. Android delivers this before onResume, so
        	// the queryPayees call that follows shows the same selection again after refreshing
        	// the list.
        	selectedPayeeIndex = intent.getExtras().getInt("payeeCount",0);
        	
        	// 顯示所選受款人
        	showSelectedPayee();
        	
        }
    }    
/**
 * 主要生命週期，初始化元件，並執行繪製
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_problem); // 設定主活動畫面
		// The order matters: resetState sets the dates and the static reference, bindViews finds
		// the inputs, and setListeners needs both to fill and hook them.
		resetState(); // 重置初始化，生命週期第1個
		bindViews(savedInstanceState); // 綁定元件，生命週期第2個
		setListeners(); // 設定元件監聽，生命週期第3個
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
 * 畫面繪製完後要完成的其它動作
 */	
	@Override
	public void onResume(){
    	super.onResume();
    	queryPayees(); // 查詢受款人
    }
/**
 * 元件點選監聽處理
 */
	public void onClick(View v) {

		Intent intent = new Intent();
		// Only the three view IDs below are handled; a click from any other view does nothing.
		int targetResource =  v.getId();
		
		switch(targetResource) {
		// 點X回上一頁
		case R.id.iv_remit_problem_back: 
			this.finish();
	        overridePendingTransition(0, R.anim.slide_out_right);
			break;
		// 點擊查詢
		case R.id.btn_remit_problem_search: 
			
			// 若沒受款人被選取，提示使用者選受款人
			if(selectedPayeeIndex==-1){
				// A search needs a payee account ID, which exists only once a payee has been
				// chosen.
				showNotice(activity, this.getResources().getString(R.string.remit_money_payee_hint));
				break;
			}
			
			// 開始查詢
			searchRecord();
			
			break;
		// 切換到受款人
	    case R.id.ll_remit_problem_payee: 
			// 帶入受款人資料
			intent.putExtra("payeeData", payeeData);
			// The payee list receives the raw JSON from the last query and returns the chosen
			// index under payeeCount with request code 221.
			intent.setClass(activity, RemitPayeeListAty.class);
	        startActivityForResult(intent, 221);
			overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
	        break;
		}
	}
    
	/**
	 * 顯示所選的受款人
	 */
	private void showSelectedPayee(){
		try {
			// payees holds one JSON string per payee; nickName is shown and accountID is kept for
			// searchRecord. A missing key, a bad index or a null list is caught and logged,
			// leaving the previous name and ID in place.
			JSONObject payee = new JSONObject(payees.get(selectedPayeeIndex));
			payeeName = payee.getString("nickName");
			payeeAccountId = payee.getString("accountID");
			payeeNameView.setText(payeeName);
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
	}
}
