/*
 * Lets the user set a password with a confirmation field. One TextWatcher is attached to both
 * fields. On each edit it shows a strength indicator for the first field, stores SHA-1 hex digests
 * of both fields in a shared SetPasswordRequest, and turns the submit button red only when
 * validatePassword returns 0. Submitting rebuilds the digests, validates again and posts the
 * request as JSON. The server's status picks between a message notice and a completion notice. The
 * request object is created lazily by ensureRequest and reused by the watcher and the submit path.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.SetPasswordRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.PasswordStrength;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MainBindPasswordAty extends BaseScreenActivity {
	private Activity activity;
	private EditText passwordInput;
	private ImageView strengthIcon;
	private EditText confirmInput;
	private TextView strengthText;
	private Button submitButton;
	private SetPasswordRequest passwordRequest;
	/**
	 * A single instance serves both fields, so an edit to either field revalidates the pair.
	 */
	private TextWatcher passwordWatcher;
	/**
	 * Current visibility state; togglePasswordVisible reads it before flipping it.
	 */
	private boolean passwordVisible = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_facebook_bind_pwd);

		resetState();
		findViews(savedInstanceState);
		bindListeners();
	}

	protected void resetState() {
		activity = this;
		
		// Created before findViews runs, but it reads the view fields only when text changes,
		// which is after bindListeners has attached it.
		passwordWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				String password = passwordInput.getText().toString();
				// Strength is computed for the first field only; an empty first field hides both
				// indicator views.
				if(password.length() > 0) {
					int strength = PasswordStrength.passwordStrength(password);
					updateStrength(strength);
				} else {
					strengthText.setVisibility(View.INVISIBLE);
					strengthIcon.setVisibility(View.INVISIBLE);
				}

				ensureRequest();
				// An empty field becomes "" instead of a digest, so validatePassword can tell an
				// empty field from a filled one.
				passwordRequest.setPassword(passwordInput.length() == 0 ? "" : AppUtils.sha1Hex(passwordInput.getText().toString()));
				passwordRequest.setPasswordConfirm(confirmInput.length() == 0 ? "" : AppUtils.sha1Hex(confirmInput.getText().toString()));

				// validatePassword returns 0 when valid and otherwise a string resource id, which
				// submitPassword shows as the notice.
				boolean readyForSubmit = passwordRequest.validatePassword() == 0;

				submitButton.setBackgroundResource(readyForSubmit?
						R.drawable.bg_btn_red_8:R.drawable.bg_btn_gary_8);
			}
		};
	}
	
	protected void findViews(Bundle savedInstanceState) {
		passwordInput = (EditText) findViewById(R.id.edt_home_facebook_bind_pwd);
		confirmInput = (EditText) findViewById(R.id.edt_home_facebook_bind_pwd_confirm);
		strengthText = (TextView) findViewById(R.id.tv_home_facebook_bind_pwd_strength);
		strengthIcon = (ImageView) findViewById(R.id.iv_home_facebook_bind_pwd_strength);
		submitButton = (Button) findViewById(R.id.btn_home_facebook_bind_pwd_send);
	}

	protected void bindListeners() {
		// Listeners are attached only after findViews, because the watcher dereferences the view
		// fields.
		passwordInput.addTextChangedListener(passwordWatcher);
		confirmInput.addTextChangedListener(passwordWatcher);

		ensureRequest();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
	
	public void onClick(View view){
		Intent intent = new Intent();
		
		switch(view.getId()){
		case R.id.btn_home_facebook_bind_pwd_send:
			submitPassword();
			break;
		case R.id.ckb_home_facebook_bind_show_pwd:
			togglePasswordVisible();
			break;
		case R.id.tv_home_facebook_bind_pwd_clean:
			passwordInput.setText("");
			confirmInput.setText("");
			break;
		case R.id.iv_home_facebook_bind_pwd_back:
			onBackPressed();
			break;
		}
	}

	private void updateStrength(int strength) {
		strengthText.setVisibility(View.VISIBLE);
		strengthIcon.setVisibility(View.VISIBLE);

		// Levels 1 to 3 each get their own label and icon, while 4 and 5 share the excellent pair.
		// Any other value leaves the previous text and icon in place, now visible.
		switch(strength) {
			case 1:
				strengthText.setText(getString(R.string.regist_step5_account_password_strength_weak));
				strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step1));
				break;
			case 2:
				strengthText.setText(getString(R.string.regist_step5_account_password_strength_common));
				strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step2));
				break;
			case 3:
				strengthText.setText(getString(R.string.regist_step5_account_password_strength_good));
				strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step3));
				break;
			case 4:
			case 5:
				strengthText.setText(getString(R.string.regist_step5_account_password_strength_excellent));
				strengthIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_password_step4));
				break;
		}
	}

	private void submitPassword() {
		// Progress is shown before validation, so the early return has to dismiss it.
		showProgress(activity);

		ensureRequest();
		// Recomputed here as well as in the watcher, so the request reflects the current text even
		// if no edit has fired since the last change.
		passwordRequest.setPassword(passwordInput.length() == 0 ? "" : AppUtils.sha1Hex(passwordInput.getText().toString()));
		passwordRequest.setPasswordConfirm(confirmInput.length() == 0 ? "" : AppUtils.sha1Hex(confirmInput.getText().toString()));

		if(passwordRequest.validatePassword() != 0) {
			dismissProgress();
			showNotice(activity, getString(passwordRequest.validatePassword()));
			return;
		}
		HttpApi.post(passwordRequest.getUrl(), passwordRequest.toJsonString(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String data) {
				dismissProgress();
				try {
					JSONObject response = new JSONObject(data);
					int status = response.getInt("status");

					// Status 0 shows the server's alertMsg, and 1 shows the completion notice.
					// Other values only dismiss the progress.
					switch (status) {
					case 0:
						showNotice(activity, response.getString("alertMsg"));
						break;
					case 1:
						//Password change successfully
						showNoticeWithOptions(activity,
								getString(R.string.tools_setup_completed), true, true);
						break;
					}

				} catch (Exception ex) {
					// Unparseable JSON or missing fields show data error "002" and are logged.
					showDataError(activity, "002");
					Logger.logError(ex.toString());
				}
			}

			@Override
			public void onFailure(Call call, final Exception e) {
				dismissProgress();
				showNetworkError(activity, e);
			}
		});
	}

	private void ensureRequest() {
		// Keeps one request per activity; each caller overwrites its password fields before using
		// it.
		if(passwordRequest == null) {
			passwordRequest = new SetPasswordRequest(activity);
		}
	}
	
	private void togglePasswordVisible() {
		// If the passwords are currently visible, the fields go back to masked text input;
		// otherwise they take the visible-password variation.
		passwordInput.setInputType(passwordVisible?(InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_VARIATION_PASSWORD):
						InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		confirmInput.setInputType(passwordVisible?(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_PASSWORD):
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// The typeface is reset after each input-type change so both modes render in the default
		// font.
		passwordInput.setTypeface(Typeface.DEFAULT);
		confirmInput.setTypeface(Typeface.DEFAULT);
		passwordVisible = !passwordVisible;
	}
}
