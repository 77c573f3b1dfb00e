/*
 * Shows the wallet pay-type screen. On creation it reads the friend list and wallet balance from
 * the launching intent, then posts a session request whose list reply decides whether a badge is
 * shown. Clicks open a camera scan, a friends screen or a request list. A scan result comes back
 * through onActivityResult with request code 213 and is posted as a QR request, and the reply
 * opens either a receipt-payment screen or a plain payment screen. The static activity reference,
 * set in resetState, lets other screens close this one through finishActivity, and the static
 * walletAmount and payAmount are shared by all instances.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.camera.CameraScanAty;
import com.quadanix.eui.request.QrCodeRequest;
import com.quadanix.eui.request.SessionRequest3;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberWalletPayTypeAty extends BaseScreenActivity {

    /**
     * Static handle to the most recent instance. It is set in resetState, serves as the context
     * for the network callbacks and is what finishActivity closes; each new instance overwrites
     * it.
     */
    private static Activity activity;
    /**
     * True only when the last scanned text parsed as JSON with both amount and userID. The success
     * callback in routeToPayment reads it later to pick the destination screen.
     */
    private boolean isScanned = false;
    private SessionRequest3 listRequest;
    private QrCodeRequest payRequest;
    private TextView requestNewBadge;

    /**
     * Raw string passed on unchanged to the friends screen; getStringExtra returns null when the
     * extra is absent.
     */
    private String friendList = "";
    /**
     * Static, so the value from the latest launch is seen by every instance; it defaults to 0 when
     * the extra is missing.
     */
    private static int walletAmount = 0;
    /**
     * Filled from a JSON scan and forwarded only when isScanned is true.
     */
    private static int payAmount = 0;

    protected void bindViews(Bundle savedInstanceState) {
        requestNewBadge = findViewById(R.id.tv_member_wallet_pay_type_request_new);
    }

    protected void resetState() {
        // Must run before initData, because loadRequestList uses activity as its context.
        activity = this;
        friendList = getIntent().getStringExtra("FriendList");
        walletAmount = getIntent().getIntExtra("valueWalletAmount", 0);
    }

    protected void initData() {
        // The badge starts hidden, and only loadRequestList can make it visible.
        requestNewBadge.setVisibility(View.GONE);

        loadRequestList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled scan or other non-OK result falls through with no action.
        if (resultCode == RESULT_OK) {
            new Intent();
            Bundle bundle = new Bundle();
            // 213: result of the wallet QR scan
            if (requestCode == 213) {
                // Relies on the camera screen returning its text under the strResult extra.
                String strResult = intent.getExtras().getString("strResult");
                // the scanned code is either a JSON receipt or a plain user ID
                try {
                    // Example: the text {"userID":"u1","amount":50} sets payAmount to 50 and
                    // routes "u1" down the receipt path. The plain text "u1" fails to parse, so
                    // the whole string becomes the user ID on the plain payment path. A JSON
                    // object missing amount or userID also throws and is treated as plain text.
                    JSONObject objData = new JSONObject(strResult);
                    payAmount = objData.getInt("amount");
                    // Set before routeToPayment because its asynchronous callback reads this flag
                    // afterwards.
                    isScanned = true;
                    routeToPayment(objData.getString("userID"));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    // Reset so that a previous JSON scan does not send this plain ID to the
                    // receipt screen.
                    isScanned = false;
                    routeToPayment(strResult);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_member_wallet_pay_type_back:
                onBackPressed();
                break;
            case R.id.btn_member_wallet_pay_type_scan:
                bundle.putString("CameraType", "WALLET_SCAN");
                intent.putExtras(bundle);
                intent.setClass(activity, CameraScanAty.class);
                // Request code 213 must match the check in onActivityResult, or the scan result is
                // ignored.
                startActivityForResult(intent, 213);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.btn_member_wallet_pay_type_friend:
                intent.setClass(activity, MemberWalletFriendsAty.class);
                // Forwards the same extra keys this screen received, so the friends screen reads
                // them under the same names.
                intent.putExtra("FriendList", friendList);
                intent.putExtra("valueWalletAmount", walletAmount);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.btn_member_wallet_pay_type_request:
                intent.setClass(activity, MemberWalletRequestListAty.class);
                intent.putExtra("valueWalletAmount", walletAmount);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the scanned ID as a QR request. Status 1 means the server resolved a member whose
     * nested data supplies displayPhoto and nickName. Status 0 shows the server's alertMsg. Any
     * other status only dismisses the progress indicator.
     */
    private void routeToPayment(String paramsQR) {
        // Every branch of the callback, including onFailure, dismisses this indicator first.
        showProgress(activity);
        payRequest = new QrCodeRequest(activity);
        payRequest.setQrCode(paramsQR);
        HttpApi.post(payRequest.getEndpoint(), payRequest.getBody(), new StringCallback() {
            @Override
            public void onSuccess(String json) {
                dismissProgress();
                try {
                    JSONObject objResponse = new JSONObject(json);
                    switch (objResponse.getInt("status")) {
                        case 1:
                            try {
                                // data holds a JSON string inside the response and is parsed
                                // separately. A missing photo or nickname lands in the catch below
                                // with code 001.
                                JSONObject objMember = new JSONObject(objResponse.getString("data"));
                                if (isScanned) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, MemberWalletReceiptPaymentAty.class);
                                    // On the JSON path this is the extracted userID, not the whole
                                    // scanned text.
                                    intent.putExtra("userID", paramsQR);
                                    intent.putExtra("displayPhoto", objMember.getString("displayPhoto"));
                                    intent.putExtra("nickName", objMember.getString("nickName"));
                                    intent.putExtra("valueWalletAmount", walletAmount);
                                    // Only the receipt path carries the scanned amount; the plain
                                    // payment screen lets the user type one.
                                    intent.putExtra("valuePayAmount", payAmount);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, MemberWalletPaymentAty.class);
                                    intent.putExtra("userID", paramsQR);
                                    intent.putExtra("displayPhoto", objMember.getString("displayPhoto"));
                                    intent.putExtra("nickName", objMember.getString("nickName"));
                                    intent.putExtra("valueWalletAmount", walletAmount);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                }
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                showDataError(activity, "001");
                            }
                            break;
                        case 0:
                            showNotice(activity, objResponse.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Code 002 marks an unparsable envelope or missing status, as distinct from
                    // 001 for a bad member payload.
                    showDataError(activity, "002");
                    Logger.logError(e.toString());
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
     * Lets other screens close this one without holding a reference. It does nothing if no
     * instance has run resetState.
     */
    public static void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Shows the badge when at least one list entry has a false status and a negative amount, and
     * stops scanning at the first match.
     */
    private void loadRequestList() {
        showProgress(activity);
        listRequest = new SessionRequest3(activity);
        HttpApi.post(listRequest.getEndpoint(), listRequest.getBody(), new StringCallback() {
            @Override
            public void onSuccess(String json) {
                dismissProgress();
                try {
                    JSONObject objResponse = new JSONObject(json);
                    switch (objResponse.getInt("status")) {
                        case 1:
                            try {
                                JSONObject objData;
                                // Example: for
                                // [{"status":true,"amount":-5},{"status":false,"amount":-5}], the
                                // first entry is skipped because its status is true, and the
                                // second shows the badge. An entry with a false status and an
                                // amount of 0 or more leaves the badge hidden. The break exits
                                // only the for loop, not the switch.
                                ArrayList<String> listData = JsonUtil.toStringList(objResponse.getString("data"));
                                for (int i = 0; i < listData.size(); i++) {
                                    objData = new JSONObject(listData.get(i));
                                    if (!JsonUtil.getBoolean(objData, "status")) {
                                        if (objData.getInt("amount") < 0) {
                                            requestNewBadge.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e2) {
                                Logger.logError(e2.toString());
                                // Unlike routeToPayment, failures here use the dialog variants
                                // with an extra true argument.
                                showDataErrorDialog(activity, "001", true);
                            }
                            break;
                        case 0:
                            showNoticeWithOptions(activity, objResponse.getString("alertMsg"), true, true);
                            break;
                        default:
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout is set before bindViews so findViewById finds the views.
        // resetState runs before initData so the context and extras are ready, and bindViews runs
        // before initData so requestNewBadge is not null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_pay_type);
        resetState();
        bindViews(savedInstanceState);
        initData();
    }
}
