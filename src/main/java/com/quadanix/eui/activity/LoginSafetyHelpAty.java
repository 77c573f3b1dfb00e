/*
 * Shows a static help page that slides in from the bottom. Both the back key and the close icon
 * leave with slide_out_bottom.
 */
package com.quadanix.eui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class LoginSafetyHelpAty extends BaseScreenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_safety_code_help);

		resetState();
	}
	
	protected void resetState() {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit animation is overridden after the back handling so the page slides down instead
		// of using the default transition.
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}
	
	public void onClick(View view){
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.iv_login_safety_code_help_close:
			finish();
			overridePendingTransition(0, R.anim.slide_out_bottom);
			break;
		}
	}

}
