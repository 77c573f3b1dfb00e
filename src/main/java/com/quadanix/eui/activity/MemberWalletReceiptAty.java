/*
 * Builds a payment-request QR code. The user types an amount bounded by the balance, and pressing
 * send swaps the input layout for a display layout. That layout shows a QR code encoding a JSON
 * object with userID and amount, the same two keys MemberWalletPayTypeAty reads back from a scan.
 * The friend button instead passes the friend list and balance to the friends screen with
 * isRequest set. The static activity reference lets MemberWalletRequestFriendAty close this screen
 * after a successful request.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;

public class MemberWalletReceiptAty extends BaseScreenActivity {

    private static Activity activity;
    private EditText amountInput;
    private ImageView qrCodeImage;
    private LinearLayout inputLayout;
    private LinearLayout showLayout;
    private TextView amountShowText;
    private TextView balanceText;

    /**
     * Size argument passed to createBarcodeBitmap for the QR image.
     */
    private int qrSize = 600;
    /**
     * The amount field is clamped to this value, so a requested amount never exceeds the user's
     * own balance.
     */
    private int balance = 0;
    private String userId = "";
    private String friendList;

    protected void bindViews(Bundle savedInstanceState) {
        inputLayout = findViewById(R.id.ll_member_wallet_receipt_input);
        amountInput = findViewById(R.id.edt_member_wallet_receipt_amount);
        balanceText = findViewById(R.id.tv_member_wallet_receipt_balance);
        showLayout = findViewById(R.id.ll_member_wallet_receipt_show);
        qrCodeImage = findViewById(R.id.iv_member_wallet_receipt_qrcode);
        amountShowText = findViewById(R.id.tv_member_wallet_receipt_amount_show);
    }

    protected void resetState() {
        activity = this;
        userId = getIntent().getStringExtra("userID");
        friendList = getIntent().getStringExtra("FriendList");
        balance = getIntent().getIntExtra("valueWalletAmount", 0);
    }

    protected void initData() {
        // Shows only the formatted number, without the balance pattern resource the payment
        // screens use.
        balanceText.setText(String.format(AppUtils.formatNumber(balance, 0)));
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Strips one leading zero per change; the replace fires the watcher again.
                if (editable.toString().length() > 1 && editable.toString().startsWith("0")) {
                    editable.replace(0, 1, "");
                }
                // Same clamp as on the payment screens: text over 18 characters, or above the
                // balance, is reset to the balance.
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
        JSONObject objData;
        int payAmount;
        switch (v.getId()) {
            case R.id.iv_member_wallet_receipt_back:
                onBackPressed();
                break;
            case R.id.btn_member_wallet_receipt_send:
                if (amountInput.getText().length() == 0) {
                    showNotice(activity, getString(R.string.member_wallet_receipt_amount_none));
                    return;
                }

                // The layouts switch before the QR code is built, so if encoding fails the display
                // layout appears without a code and the error is only logged.
                inputLayout.setVisibility(View.GONE);
                showLayout.setVisibility(View.VISIBLE);
                try {
                    // Example: with userId "u1" and an entry of 250, the code encodes
                    // {"userID":"u1","amount":250}, and the text below it shows 250 formatted with
                    // zero decimals.
                    payAmount = Integer.valueOf(amountInput.getText().toString());
                    objData = new JSONObject();
                    objData.put("userID", userId);
                    objData.put("amount", payAmount);
                    qrCodeImage.setImageBitmap(AppUtils.createBarcodeBitmap(objData.toString(), BarcodeFormat.QR_CODE, qrSize));
                    amountShowText.setText(AppUtils.formatNumber(payAmount, 0));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                break;
            case R.id.iv_member_wallet_receipt_friend:
                intent.setClass(activity, MemberWalletFriendsAty.class);
                intent.putExtra("FriendList", friendList);
                intent.putExtra("valueWalletAmount", balance);
                // Tells the friends screen the user is making a request rather than paying.
                intent.putExtra("isRequest", true);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            default:
                break;
        }
    }

    public static void finishActivity() {
        // Closes the most recent instance. MemberWalletRequestFriendAty calls this after a request
        // succeeds.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindViews, and the extras must be read before initData
        // uses the balance.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_receipt);
        resetState();
        bindViews(savedInstanceState);
        initData();
    }
}
