/*
 * Loads the points ranking from the server and shows it in a RecyclerView inside a
 * NestedScrollView, passing the user's own position to the adapter. onCreate wires the back and
 * help clicks, then calls loadLeaderboard, which posts a PlainRequest and parses a successful
 * response with Gson into PointLeaderboardBean. The loading flag decides whether a progress dialog
 * is shown before the request and dismissed in the callback; when it is true, the callback only
 * resets it.
 */
package com.quadanix.eui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.PointLeaderboardAdapter;
import com.quadanix.eui.bean.PointLeaderboardBean;
import com.quadanix.eui.request.PlainRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.widget.ClickImageView;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class PointLeaderboardActivity extends BaseScreenActivity implements
        View.OnClickListener {

    /**
     * While false, loads show and dismiss a progress dialog. When true, the callbacks just reset
     * it to false.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_leaderboard);
        // Listeners are attached before the request starts, so back and help work while the data
        // loads.
        resetState();
        loadLeaderboard();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clickImageView) {
            this.finish();
        } else if (v.getId() == R.id.tv_point_leaderboard_how) {
            Intent intent = new Intent();
            intent.setClass(this, MemberMileageAty.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
        }
    }

    /**
     * position is the zero-based index of the user's own rank within rankList.
     */
    private void showRankList(List<PointLeaderboardBean.DataBean.RankListBean> rankList, int position) {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        PointLeaderboardAdapter adapter = new PointLeaderboardAdapter(this,rankList,position);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        final NestedScrollView scrollView = findViewById(R.id.scrollView);
        // Posted so it runs after the list has been laid out, scrolling the enclosing scroll view
        // back to the top once the rows are in place.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    /**
     * Registers the click listeners of the back button and the help text
     */
    protected void resetState() {
        ClickImageView clickImageView = findViewById(R.id.clickImageView);
        TextView howTextView = findViewById(R.id.tv_point_leaderboard_how);
        clickImageView.setOnClickListener(this);
        howTextView.setOnClickListener(this);
    }

    /** Load Leaderboard */
    private void loadLeaderboard() {
        PlainRequest request;
        try {
            if (!this.loading) {
                showProgress(this);
            }
            //load leaderboard
            request = new PlainRequest(this);
            request.clearSession(String.valueOf(loading));
            request.clearLang("");
        } catch (Exception ex) {
            Logger.logError(ex.toString());
            try {
                if(!loading) {
                    dismissProgress();
                } else { loading = false; }
                showDataError(this, "001");
            } catch (Exception e) { Logger.logError(e.toString()); }
            return;
        }
        HttpApi.post(request.getPath(), request.toBody(), new ApiCallback.StringCallback() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onSuccess(String response) {
                try {
                    if (!loading) {
                        dismissProgress();
                    } else {
                        loading = false;
                    }
                    NestedScrollView scrollView = findViewById(R.id.scrollView);
                    // The scroll view becomes visible for any successful response, before the
                    // status is examined.
                    scrollView.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    switch (status) {
                        case 0: //alert message
                            String alertTitle = jsonObject.getString("alertTitle");
                            String alertMsg = jsonObject.getString("alertMsg");
                            showAlert(PointLeaderboardActivity.this, alertTitle, alertMsg);
                            break;
                        case 1: //success
                            PointLeaderboardBean bean = new Gson().fromJson(response, PointLeaderboardBean.class);
                            // myRank is one-based text; for example "3" gives index 2. Non-numeric
                            // text throws, and the error is only logged, so no list is shown.
                            int rankListPosition = Integer.parseInt(bean.getData().getMyRank()) - 1;
                            List<PointLeaderboardBean.DataBean.RankListBean> rankList = bean.getData().getRankList();
                            showRankList(rankList,rankListPosition);
                            break;
                        // Any other status leaves the visible but empty scroll view as it is.
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                try {
                    // On failure the indicator is handled the same way as on success, then the
                    // internet error is shown.
                    if(!loading) {
                        dismissProgress();
                    } else { loading = false; }
                    showInternetError(PointLeaderboardActivity.this);
                } catch (Exception ex) { Logger.logError(ex.toString()); }
            }
        });
    }
}
