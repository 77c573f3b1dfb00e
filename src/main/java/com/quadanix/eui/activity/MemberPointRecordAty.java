/*
 * Shows the member's point balance and one of two lists, points waiting to be received or point
 * history, chosen by the isReceiveTab flag and filled from a POST reply. onCreate picks a title
 * bar from MainAty.isFromCoupon, then resetState, bindViews and refreshPoints must run in that
 * order, because the later steps use the activity reference and the bound views. loadRecords posts
 * an AuthRequest path and, on status 1, saves the returned point total as the UserPoints
 * preference, shows it, and either binds a list adapter or shows the empty layout. The receive
 * button posts a separate request that, on success, switches the screen to the empty receive
 * state.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.PointsReceiveAdapter;
import com.quadanix.eui.adapter.PointsHistoryAdapter;
import com.quadanix.eui.request.AuthRequest;
import com.quadanix.eui.request.TokenLangRequest2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberPointRecordAty extends BaseScreenActivity {
    /**
     * Set by the pull-to-refresh listener. Both loadRecords callbacks stop the spinner and clear
     * this flag, so a load that was not started by a pull leaves the spinner alone.
     */
    private boolean isRefreshing = false;

    private ArrayList<String> recordList;
    private ImageView noRecordImage;
    private AuthRequest pointRecordRequest;
    private TextView noRecordText;
    private TextView pointsCoinText;
    private ListView pointsList;
    /**
     * Stays 0 in this class, so the exit transitions pass 0 as the enter animation, which means no
     * enter animation.
     */
    private int enterAnim = 0;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout noRecordLayout;
    private Activity activity;
    private Button receiveButton;
    private String points;
    private PointsHistoryAdapter historyAdapter;
    private PointsReceiveAdapter receiveAdapter;
    /**
     * True for the receive tab and false for the history tab. The load callbacks read it when the
     * reply arrives, and it decides the adapter, the empty-state text and image, and whether the
     * receive button is shown.
     */
    private boolean isReceiveTab = true;

    /**
     * Posts the given path through the single AuthRequest held in pointRecordRequest, creating one
     * only if none exists, and updates the views from the reply. Status 0 shows the server's
     * alert, status 1 fills the screen, and any other status only hides the progress.
     */
    private void loadRecords(final String path) {
        showProgress(activity);

        if(pointRecordRequest==null) {
            pointRecordRequest = new AuthRequest(activity);
        }
        pointRecordRequest.setApiPath(path);

        HttpApi.post(pointRecordRequest.getApiPath(),
                pointRecordRequest.toJsonString(),
                new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                dismissProgress();
                if (isRefreshing) {
                    refreshLayout.setRefreshing(false);
                    isRefreshing = false;
                }
                try {
                    JSONObject resp = new JSONObject(response);
                    int status = resp.getInt("status");

                    if (status == 0) {
                        // Status 0 carries a title and message from the server for the alert.
                        showAlertWithOptions(activity,
                                resp.getString("alertTitle"),
                                resp.getString("alertMsg"), true, false);
                    } else if (status == 1) {
                        // The path decides which array key is read: a defaultPath reply keeps its
                        // records under list, and any other path keeps them under historyList. The
                        // layout chosen below depends on isReceiveTab, not on the path.
                        if (path.equals(pointRecordRequest.defaultPath)) {
                            // data arrives as a JSON string inside the reply, so it is parsed a
                            // second time.
                            JSONObject data = new JSONObject(resp.getString("data"));

                            recordList = AppUtils.jsonToStringList(data.getString("list"));
                            points = data.getString("point");

                            // The total is saved under UserPoints, and the text shown is read back
                            // from that preference rather than taken from points directly.
                            AppUtils.savePreference(activity, "UserPoints", points);

                            pointsCoinText.setText(AppUtils.getDecryptedPreference(activity, "UserPoints"));

                            if (isReceiveTab) {
                                // An empty list hides the list and the receive button and shows
                                // the no-points image and text instead. For example, a reply whose
                                // list is [] ends up here.
                                if (recordList.size() == 0) {
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                    pointsList.setVisibility(View.GONE);
                                    receiveButton.setVisibility(View.GONE);
                                    noRecordText.setText(getResources().getString(R.string.points_no_point));
                                    noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(
                                        activity,
                                        R.drawable.ic_no_points));
                                } else {
                                    noRecordLayout.setVisibility(View.GONE);
                                    pointsList.setVisibility(View.VISIBLE);
                                    receiveButton.setVisibility(View.VISIBLE);
                                    // A new adapter is built on each load, so the list shows only
                                    // the records from the latest reply.
                                    receiveAdapter = new PointsReceiveAdapter(activity,
                                            R.layout.item_points_receive,
                                            recordList);
                                    pointsList.setAdapter(receiveAdapter);
                                    receiveButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On the history tab the receive button stays hidden whether or
                                // not there are records.
                                if (recordList.size() == 0) {
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                    pointsList.setVisibility(View.GONE);
                                    receiveButton.setVisibility(View.GONE);
                                    noRecordText.setText(getResources().getString(R.string.points_no_record));
                                    noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(
                                        activity,
                                        R.drawable.ic_no_record));
                                } else {
                                    noRecordLayout.setVisibility(View.GONE);
                                    pointsList.setVisibility(View.VISIBLE);
                                    historyAdapter = new PointsHistoryAdapter(activity,
                                            R.layout.item_points_history,
                                            recordList);
                                    pointsList.setAdapter(historyAdapter);
                                }
                            }

                        } else {
                            // Same handling as the defaultPath branch, except that the records are
                            // read from historyList.
                            JSONObject data = new JSONObject(resp.getString("data"));

                            recordList = AppUtils.jsonToStringList(data.getString("historyList"));
                            points = data.getString("point");

                            AppUtils.savePreference(activity, "UserPoints", points);

                            pointsCoinText.setText(AppUtils.getDecryptedPreference(activity, "UserPoints"));

                            if (isReceiveTab) {
                                if (recordList.size() == 0) {
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                    pointsList.setVisibility(View.GONE);
                                    receiveButton.setVisibility(View.GONE);
                                    noRecordText.setText(getResources().getString(R.string.points_no_point));
                                    noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(
                                        activity,
                                        R.drawable.ic_no_points));
                                } else {
                                    noRecordLayout.setVisibility(View.GONE);
                                    pointsList.setVisibility(View.VISIBLE);
                                    receiveButton.setVisibility(View.VISIBLE);
                                    receiveAdapter = new PointsReceiveAdapter(activity,
                                            R.layout.item_points_receive,
                                            recordList);
                                    pointsList.setAdapter(receiveAdapter);
                                    receiveButton.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (recordList.size() == 0) {
                                    noRecordLayout.setVisibility(View.VISIBLE);
                                    pointsList.setVisibility(View.GONE);
                                    receiveButton.setVisibility(View.GONE);
                                    noRecordText.setText(getResources().getString(R.string.points_no_record));
                                    noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(
                                            activity,
                                            R.drawable.ic_no_record));
                                } else {
                                    noRecordLayout.setVisibility(View.GONE);
                                    pointsList.setVisibility(View.VISIBLE);
                                    historyAdapter = new PointsHistoryAdapter(activity,
                                            R.layout.item_points_history,
                                            recordList);
                                    pointsList.setAdapter(historyAdapter);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any parse failure, such as a missing status, data or point key, is logged
                    // and then shown as data error 002 together with the MainAty.isFromCoupon
                    // flag.
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", MainAty.isFromCoupon);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Failure mirrors success: the progress is hidden and a pull spinner is stopped
                // before the network error is shown.
                dismissProgress();
                if (isRefreshing) {
                    refreshLayout.setRefreshing(false);
                    isRefreshing = false;
                }
                showNetworkError(activity, e);
            }
        });
    }
    /**
     * Posts a TokenLangRequest2 that is built fresh on each call. Status 0 only shows the server
     * alert. Status 1 puts the screen into the empty receive state without reloading the list,
     * stores and shows the returned point total, and then shows the server alert.
     */
    private void receivePoints() {
        showProgress(activity);

        TokenLangRequest2 receiveRequest = new TokenLangRequest2(activity);

        HttpApi.post(receiveRequest.getPath(),
                receiveRequest.toBody(),
                new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("more", "MemberPointRecordAty, " + "response: " + response);


                dismissProgress();

                try {
                    JSONObject resp = new JSONObject(response);
                    int status = resp.getInt("status");

                    if (status == 0) {
                        showAlert(activity,
                                resp.getString("alertTitle"),
                                resp.getString("alertMsg"));
                    } else if (status == 1) {

                        JSONObject data = new JSONObject(resp.getString("data"));

                        noRecordLayout.setVisibility(View.VISIBLE);
                        pointsList.setVisibility(View.GONE);
                        receiveButton.setVisibility(View.GONE);
                        noRecordText.setText(getResources().getString(R.string.points_no_point));
                        noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(
                                activity,
                                R.drawable.ic_no_points));

                        // The new total comes from data.point. As in loadRecords, it is written to
                        // the preference first and then read back for display.
                        AppUtils.savePreference(activity, "UserPoints", data.getString("point"));

                        pointsCoinText.setText(AppUtils.getDecryptedPreference(activity, "UserPoints"));

                        showAlert(activity,
                                resp.getString("alertTitle"),
                                resp.getString("alertMsg"));
                    }

                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "002");

                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }
    /**
     * Must run before bindViews and refreshPoints, which pass activity to requests, dialogs and
     * adapters.
     */
    protected void resetState() {
        activity = this;
    }

    /**
     * Looks up the views that the load callbacks update and wires pull-to-refresh to
     * refreshPoints. The four colours cycle in the refresh spinner.
     */
    protected  void bindViews() {
        receiveButton = findViewById(R.id.btn_points_receive);
        pointsCoinText = findViewById(R.id.tv_points_coin);
        noRecordText = findViewById(R.id.tv_points_no_record);
        noRecordImage = findViewById(R.id.iv_points_no_record);
        pointsList = findViewById(R.id.lv_points);
        refreshLayout = findViewById(R.id.srl_member_points);
        noRecordLayout = findViewById(R.id.ll_points_no_record);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the load starts so that its callbacks know to stop the spinner.
                isRefreshing = true;
                refreshPoints();
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Resets the empty state to match the current tab, shows the stored point total at once, and
     * then reloads that tab's records with a new AuthRequest. Replacing pointRecordRequest here
     * also supplies the defaultPath and fallbackPath that the tab clicks in onClick read.
     */
    protected void refreshPoints() {
        // The list itself is left visible. The load callback sets the visibility of the list and
        // the empty state once the reply arrives.
        noRecordLayout.setVisibility(View.GONE);
        receiveButton.setVisibility(View.GONE);

        if (isReceiveTab) {
            noRecordText.setText(getResources().getString(R.string.points_no_point));
            noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity,
                    R.drawable.ic_no_points));
        } else {
            noRecordText.setText(getResources().getString(R.string.points_no_record));
            noRecordImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity,
                    R.drawable.ic_no_record));
        }
        pointsCoinText.setText(getStoredValue("UserPoints"));

        pointRecordRequest = new AuthRequest(activity);
        if (isReceiveTab) {
            loadRecords(pointRecordRequest.defaultPath);
        } else {
            loadRecords(pointRecordRequest.fallbackPath);
            // Hidden again right after posting, since the history tab never shows the receive
            // button.
            receiveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen first. The exit slide is then chosen:
        // rightward, with the shared flag cleared, when the screen was opened from the coupon
        // flow, and downward otherwise.
        super.onBackPressed();
        if (MainAty.isFromCoupon) {
            MainAty.isFromCoupon = false;
            overridePendingTransition(enterAnim, R.anim.slide_out_right);
        } else {
            overridePendingTransition(enterAnim, R.anim.slide_out_bottom);
        }
    }

    public void onClick(View view) {
        Intent intent;
        // Dispatches clicks by view id. Ids not listed below do nothing.
        switch (view.getId()) {
            case R.id.btn_points_receive:
                receivePoints();
                break;

            case R.id.frame_layout_leaderboard:
                intent = new Intent(MemberPointRecordAty.this, PointRankingboardActivity.class);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.rb_points_history:
                // pointRecordRequest must already exist, which refreshPoints in onCreate
                // guarantees. isReceiveTab is changed after the post, and the callback reads it
                // only when the reply arrives.
                loadRecords(pointRecordRequest.fallbackPath);
                isReceiveTab = false;
                receiveButton.setVisibility(View.GONE);
                break;

            case R.id.rb_points_receive:
                loadRecords(pointRecordRequest.defaultPath);
                isReceiveTab = true;
                break;

            // The close icon slides the screen down with no enter animation and leaves
            // MainAty.isFromCoupon unchanged.
            case R.id.iv_points_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;

            case R.id.click_image_view_finish:
                // The back arrow of the coupon title bar clears the shared flag, finishes the
                // screen, and slides it out to the right.
                MainAty.isFromCoupon = false;
                finish();
                overridePendingTransition(enterAnim, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points);

        // The shared flag decides which of the two title bars is visible, and the other one is
        // hidden.
        if (MainAty.isFromCoupon) {
            findViewById(R.id.linear_layout_title_from_coupon_fragment).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_layout_title_original).setVisibility(View.GONE);

        } else {
            findViewById(R.id.linear_layout_title_from_coupon_fragment).setVisibility(View.GONE);
            findViewById(R.id.linear_layout_title_original).setVisibility(View.VISIBLE);

        }

        // Order matters here: activity must be set and the views bound before refreshPoints
        // touches them.
        resetState();
        bindViews();
        refreshPoints();
    }
}
