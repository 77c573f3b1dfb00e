/*
 * Shows a static help screen about receipt uploads. Its setup methods do nothing, and leaving by
 * back or by the close icon finishes with the slide-out-bottom animation that matches how the data
 * screen opens it.
 */
package com.quadanix.eui.activity;

import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberSimReceiptHelpAty extends BaseScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home_simcard_receipt_help);
		resetState();
		bindViews(savedInstanceState);
		initView();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}


	protected void resetState() {

	}

	protected void bindViews(Bundle savedInstanceState) {

	}

	protected void initView() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_sim_receipt_help_close:
			finish();
			overridePendingTransition(0, R.anim.slide_out_bottom);
			break;
		}
	}
}
