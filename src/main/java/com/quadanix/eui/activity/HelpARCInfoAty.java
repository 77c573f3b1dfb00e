/*
 * Shows the ARC verification help text and scrolls to the front-side or back-side section, chosen
 * by the ShowFront extra, which defaults to true. The close icon and the back button both exit
 * with a slide-down animation.
 */
package com.quadanix.eui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class HelpARCInfoAty extends BaseScreenActivity {

	private ScrollView scrollView;
	private TextView frontText, backText;
	private boolean showFront = true;

	protected void initView(Bundle savedInstanceState) {
		scrollView = (ScrollView) findViewById(R.id.sv_arc_help);
		frontText = (TextView) findViewById(R.id.tv_arc_help_front);
		backText = (TextView) findViewById(R.id.tv_arc_help_back);
	}

	protected void resetState() {
		Bundle extras = getIntent().getExtras();
		// ShowFront set to false selects the back section; a missing key keeps the front.
		showFront = extras.getBoolean("ShowFront", true);
	}

	protected void scrollToTarget() {
		// Posted so that getTop is read after the layout pass; if it ran directly in onCreate,
		// both tops would still be 0 and no scroll would happen.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, showFront ? frontText.getTop() : backText.getTop());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_arc_verification_help);

		resetState();
		initView(savedInstanceState);
		scrollToTarget();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Set the animation of screen close
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	public void onClick(View v) {
		Intent i = new Intent();

		int vId = v.getId();
		if (vId == R.id.iv_arc_help_close) {
			finish();
			// Set the animation of screen close
			overridePendingTransition(0, R.anim.slide_out_bottom);
			return;
		}
	}

}
