/*
 * Wallet home screen: every onResume posts a token request, and a successful reply draws a QR code
 * from "qrCode", keeps the "frdList" JSON and updates the balance. The activity, balance and
 * amount view are static so the public updateAmount can refresh the shown balance without a
 * reference to this instance. The buttons forward friendList, userId and walletAmount to the
 * record, pay and receipt screens.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.TokenRequest2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.google.zxing.BarcodeFormat;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 會員專區-電子錢包
 */
public class MemberWalletAty extends BaseScreenActivity {

	/**
	 * Static and overwritten by resetState, so it points at the most recently created wallet
	 * screen.
	 */
	private static Activity activity;
	private static int walletAmount;

	private ImageView   qrImage;
	private static TextView amountText;
	/**
	 * Size passed to the barcode bitmap builder for the QR image.
	 */
	private int qrSize = 600;
	private String      friendList = "";
	private TokenRequest2 walletRequest;
	private String        userId     = "";


	/**
	 * Stores the value even when no view exists yet, so later intents still carry it; the text
	 * itself is set through runOnUiThread.
	 */
	public static void updateAmount( int newValue )
	{
		walletAmount = newValue;
		if( amountText != null && activity != null )
		{
			activity.runOnUiThread( new Runnable()
			{

				@Override
				public void run()
				{
					amountText.setText( AppUtils.formatNumber( walletAmount, 0 ) );
				}
			} );
		}
	}


	private void loadWallet()
	{
		showProgress( activity );
		walletRequest = new TokenRequest2( activity );
		HttpApi.post( walletRequest.getEndpoint(), walletRequest.toPayload(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess( String data )
			{
				dismissProgress();
				try
				{
					JSONObject json = new JSONObject( data );
					int     status = json.getInt( "status" );
					switch( status )
					{
						case 1:
							// A failure inside "data" reports "001", while a failure parsing the
							// outer reply reports "002".
							try
							{
								JSONObject obj = new JSONObject( json.getString( "data" ) );
								userId = obj.getString( "qrCode" );
								Bitmap qrBitmap = AppUtils.createBarcodeBitmap(
										userId, BarcodeFormat.QR_CODE,
										qrSize );
								// The QR image is set before frdList is read, so a missing frdList
								// still leaves the QR shown but skips the balance update.
								qrImage.setImageBitmap( qrBitmap );
								friendList = obj.getString( "frdList" );
								// A missing "eWalletDollar" shows a balance of 0.
								updateAmount( obj.optInt( "eWalletDollar", 0 ) );
							}
							catch( Exception e )
							{
								Logger.logError( e.toString() );
								showDataErrorDialog( activity, "001", true );
							}
							break;
						case 0:
							showNoticeWithOptions( activity, json.getString( "alertMsg" ), true, true );
							break;
					}
				}
				catch( Exception e )
				{
					Logger.logError( e.toString() );
					showDataErrorDialog( activity, "002", true );
				}
			}


			@Override
			public void onFailure( Call call, Exception e )
			{
				dismissProgress();
				showNetworkErrorDialog( activity, true, e );
			}
		} );
	}


	protected void resetState()
	{
		activity = this;
	}


	protected void initViews( Bundle savedInstanceState )
	{
		qrImage = (ImageView)this.findViewById(R.id.iv_member_wallet_qrcode) ;
		amountText = (TextView)this.findViewById(R.id.tv_member_wallet_amount );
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
			case R.id.iv_member_wallet_back:
				this.onBackPressed();
				break;
			case R.id.iv_member_wallet_record:
				intent.setClass( activity, MemberWalletPayRecordAty.class );
				startActivity( intent );
				overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
				break;
			// The pay screen receives the friend list and the last loaded balance.
			case R.id.btn_member_wallet_pay:
				intent.setClass( activity, MemberWalletPayTypeAty.class );
				intent.putExtra("FriendList",friendList);
				intent.putExtra("valueWalletAmount",walletAmount);
				startActivity( intent );
				overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
				break;
			case R.id.btn_member_wallet_receipt:
				intent.setClass( activity, MemberWalletReceiptAty.class );
				intent.putExtra("userID",userId);
				intent.putExtra("FriendList",friendList);
				intent.putExtra("valueWalletAmount",walletAmount);
				startActivity( intent );
				overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
				break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_member_wallet );
		resetState();
		initViews( savedInstanceState );
		initData();
	}


	@Override
	public void onResume()
	{
		super.onResume();

		// Reloading on every resume refreshes the balance after returning from the pay or receipt
		// screens.
		loadWallet();
	}
}
