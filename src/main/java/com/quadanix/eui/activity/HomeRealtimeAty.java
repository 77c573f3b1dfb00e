/*
 * Lists the remittances currently being processed, together with their count. Each resume posts a
 * TokenLangRequest. On success the "data" array becomes a list of strings, a new
 * RealtimeRemitAdapter2 renders that list in the ListView, and the count text is formatted from
 * the list size.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RealtimeRemitAdapter2;
import com.quadanix.eui.request.TokenLangRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class HomeRealtimeAty extends BaseScreenActivity
{

	private TextView countText;
	private ListView remitList;

	private Activity activity;
	private TokenLangRequest realtimeRequest;
	private ArrayList<String> remitItems;
	private RealtimeRemitAdapter2 remitAdapter;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_realtime_transfer);
        
        resetState();
        bindViews(savedInstanceState);
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();

		// Runs on every resume, so the list and count are rebuilt from a fresh response each time
		// the screen returns to the front.
		loadRealtime();
    }

	protected void bindViews(Bundle savedInstanceState) {
		countText = (TextView) findViewById(R.id.tv_realtime_number);
		remitList = (ListView) findViewById(R.id.lv_realtime_remit);
	}

	protected void resetState() {
		activity = this;
    }

	protected void initContent() {

	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // Slides out toward the bottom, the same as the close icon in onClick.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
	
    public void onClick(View v) {
    	Intent intent = new Intent();
    	switch (v.getId()) {
		case R.id.iv_realtime_remit_close:
			this.finish();
			overridePendingTransition(0, R.anim.slide_out_bottom);
				break;
		}
    }

	private void loadRealtime() {
		showProgress(activity);

		// request server
		realtimeRequest = new TokenLangRequest(activity);
		HttpApi.post(realtimeRequest.getEndpoint(), realtimeRequest.toJsonString(), new ApiCallback.StringCallback() {

			@Override
			public void onSuccess(String data) {
				Logger.logDebug(data);
				try {
					dismissProgress();
					JSONObject json = new JSONObject(data);
					int status = json.getInt("status");
					// Status 0 shows the server's alert title and message; statuses other than 0
					// and 1 change nothing on screen.
					switch (status) {
						case 0:
							showAlertWithOptions(activity, json.getString("alertTitle"), json.getString("alertMsg"), true, false);
							break;

						case 1:

							remitItems = AppUtils.jsonToStringList(json.getString("data"));

							// Each successful load replaces any previous adapter with a new one.
							remitAdapter = new RealtimeRemitAdapter2(activity, R.layout.item_home_realtime_transfer, remitItems);
							remitList.setAdapter(remitAdapter);

							// The list size fills the placeholder in home_processing_remit_number;
							// for example, three entries put "3" into that string.
							countText.setText(String.format(getString(R.string.home_processing_remit_number), String.valueOf(remitItems.size())));

							break;
					}
				} catch (Exception e) {
					// Covers a body that is not JSON, a missing status or data field, or a failure
					// while building the list. The inner try keeps an exception from the dialog
					// itself from propagating.
					try {
						Logger.logError(e.toString());
						showDataErrorDialog(activity, "002", false);
					} catch (Exception e1) {
						Logger.logError(e.toString());
					}
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgress();
				showNetworkErrorDialog(activity, false, e);
			}
		});
	}
}
