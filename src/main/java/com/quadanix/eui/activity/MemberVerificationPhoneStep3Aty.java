/*
 * Completion screen for phone verification, reusing a shared completion layout. It fills in the
 * title, thank-you text and button label and hides the home link. System back is swallowed, so the
 * OK button is the only way out.
 */
package com.quadanix.eui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

/**
 * 會員專區-簡訊認證
 */
public class MemberVerificationPhoneStep3Aty extends BaseScreenActivity {

	private TextView titleText;
	private TextView contentText;
	private TextView homeText;
	private Button okButton;


	protected void initViews( Bundle savedInstanceState )
	{
		titleText = (TextView)this.findViewById( R.id.tv_regist_facebook_data_complete_title );
		contentText = (TextView)this.findViewById( R.id.tv_regist_facebook_data_complete_content );
		homeText = (TextView)this.findViewById( R.id.tv_regist_fb_home );
		okButton = (Button)this.findViewById( R.id.btn_regist_fb_ok );
	}


	protected void resetState()
	{
	}


	/**
	 * Depends on initViews having already found the views, as onCreate orders.
	 */
	protected void initData()
	{
		titleText.setText(getResources().getString( R.string.member_data_verification_phone_complete ));
		contentText.setText( getString( R.string.regist_step4_thank ) );
		okButton.setText( getResources().getString( R.string.simcard_payment_leave_isee ) );
		homeText.setVisibility( View.GONE );
	}


	/**
	 * Left empty so the system back key cannot leave this screen.
	 */
	@Override
	public void onBackPressed()
	{
	}


	public void onClick( View v )
	{
		Intent intent = new Intent();
		switch( v.getId() )
		{
			case R.id.btn_regist_fb_ok:
				this.finish();
				// Slides out downward, matching the slide_in_bottom that step 2 uses to open this
				// screen.
				overridePendingTransition( 0,R.anim.slide_out_bottom );
				break;
		}
	}


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_regist_facebook_data_complete );
		resetState();
		initViews( savedInstanceState );
		initData();
	}
}
