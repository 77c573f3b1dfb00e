/*
 * Second step of phone verification: the user types the SMS code, and it is posted together with
 * the code ID received from the first step. On success, the verified flag, phone and country code
 * are saved, step 3 opens, and both this screen and step 1 close. Two flags shared across
 * callbacks gate the buttons: codeValid is set by the text watcher and gates sending, while
 * canResend is cleared by the countdown and gates resending. A successful resend replaces codeId,
 * so the next submit uses the new ID. onCreate must run resetState before initViews so the extras
 * are loaded before any input arrives.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.PhoneRequest;
import com.quadanix.eui.request.VerifyCodeRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 會員專區-簡訊認證
 */
public class MemberVerificationPhoneStep2Aty extends BaseScreenActivity {

	private Activity activity;

	private TextView timeText;
	private EditText codeEdit;
	private TextView codeText;
	private ImageView lineImage;
	private Button sendButton;
	private Button resendButton;
	/**
	 * Request body passed in by the previous step; resendCode posts it unchanged.
	 */
	private String verData;
	private VerifyCodeRequest sendRequest;
	private PhoneRequest     resendRequest;
	/**
	 * True whenever the code field is non-empty; no length or digit check is made.
	 */
	private boolean          codeValid = false;
	/**
	 * Starts true, so the first resend is allowed before any countdown has run.
	 */
	private boolean          canResend = true;
	private String           code;
	/**
	 * Starts as the "codeID" extra and is overwritten by every successful resend.
	 */
	private String           codeId;
	private String           phone;
	private String           countryCode;

	/**
	 * Does nothing while a countdown is running, so repeated calls cannot stack timers; otherwise
	 * it starts one lasting AppConstants.countdownTime milliseconds with one-second ticks.
	 */
	private void startCountdown()
	{
		if( canResend )
		{
			CountDownTimer timer = new CountDownTimer( AppConstants.countdownTime.intValue(), 1000 )
			{

				@Override
				public void onTick( long l )
				{
					String msg = MemberVerificationPhoneStep2Aty.this.getString( R.string.regist_step6_otp_reciprocal );
					// l is the remaining milliseconds and integer division drops the fraction,
					// e.g. 59500 / 1000 gives "59".
					msg = String.format( msg, String.valueOf( l / 1000 ) );
					timeText.setText( msg );
				}


				@Override
				public void onFinish()
				{
					// Only the timer's finish re-enables resending; nothing else sets canResend
					// back to true.
					canResend = true;
					resendButton.setBackgroundResource( R.drawable.background_btn_yellow_8 );
					timeText.setVisibility( View.INVISIBLE );
				}
			};
			timer.start();
			canResend = false;
			resendButton.setBackgroundResource( R.drawable.bg_btn_gary_8 );
			timeText.setVisibility( View.VISIBLE );
		}
	}


	/**
	 * Returns without feedback when the field is empty.
	 */
	private void sendVerification()
	{
		if( !codeValid )
		{
			return;
		}
		showProgress( activity );
		sendRequest = new VerifyCodeRequest( activity );
		sendRequest.setCodeID( codeId );
		sendRequest.setSmsCode( code );
		//送出電話認證號碼
		HttpApi.post( sendRequest.getEndpoint(), sendRequest.toJsonString(), new ApiCallback.StringCallback()
		{

			@Override
			public void onSuccess( String data )
			{
				dismissProgress();
				try
				{
					JSONObject json = new JSONObject( data );
					int status = json.getInt( "status" );
					// Statuses other than 1 and 0 fall through with no message, leaving the user
					// on this screen.
					switch( status )
					{
						case 1:
							AppUtils.savePreference( activity, "VerificationPhone", "1" );
							AppUtils.savePreference( activity, "UserPhone", phone );
							// Phone and country code come from the intent extras, not from the
							// server reply.
							AppUtils.savePreference( activity, "UserCounrtyCode", countryCode );

							Intent intent = new Intent();
							intent.setClass( activity, MemberVerificationPhoneStep3Aty.class );
							startActivity( intent );
							overridePendingTransition( R.anim.slide_in_bottom, R.anim.no_amin );
							finish();
							// Step 1 is closed through its static hook, so backing out of step 3
							// does not return to the phone-entry screen.
							MemberVerificationPhoneStep1Aty.finishActivity();
							break;
						case 0:
							showAlert( activity,
									json.getString( "alertTitle" ),
									json.getString( "alertMsg" ) );
							break;
					}
				}
				catch( Exception e )
				{
					Logger.logError( e.toString() );
					showDataError( activity, "002" );
				}
			}


			@Override
			public void onFailure( Call call, Exception e )
			{
				dismissProgress();
				showNetworkError( activity, e );
			}
		} );
	}


	/**
	 * Ignored while the countdown runs; PhoneRequest only supplies the endpoint, because the body
	 * is verData.
	 */
	private void resendCode()
	{
		if( !canResend )
		{
			return;
		}
		showProgress( activity );
		resendRequest = new PhoneRequest( activity );
		HttpApi.post( resendRequest.getEndpoint(), verData, new ApiCallback.StringCallback()
		{

			@Override
			public void onSuccess( String data )
			{
				dismissProgress();
				try
				{
					JSONObject json = new JSONObject( data );
					int status = json.getInt( "status" );
					switch( status )
					{
						case 1:
							JSONObject dataJson = new JSONObject( json.getString( "data" ) );
							// The new ID replaces the old one, so a code from an earlier SMS is
							// sent with the wrong ID.
							codeId = dataJson.getString( "codeID" );

							// The countdown starts only after a successful resend; a failed
							// request leaves resending available.
							startCountdown();
							break;
						case 0:
							showAlert( activity,
									json.getString( "alertTitle" ),
									json.getString( "alertMsg" ) );
							break;
					}
				}
				catch( Exception e )
				{
					Logger.logError( e.toString() );
					showDataError( activity, "004" );
				}
			}


			@Override
			public void onFailure( Call call, Exception e )
			{
				dismissProgress();
				showNetworkError( activity, e );
			}
		} );
	}


	/**
	 * Saves this instance as the context used by the network callbacks; missing extras leave the
	 * matching fields null.
	 */
	protected void resetState()
	{
		activity = this;


		codeId = getIntent().getStringExtra( "codeID" );
		verData = getIntent().getStringExtra( "verData" );
		phone = getIntent().getStringExtra( "phone" );
		countryCode = getIntent().getStringExtra( "countryCode" );

	}


	protected void initViews( Bundle savedInstanceState )
	{
		codeEdit = (EditText)this.findViewById( R.id.edt_regist_step2_code );
		sendButton = (Button)this.findViewById( R.id.btn_regist_step2_send );
		resendButton = (Button)this.findViewById( R.id.btn_regist_step2_resend );
		timeText = (TextView)this.findViewById( R.id.tv_regist_step2_time );
		codeText = (TextView)this.findViewById( R.id.tv_regist_step2_code );
		lineImage = (ImageView)this.findViewById( R.id.iv_regist_step2_line );

		codeEdit.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
			}


			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}


			@Override
			public void afterTextChanged( Editable s )
			{
				code = codeEdit.getText().toString();
				// An empty field resets the normal text size, the grey underline and the grey
				// button, and disables sending; any text switches to the larger code style with
				// red accents.
				if( code.length() == 0 )
				{
					codeEdit.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimensionPixelSize( R.dimen.text_size_normal ) );
					lineImage.setBackgroundResource( R.color.background_under_line_gray );
					codeText.setVisibility( View.INVISIBLE );
					codeValid = false;
					sendButton.setBackgroundResource( R.drawable.bg_btn_gary_8 );
				}
				else
				{
					codeEdit.setTextSize( TypedValue.COMPLEX_UNIT_PX, getResources()
							.getDimensionPixelSize( R.dimen.text_code ) );
					lineImage.setBackgroundResource( R.color.red );
					codeText.setVisibility( View.VISIBLE );
					codeValid = true;
					sendButton.setBackgroundResource( R.drawable.bg_btn_red_8 );
				}
			}
		} );
	}


	protected void initData()
	{
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition( 0, R.anim.slide_out_right );
	}


	public void onClick( View v )
	{
		Intent intent = new Intent();
		switch( v.getId() )
		{
			case R.id.iv_regist_step2_back:     //回上頁
				this.finish();
				overridePendingTransition( 0, R.anim.slide_out_right );
				break;
			case R.id.btn_regist_step2_send:    //送出
				sendVerification();
				break;
			case R.id.btn_regist_step2_resend: //重送
				resendCode();
				break;
		}
	}


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_regist_step2_verification_code );
		resetState();
		initViews( savedInstanceState );
		initData();
	}
}
