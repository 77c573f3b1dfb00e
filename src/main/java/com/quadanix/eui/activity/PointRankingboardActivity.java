/*
 * Shows the points leaderboard: on creation it binds the list and the own-rank label, then posts a
 * PlainRequest and fills both from the JSON reply. The network callback drives all display. It
 * closes the progress indicator, branches on the reply's status, builds a PointRankingAdapter from
 * the rank list and formats the user's own rank. Click handling covers going back with a slide-out
 * animation and opening the mileage explanation screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.PointRankingAdapter;
import com.quadanix.eui.request.PlainRequest;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.HeightListView;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class PointRankingboardActivity extends BaseScreenActivity implements OnClickListener {
	private Activity activity;
	private PlainRequest rankingRequest;
	private PointRankingAdapter rankingAdapter;
	private HeightListView rankingListView;
	private TextView myRankingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_rankingboard);

		// Order matters: activity must be set before loadData, since requestRanking passes it to
		// the progress indicator, the request and every dialog.
		resetState();
		findViews();
		loadData();
	}

	protected void resetState() {
		activity = this;
	}

	protected void findViews() {
		rankingListView = (HeightListView) findViewById(R.id.listview);
		myRankingText = (TextView) findViewById(R.id.rankingTextView);
	}

	protected void loadData() {
		requestRanking();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
			case R.id.clickImageView:
				onBackPressed();
				break;
			case R.id.tv_point_leaderboard_how:
				intent.setClass(activity, MemberMileageAty.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
				break;
		}
	}

	private void requestRanking() {
		showProgress(activity);
		rankingRequest = new PlainRequest(activity);
		// validate returns 0 when the request is usable; any other value is a string resource id,
		// which is looked up and shown as a notice before returning without posting.
		int verifCode = rankingRequest.validate();
		if(verifCode != 0) {
			dismissProgress();
			showNotice(activity, getResources().getString(rankingRequest.validate()));
			return;
		}

		HttpApi.post(rankingRequest.getPath(), rankingRequest.toBody(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					// Closing the progress indicator first makes it go away even when parsing
					// below throws. A status other than 0 or 1 falls through the switch and shows
					// nothing further.
					dismissProgress();
					JSONObject jsonResponse = new JSONObject(result);
					int status = jsonResponse.getInt("status");
					switch (status) {
						case 0:
							showNotice(activity, jsonResponse.getString("alertMsg"));
							break;
						case 1:
							try {
								JSONObject resultObject = jsonResponse.getJSONObject("data");
								ArrayList<String> rankList = JsonUtil.jsonToStringList(resultObject.getString("rankList"));
								rankingAdapter = new PointRankingAdapter(activity, R.layout.activity_point_leaderboard_recycler_view_item, rankList);
								rankingListView.setAdapter(rankingAdapter);

								// Ranks beyond 1000 are shown as "not ranked"
								int myRanking = Integer.parseInt(resultObject.getString("myRank"));
								if(myRanking <= 1000) {
									myRankingText.setText(String.format(getString(R.string.points_leaderboard_how_ranking), myRanking));
								} else {
									myRankingText.setText(getString(R.string.points_leaderboard_no_ranking));
								}
							} catch (Exception e) {
								Logger.logError(e.toString());
								showDataErrorDialog(activity, "001", true);
							}
							break;
					}
				} catch (Exception e) {
					Logger.logError(e.toString());
					showDataErrorDialog(activity, "002", true);
				}
			}

			@Override
			public void onFailure(Call call, Exception e) {
				dismissProgress();
				showNetworkErrorDialog(activity, true, e);
			}
		});
	}

	/**
	 * Sets the own-rank label directly: any value above 0 is formatted, so 1500 is shown as a
	 * rank, while 0 or a negative value shows the no-ranking text; the 1000 cap used in
	 * requestRanking is not applied here.
	 */
	public void setMyRanking(int myRanking) {

		Logger.logDebug("setMyRanking:" + myRanking);

		String myRankingTxt;
		if(myRanking > 0){
			myRankingTxt = String.format(getString(R.string.points_leaderboard_how_ranking), myRanking);
		} else {
			myRankingTxt = getString(R.string.points_leaderboard_no_ranking);
		}

		myRankingText.setText(myRankingTxt);
		myRankingText.requestLayout();

		Logger.logDebug("setMyRanking:" + myRankingTxt);
	}
}
