/*
 * Fetches the member's wallet requests on every resume, keeps the pending ones in pendingRequests
 * and shows them in a ListView. Tapping a row looks up the requesting user and opens
 * MemberWalletReceiptPaymentAty with the amount to pay. onCreate runs resetState first, which
 * stores this instance in the static currentActivity that serves as the context for the requests,
 * dialogs and adapter. It then runs initViews, which creates pendingRequests. onResume follows and
 * calls loadRequests, whose callback filters the response and hands off to initData to bind the
 * list.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.MemberRequestAdapter;
import com.quadanix.eui.request.QrCodeRequest;
import com.quadanix.eui.request.SessionRequest3;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Lists the member's pending wallet requests: only records whose "status" is false and whose
 * "amount" is negative are kept, as MemberWalletPayTypeAty's badge counts them. The list is reloaded from the server on every onResume.
 */
public class MemberWalletRequestListAty extends BaseScreenActivity {

    private ListView listView;
    /**
     * Wallet balance passed in by the caller under valueWalletAmount, 0 when absent; it is only
     * forwarded to the payment screen.
     */
    private int walletAmount = 0;
    private SessionRequest3 walletRequestApi;
    /**
     * Rows actually shown, as JSON strings kept from rawRequests after filtering; created once in
     * initViews and cleared in place, not replaced, on each load.
     */
    private ArrayList<String> pendingRequests;
    /**
     * Data string from the last successful load; rawRequests below is the same data split into one
     * JSON string per record.
     */
    private String rawData = "";
    private ArrayList<String> rawRequests;
    private MemberRequestAdapter adapter;
    /**
     * Static so closeActivity can finish the screen from elsewhere; it refers to the most recent
     * instance that ran resetState.
     */
    private static Activity currentActivity;

    private QrCodeRequest memberInfoApi;

    /**
     * Asks the server for the profile of userId, sent through setQrCode. On status 1 it opens the
     * payment screen with the user's photo and nickname, the wallet balance, the positive amount
     * and the record id. Status 0 shows the server's alertMsg, and any other status only hides the
     * progress indicator.
     */
    private void openPaymentPage(final String userId, final int payAmount, final String recordId) {
        showProgress(currentActivity);
        memberInfoApi = new QrCodeRequest(currentActivity);
        memberInfoApi.setQrCode(userId);
        HttpApi.post(memberInfoApi.getEndpoint(), memberInfoApi.getBody(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String _response) {
                dismissProgress();
                try {
                    JSONObject res = new JSONObject(_response);
                    int result = res.getInt("status");
                    switch (result) {
                        case 0: // 失败
                            showNotice(currentActivity, res.getString("alertMsg"));
                            break;
                        case 1:
                            try {
                                // A failure while parsing data or reading its fields is reported
                                // with code 001, while a response that cannot be parsed at all
                                // reaches the outer handler and is reported with 002.
                                JSONObject data = new JSONObject(res.getString("data"));
                                Intent intent = new Intent();
                                intent.setClass(currentActivity, MemberWalletReceiptPaymentAty.class);
                                intent.putExtra("userID", userId);
                                intent.putExtra("displayPhoto", data.getString("displayPhoto"));
                                intent.putExtra("nickName", data.getString("nickName"));
                                intent.putExtra("valueWalletAmount", walletAmount);
                                intent.putExtra("valuePayAmount", payAmount);
                                intent.putExtra("recordID", recordId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            } catch (Exception ex) {
                                String err = ex.toString();
                                Logger.logError(err);
                                showDataError(currentActivity, "001");
                            }
                            break;
                    }
                } catch (Exception ex) {
                    String err = ex.toString();
                    Logger.logError(err);
                    showDataError(currentActivity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception t) {
                dismissProgress();
                showNetworkError(currentActivity, t);
            }
        });
    }

    /**
     * Finishes whichever instance last ran resetState, and does nothing if no instance has been
     * created yet.
     */
    public static void closeActivity() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    // 向服务器请求数据
    private void loadRequests() {
        // Each call builds a fresh request, and both callbacks dismiss the progress indicator
        // first so it is hidden whatever happens next.
        showProgress(currentActivity);
        walletRequestApi = new SessionRequest3(currentActivity);
        HttpApi.post(walletRequestApi.getEndpoint(), walletRequestApi.getBody(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String _response) {
                dismissProgress();
                try {
                    JSONObject res = new JSONObject(_response);
                    int result = res.getInt("status");
                    switch (result) {
                        case 0: // 失败
                            showNoticeWithOptions(currentActivity, res.getString("alertMsg"),
                                    true, true);
                            break;
                        case 1:
                            try {
                                rawData = res.getString("data");
                                rawRequests = JsonUtil.jsonToStringList(rawData);
                                // Clearing in place means a reload replaces the rows from the
                                // previous resume instead of appending to them.
                                pendingRequests.clear();
                                // 需要过滤记录
                                for (int i = 0; i < rawRequests.size(); i++) {
                                    JSONObject obj = new JSONObject(rawRequests.get(i));
                                    // For example, a record with status false and amount -300 is
                                    // kept, while amount 200 or status true is skipped. A record
                                    // with no amount makes getInt throw, and the whole load is
                                    // then reported as a data error.
                                    if (!JsonUtil.getBoolean(obj, "status")) {
                                        if (obj.getInt("amount") < 0) { // 待收款的金额一定是负的
                                            pendingRequests.add(rawRequests.get(i));
                                        }
                                    }
                                }
                                // The list is bound only here, after filtering, so initData always
                                // sees the freshly rebuilt list.
                                initData();
                            } catch (Exception ex) {
                                String err = ex.toString();
                                Logger.logError(err);
                                showDataErrorDialog(currentActivity, "001", true);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    String err = ex.toString();
                    Logger.logError(err);
                    showDataErrorDialog(currentActivity, "002", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception t) {
                dismissProgress();
                showNetworkErrorDialog(currentActivity, true, t);
            }
        });
    }

    /**
     * Called from onCreate after resetState; pendingRequests must exist before onResume triggers
     * the first loadRequests, which clears it.
     */
    protected void initViews(Bundle extras) {
        listView = (ListView) findViewById(R.id.lv_member_wallet_request);
        pendingRequests = new ArrayList<String>();
    }

    protected void resetState() {
        currentActivity = this;
        walletAmount = getIntent().getIntExtra("valueWalletAmount", 0);
    }

    /**
     * A non-empty load builds a new adapter and click listener each time. An empty load notifies
     * any adapter left from an earlier load that its data changed, then shows the "no requests"
     * notice.
     */
    protected void initData() {
        if (pendingRequests.size() == 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            showNoticeWithOptions(currentActivity, getString(R.string.member_wallet_request_none),
                    true, true);
        } else {
            adapter = new MemberRequestAdapter(currentActivity,
                    R.layout.item_member_wallet_request, pendingRequests);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
                    try {
                        JSONObject obj = new JSONObject(pendingRequests.get(_position));
                        // Stored amounts of kept rows are negative, so the value is negated for
                        // payment: an amount of -300 is passed as 300.
                        openPaymentPage(
                                obj.getString("receiveUserID"),
                                -obj.getInt("amount"),
                                obj.getString("recordID")
                        );
                    } catch (Exception ex) {
                        String err = ex.toString();
                        Logger.logError(err);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays slide_out_right for the leaving screen, with no animation for the screen that
        // appears.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    // 响应点击事件
    public void onClick(View _view) {
        Intent cIntent = new Intent();
        Bundle cAttr = new Bundle();
        switch (_view.getId()) {
            case R.id.iv_member_wallet_request_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_request_list);
        resetState();
        initViews(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means that returning from the payment screen shows the list as the server
        // now returns it.
        loadRequests();
    }

}
