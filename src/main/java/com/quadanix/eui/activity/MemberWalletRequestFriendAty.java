/*
 * Sends a money request to a friend whose ID, photo and nickname arrive as extras. The user types
 * an amount, and send posts a transfer request carrying the friend ID and that amount. A status 1
 * reply shows the server's message and closes the friends and receipt screens through their static
 * finishActivity methods; status 0 shows the message as a notice. The amount field is clamped to
 * the user's own wallet balance, as on the payment screens.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.request.TransferRequest2;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class MemberWalletRequestFriendAty extends BaseScreenActivity {

    private static Activity activity;
    private ImageView userPhoto;
    private EditText amountInput;
    private TextView userNameText;

    /**
     * Upper bound for the typed amount; it is 0 if the extra is missing.
     */
    private int balance = 0;
    /**
     * Set in onClick just before sendRequest reads it.
     */
    private int requestAmount = 0;
    private String userId = "";
    private String displayPhoto = "";
    private String nickName = "";
    private TransferRequest2 requestApi;

    protected void bindViews(Bundle savedInstanceState) {
        userPhoto = (ImageView) findViewById(R.id.iv_member_wallet_request_friend_user_photo);
        amountInput = (EditText) findViewById(R.id.edt_member_wallet_request_friend_amount);
        userNameText = (TextView) findViewById(R.id.tv_member_wallet_request_friend_user_name);
    }

    protected void resetState() {
        activity = this;
        userId = getIntent().getStringExtra("userID");
        displayPhoto = getIntent().getStringExtra("displayPhoto");
        nickName = getIntent().getStringExtra("nickName");
        balance = getIntent().getIntExtra("valueWalletAmount", 0);
    }

    protected void initData() {
        userNameText.setText(nickName);
        Glide.with(activity).load(displayPhoto).apply(new RequestOptions().circleCrop()).into(userPhoto);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips one leading zero per change; the edit fires the watcher again.
                if (editable.toString().length() > 1 && editable.toString().startsWith("0")) {
                    editable.replace(0, 1, "");
                }
                // Text over 18 characters, or above the balance, is reset to the balance; for
                // example, with a balance of 100, "120" becomes "100".
                if (editable.length() > 0 && (editable.length() > 18 || Long.valueOf(editable.toString()) > balance)) {
                    amountInput.setText(String.valueOf(balance));
                }
            }
        });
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
            case R.id.btn_member_wallet_request_friend_send:

                // An empty field shows a notice and sends nothing.
                if (amountInput.getText().length() == 0) {
                    showNotice(activity, getString(R.string.member_wallet_payment_amount_none));
                    return;
                }

                // The watcher has already clamped the text to at most the int balance, so it
                // parses within int range.
                requestAmount = Integer.valueOf(amountInput.getText().toString());
                sendRequest();
                break;
            case R.id.iv_member_wallet_request_friend_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the friend ID and requestAmount. Every callback path dismisses the progress indicator
     * before handling the reply.
     */
    private void sendRequest() {
        showProgress(activity);
        requestApi = new TransferRequest2(activity);
        requestApi.setFrdUserId(userId);
        requestApi.setAmount(requestAmount);
        HttpApi.post(requestApi.getEndpoint(), requestApi.getBody(), new StringCallback() {
            @Override
            public void onSuccess(String json) {
                dismissProgress();
                JSONObject objResponse = null;
                try {
                    objResponse = new JSONObject(json);
                    switch (objResponse.getInt("status")) {
                        case 1:

                            try {
                                // Shows the server's message in the option dialog before the other
                                // screens are closed; this screen itself is not finished here.
                                showNoticeWithOptions(activity, objResponse.getString("alertMsg"), true, true);

                                // Each call finishes the most recent instance of that screen and
                                // does nothing if none has run.
                                MemberWalletFriendsAty.finishActivity();
                                MemberWalletReceiptAty.finishActivity();

                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // Code 001 covers a missing alertMsg on a success reply.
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
                    Logger.logError(e.toString());
                    // Code 002 covers an unparsable reply or a missing status.
                    showDataError(activity, "002");
                }
            }


            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                // Network failures only dismiss the progress indicator and report the exception;
                // the typed amount stays in place.
                showNetworkError(activity, e);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before bindViews, and the extras are read before initData fills the
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_request_friend);
        resetState();
        bindViews(savedInstanceState);
        initData();
    }

}
