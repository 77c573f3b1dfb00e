/*
 * Shows a static completion page after a problem report is accepted, with no state or data of its
 * own.
 */
package com.quadanix.eui.activity;

import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class RemitProblemStep3CompleteAty extends BaseScreenActivity {

/**
 * 取代BaseScreenAcitivity原有的方法，生命週期第2個
 */	
	@Override
	protected void bindViews(Bundle savedInstanceBundle) {
		
	}
	
	
/**
 * 初始化前的重置，生命週期第1個
 */
	@Override
	protected void resetState() {
		
	}

	/**
	 * 生命週期第3個
	 */
	@Override
	protected void setListeners() {
		
	}

/**
 * 主要生命週期，初始化元件，並執行繪製
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remit_problem_step3); // 設定主活動畫面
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
		// Slides out downward, matching the slide_in_bottom animation the feedback screen uses
		// when opening it.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
/**
 * 元件點選監聽處理
 */
	public void onClick(View v) {

		int targetResource =  v.getId();
		
		switch(targetResource) {
		// 點X或確定後關閉此頁
		case R.id.iv_remit_problem_step3_close: 
		case R.id.btn_remit_problem_step3_ok: 
			// The close icon and the OK button both finish this screen with the same downward
			// animation as the back key.
			this.finish();
	        overridePendingTransition(0, R.anim.slide_out_bottom);
			break;
		}
	}
	
}
