/*
 * Shows one customer service report as a conversation and lets the member post a reply to it.
 * resetState reads the report JSON passed in the "reportData" extra. initData parses that JSON for
 * the ID, feel, read status and message list, then binds the messages to the list view, so
 * resetState must run first. A text watcher keeps content and the character counter in step with
 * the input box, and the send button calls sendReply, which posts content with the report ID and
 * feel and, on success, appends the reply locally.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.FeedbackAdapter;
import com.quadanix.eui.request.FeedbackRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberFeedbackMsgboxContactAty extends BaseScreenActivity {

	private Activity activity;

	private ImageView feelIcon;
	private TextView feelText;
	private TextView limitText;
	private EditText inputEdit;
	private ImageView statusIcon;

	private ListView messageList;

	private TextWatcher textWatcher;
	private FeedbackAdapter messageAdapter;

	private FeedbackRequest replyRequest;

	private String reportData;
	private String reportId;
	private String feel;
	/**
	 * Starts empty and is later set only from the input box text, so sendReply has a string to
	 * post even before any typing.
	 */
	private String content = "";

	/**
	 * One JSON string per message; sendReply appends to this same list instance, which the adapter
	 * holds.
	 */
	private ArrayList<String> messages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_member_feedback_msgbox_contact_response);

		resetState();

		initViews(savedInstanceState);
		initData();
	}

	protected void resetState() {
		activity = MemberFeedbackMsgboxContactAty.this;

		reportData = getIntent().getStringExtra("reportData");

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		statusIcon = (ImageView) findViewById(R.id.iv_feedback_msgbox_contact_status);

		feelIcon = (ImageView) findViewById(R.id.iv_feedback_msgbox_contact_feel);
		feelText = (TextView) findViewById(R.id.tv_feedback_msgbox_contact_feel);
		limitText = (TextView) findViewById(R.id.tv_feedback_msgbox_contact_text_limit);

		inputEdit = (EditText) findViewById(R.id.edt_feedback_msgbox_contact_input);
		messageList = (ListView) findViewById(R.id.lv_feedback_msgbox_contact);

		LinearLayout topLayout = (LinearLayout) findViewById(R.id.ll_member_feedback_msgbox_contact_top);

		textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps content equal to the text that sendReply will post. For example, typing
				// "hello" shows "5 / " followed by the maxFeedbackText integer resource.
				content = inputEdit.getText().toString();

				limitText.setText(content.length() + " / " + getResources().getInteger(R.integer.maxFeedbackText));
			}
		};

		inputEdit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void initData() {
		// Set before parsing so that messages is not null if parsing fails partway.
		messages = new ArrayList<>();

		try {
			JSONObject json = new JSONObject(reportData);

			reportId = json.getString("reportID");
			feel = json.getString("feel");

			feelIcon.setImageBitmap(CountryImageUtils.getFeelImage(activity, json.getString("feel"), true));
			feelText.setText(CountryImageUtils.getFeelName(activity, json.getString("feel")));

			// The report's content field holds the conversation as a JSON array string, which is
			// split into one string per message.
			messages = AppUtils.jsonToStringList(json.getString("content"));

			switch (json.getString("readStatus")) {
				case "UNREAD":
					statusIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_close_mail));
					break;
				case "READ":
					statusIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_open_mail));
					break;
				case "UNREPLIED":
					statusIcon.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.icon_meil_close_off));
					break;

				default:
					break;
			}
		}
		catch (Exception ex) {
			Logger.logError(ex.toString());

			// On a parse failure the method returns before the adapter is created, so the list
			// shows nothing.
			showDataErrorDialog(activity, "001", true);

			return;
		}

		messageAdapter = new FeedbackAdapter(activity, R.layout.item_member_feedback_msg, messages);
		messageList.setAdapter(messageAdapter);
	}

	private void sendReply() {

		showProgress(activity);

		replyRequest = new FeedbackRequest(activity);
		replyRequest.setFeel(feel);
		replyRequest.setReportContent(content);
		replyRequest.setReportID(reportId);

		// validate returns 0 for an acceptable request and otherwise a string resource ID, which
		// is used as the notice text; in that case nothing is posted.
		if (replyRequest.validate() != 0) {
			dismissProgress();

			showNotice(activity, getResources().getString(replyRequest.validate()));

			return;
		}

		HttpApi.post(replyRequest.getPath(), replyRequest.toBody(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				dismissProgress();

				try {
					JSONObject jObj = new JSONObject(response);
					int status = jObj.getInt("status");
					switch (status) {
						case 0:
							showAlert(activity, jObj.getString("alertTitle"), jObj.getString("alertMsg"));
							break;

						case 1:
							// On success the reply is added locally, with role "user" and the
							// current time, and the conversation is not reloaded from the server.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");

							JSONObject json = new JSONObject();
							json.put("role", "user");
							json.put("content", content);
							json.put("date", dateFormat.format(new Date()));

							messages.add(json.toString());

							messageAdapter.notifyDataSetChanged();
							messageList.setSelection(messageList.getBottom());

							// Clearing the box triggers the text watcher, which resets content to
							// an empty string and the counter to 0.
							inputEdit.setText("");
							break;

						default:
							break;
					}
				}
				catch (Exception ex) {
					Logger.logError(ex.toString());

					showDataError(activity, "002");
				}
			}

			@Override
			public void onFailure(Call call, Exception error) {
				dismissProgress();

				showNetworkError(activity, error);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(0 , R.anim.slide_out_right);	
	}

	/**
	 * The back icon leaves with the same exit animation as the system back key, and the send
	 * button posts the current input.
	 */
	public void onClick(View v) {
		switch(v.getId()) {

			case R.id.iv_feedback_msgbox_contact_back:
				finish();
				overridePendingTransition(0 , R.anim.slide_out_right);	

				break;

			case R.id.btn_feedback_msgbox_contact_send:
				sendReply();

				break;
		}
	}
}
