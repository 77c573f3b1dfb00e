/*
 * Shows the remittance records handed over by RemitProblemAry as a list. resetState reads the raw
 * recordData string from the intent, and setListeners parses it into one string per record and
 * binds it to a RemitProblemAdapter. When the parsed list is empty it shows a no-data alert
 * instead. Like the search screen, it stores itself in a static field so the feedback screen can
 * close it with finishActivity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RemitProblemAdapter;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

public class RemitProblemStep1SearchAty extends BaseScreenActivity {
  	/**
  	 * Overwritten by each new instance in resetState; finishActivity acts on the latest one.
  	 */
  	private static Activity activity;
  	
  	private ArrayList<String> records;
  	
  	private ListView recordListView;
  	private RemitProblemAdapter adapter;
  	private String recordData;
  	
 /**
  * 關閉此Activity的公開方法
  * 以靜態保留的變數，來讓後續的Activity可以自己結束此Activity
  */
     public static void finishActivity(){
     	if(activity!=null){ activity.finish(); }
     }
    
/**
 * 取代BaseScreenAcitivity原有的方法，生命週期第2個
 */	
	@Override
	protected void bindViews(Bundle savedInstanceBundle) {
		recordListView = (ListView) findViewById(R.id.lv_remit_problem_step1);
	}
	
	
/**
 * 初始化前的重置，生命週期第1個
 */
	@Override
	protected void resetState() {
		activity = this;
		recordData = getIntent().getStringExtra("recordData");
		
	}
	
/**
 * 把紀錄處理成清單，生命週期第3個
 */	
	@Override
	protected void setListeners() {
		
		// Parse or adapter errors are only logged, leaving the list without an adapter.
		try {
			// 把紀錄是json字串轉換成陣列
			records = AppUtils.jsonToStringList(recordData);


			// 若陣列是空的
			if(records.size()==0){
				// The search screen already skips opening this page when its record count is zero,
				// so this covers a data field that parses to an empty list.
				showAlertWithOptions(activity, getResources().getString(R.string.remit_record_single), getResources().getString(R.string.remit_record_no_data), true, true);
				return;
			}

			adapter = new RemitProblemAdapter(activity, R.layout.item_remit_problem, records);
			recordListView.setAdapter(adapter);
			
		} catch (Exception e) {
			Logger.logError(e.toString());
		}
		
	}
    
/**
 * 主要生命週期，初始化元件，並執行繪製
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_problem_step1); // 設定主活動畫面
		resetState(); // 重置初始化，生命週期第1個
		bindViews(savedInstanceState); // 綁定元件，生命週期第2個
		setListeners();// 載入並把紀錄抓出來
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
		// 點X回上一頁
		case R.id.iv_remit_problem_step1_back: 
			this.finish();
	        overridePendingTransition(0, R.anim.slide_out_right);
			break;
		}
	}
	
}
