/*
 * Handles a deep-link launch and then routes the user onward. Unless the activity came from the
 * recents list, a VIEW intent with host "binding_message" posts a MESSENGER chat binding built
 * from its chatID query parameter. That post happens only when the login_status preference is set.
 * Whatever the link, the activity then either resumes a just-finished registration or opens the
 * splash screen, finishing itself in both cases, so its own layout shows only briefly. The binding
 * request runs asynchronously and its reply is ignored.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.request.ChatRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.ui.arcscan.ArcScanNewActivity;

import okhttp3.Call;

public class ChatbotBindingAty extends BaseScreenActivity {

	private Activity activity;
	private String defaultChatId = "";
	private String defaultType;

	private ChatRequest binding;

	/**
	 * Skips the request entirely for logged-out users; otherwise the request object is kept in
	 * binding and posted as JSON to its own URL.
	 */
	private void bindAccount(String type, String chatId) {
		if (!AppUtils.getBooleanPreference(activity, "login_status")) {
			return;
		}

		binding = new ChatRequest(activity);
		binding.setChatType(type);
		binding.setChatId(chatId);
		HttpApi.post(binding.getUrl(), binding.toJsonString(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String response) {
				return;
			}

			@Override
			public void onFailure(Call call, Exception ex) {
			}
		});
	}

	private void openSplash(String id, String type) {
		Intent i = new Intent();
		i.setClass(activity, SpalshAty.class);
		startActivity(i);
		finish();
	}

	private void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			View decorView = getWindow().getDecorView();
			int uiOptions = 8;
			decorView.setSystemUiVisibility(uiOptions);
		}
	}

	protected void initView(Bundle savedInstanceState) {
		Logger.logDebug("ChatbotBindingAty");

		// A relaunch from history carries the original intent again, so skipping it here stops the
		// same binding from being posted twice.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
			// Activity was launched from history
			Logger.logDebug("******** " +
					"BaseActivity onStart if launch from history ... " + Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

		} else {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();

				if (Intent.ACTION_VIEW.equals(action)) {
					Uri intentData = intent.getData();
					Logger.logDebug("intentData.getHost():" + intentData.getHost());

					new Intent();
					// Only binding_message is handled; any other host is logged and falls through
					// to the routing below.
					switch (intentData.getHost()) {
						case "binding_message":
							bindAccount("MESSENGER", intentData.getQueryParameter("chatID"));
							break;
						default:
							Logger.logDebug("Default");
							break;
					}
				}
			}
		}

		// Both preferences must be true; the three registration screens are closed before the
		// activity moves on to verification.
		if (AppUtils.getBooleanPreference(activity, "isLastActionRegist")
				&& AppUtils.getBooleanPreference(activity, "login_status")) {
			ArcScanNewActivity.ActivityHolder.INSTANCE.finishActivity();
			RegistStep3DataAty.finishCurrent();
			RegistFbStep2CodeAty.finishActivity();

			// API 21 and lower go to RemitARCVerificationAty; newer versions open the front-photo
			// step with PHOTO_TYPE_FRONT.
			if (Build.VERSION.SDK_INT <= 21) {
				Intent i = new Intent();
				i.setClass(activity, RemitARCVerificationAty.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
			} else {
				Intent i = new Intent();
				i.setClass(activity, RegistPhotoProcessFrontAty.class);
				i.putExtra("PHOTO_TYPE", "PHOTO_TYPE_FRONT");
				startActivity(i);
			}

			finish();
		} else {
			openSplash(defaultChatId, defaultType);
		}
	}

	/**
	 * Must run first, because bindAccount and the routing use activity as their Context.
	 */
	protected void resetState() {
		activity = this;
	}

	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		resetState();
		initView(savedInstanceState);
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();

		hideSystemUi();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hideSystemUi();
	}

}
