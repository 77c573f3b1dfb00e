/*
 * Shows the member's feedback messages in a list fetched from the server and opens each one in a
 * detail screen chosen by its report type. Each onResume calls loadFeedbackList, which fills
 * reports with one JSON string per message and binds them to the list. Tapping an unread entry
 * goes through openReport, which posts a detail request for its report ID and, on success, marks
 * the entry read with markAsRead before starting the detail screen. Read or unreplied entries open
 * straight away. Item clicks and markAsRead depend on reports and adapter having been set by an
 * earlier successful load.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.MessageBoxAdapter;
import com.quadanix.eui.request.ReportRequest2;
import com.quadanix.eui.request.StatusRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberFeedbackMsgboxAty extends BaseScreenActivity {
	
	/**
	 * Set in resetState to this instance and used as the context for dialogs, requests and
	 * intents, including inside the network callbacks.
	 */
	private static Activity activity;

	private LinearLayout dataLayout;
	private LinearLayout noDataLayout;

	private StatusRequest feedbackRequest;
	private ReportRequest2 detailRequest;

	private String dataJson;

	private MessageBoxAdapter adapter;
	/**
	 * One JSON object string per message, in list order, so a list position indexes the matching
	 * report; markAsRead replaces entries in place.
	 */
	private ArrayList<String> reports;

	private ListView listView;

	/**
	 * Kept from the entry being opened so the detail callback can still choose the target screen
	 * after the request returns.
	 */
	private String reportId;
	private String reportType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_member_feedback_msgbox);

		resetState();

		initViews(savedInstanceState);
		initData();

	}

	protected void resetState() {
		activity = MemberFeedbackMsgboxAty.this;
		
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		dataLayout = (LinearLayout) findViewById(R.id.ll_feedback_msgbox_data);
		noDataLayout = (LinearLayout) findViewById(R.id.ll_feedback_msgbox_nodata);

		listView = (ListView) findViewById(R.id.lv_feedback_msgbox);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Parses the stored JSON for the tapped position; a parse failure or missing key
				// is logged and nothing opens.
				try {
					JSONObject obj = new JSONObject(reports.get(position));

					switch (obj.getString("readStatus")) {
						// Unread entries need a server round trip before they can be opened.
						case "UNREAD":
							openReport(position);
							break;
						case "READ":
						case "UNREPLIED":
							// The full report string is passed as "reportData" for the detail
							// screen to parse; this report type to screen mapping is repeated in
							// openReport.
							Intent intentFeedback = new Intent();
							intentFeedback.putExtra("reportData", reports.get(position));


							switch (obj.getString("reportType")) {
								case "SOFTWARE":
									intentFeedback.setClass(activity, MemberFeedbackMsgboxSoftAty.class);
									break;
								case "CUSTOMER_SERVICE":
									intentFeedback.setClass(activity, MemberFeedbackMsgboxContactAty.class);
									break;
								case "TRANSFER":
									intentFeedback.setClass(activity, MemberFeedbackMsgboxRemitAty.class);
									break;
							}


							startActivity(intentFeedback);

							overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);


							break;
						default:

							break;
					}
				}
				catch (Exception ex) {
					Logger.logError(ex.toString());
				}
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onResume() {
		super.onResume();

		// Loading on every resume rather than in initData fetches the list again each time the
		// user returns from a detail screen.
		loadFeedbackList();
	}

	private void loadFeedbackList() {

		showProgress(activity);

		feedbackRequest = new StatusRequest(activity);
		HttpApi.post(feedbackRequest.getPath(), feedbackRequest.toBody(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				dismissProgress();

				try {
					JSONObject jObj = new JSONObject(response);

					// Status 0 carries a server alert to show, and status 1 carries the data;
					// other values only dismiss the progress.
					switch (jObj.getInt("status")) {

					case 0:
						showAlertWithOptions(activity, jObj.getString("alertTitle") , jObj.getString("alertMsg") , true , true);
						break;

					case 1:

						// A data string shorter than 10 characters, such as "[]" with length 2, is
						// treated as having no messages, so an alert appears and the empty-state
						// layout replaces the list.
						if (jObj.getString("data").length() < 10) {
							showAlertWithOptions(activity, getResources().getString(R.string.member_feedback_msgbox) , getResources().getString(R.string.notify_no_msg) , true , true);
							dataLayout.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);

							return;
						}

						dataLayout.setVisibility(View.VISIBLE);
						noDataLayout.setVisibility(View.GONE);
						
						dataJson = jObj.getString("data");

						// Each load builds a new list and adapter, replacing the ones that
						// markAsRead updates.
						reports = AppUtils.jsonToStringList(dataJson);
						adapter = new MessageBoxAdapter(activity, R.layout.item_member_feedback, reports);
						listView.setAdapter(adapter);

						break;

					}
				}
				catch (Exception ex) {
					Logger.logError(ex.toString());

					// Code "002" marks a bad list response, as "003" and "004" mark a bad entry
					// and a bad detail response in openReport.
					showDataError(activity, "002");
				}
			}

			@Override
			public void onFailure(Call call, Exception error) {
				dismissProgress();

				showNetworkErrorDialog(activity , true , error);
			}
		});
	}

	private void openReport(final int position) {

		showProgress(activity);

		// The ID and type come from the local entry, so a malformed entry stops here with code
		// "003" and the progress dismissed, and no request is sent.
		try {
			JSONObject json = new JSONObject(reports.get(position));

			reportId = json.getString("reportID");
			reportType = json.getString("reportType");

			detailRequest = new ReportRequest2(activity);
			detailRequest.setReportId(reportId);

		}
		catch (Exception ex) {
			Logger.logError(ex.toString());

			dismissProgress();

			showDataError(activity, "003");

			return;
		}

		HttpApi.post(detailRequest.getUrl(), detailRequest.toPayload(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String response) {
				dismissProgress();

				try {
					JSONObject jObj = new JSONObject(response);

					switch (jObj.getInt("status")) {

					case 0:
						showAlert(activity, jObj.getString("alertTitle"), jObj.getString("alertMsg"));
						break;

					case 1:
						try {
							// Marking the entry first means reports.get(position) below returns
							// JSON whose readStatus is "READ", so the detail screen receives that
							// status.
							markAsRead(position);

							Intent intentFeedback = new Intent();
							intentFeedback.putExtra("reportData", reports.get(position));

							switch (reportType) {
								case "SOFTWARE":
									intentFeedback.setClass(activity, MemberFeedbackMsgboxSoftAty.class);
									break;
								case "CUSTOMER_SERVICE":
									intentFeedback.setClass(activity, MemberFeedbackMsgboxContactAty.class);
									break;
								case "TRANSFER":
									intentFeedback.setClass(activity, MemberFeedbackMsgboxRemitAty.class);
									break;
							}


							startActivity(intentFeedback);

							overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
						}
						catch (Exception ex) {
							Logger.logError(ex.toString());

						}

						break;

					}
				}
				catch (Exception ex) {
					Logger.logError(ex.toString());

					showDataError(activity, "004");
				}
			}

			@Override
			public void onFailure(Call call, Exception error) {
				dismissProgress();

				showNetworkError(activity, error);
			}
		});
	}

	/**
	 * Rewrites one entry's readStatus to "READ" in the in-memory list and refreshes the adapter;
	 * nothing is sent to the server here. Errors such as an out-of-range position are logged and
	 * ignored.
	 */
	public void markAsRead(int position) {
		try {
			JSONObject json = new JSONObject(reports.get(position));

			json.put("readStatus", "READ");

			reports.set(position, json.toString());

			adapter.notifyDataSetChanged();
		}
		catch (Exception ex) {
			Logger.logError(ex.toString());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after super.onBackPressed so the exit slides out to the right, the same as the back
		// icon in onClick.
		overridePendingTransition(0 , R.anim.slide_out_right);	
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
		
		// The back icon finishes with the same exit animation as the system back key.
		case R.id.iv_feedback_msgbox_back:
			finish();
			overridePendingTransition(0 , R.anim.slide_out_right);	
			
			break;
		}
	}
}
