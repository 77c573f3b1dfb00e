/*
 * Confirmation screen reached after scanning a receipt QR code. It shows the payee's photo and
 * nickname, the sender's balance and the fixed amount from the code, with no amount input. Send
 * forwards the user ID, nickname, amount and record ID to the security-verify screen, and close
 * returns with a slide-down animation.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberWalletReceiptPaymentAty extends BaseScreenActivity {

    private static Activity activity;
    private ImageView userPhoto;
    private TextView balanceText;
    private TextView userNameText;
    private TextView amountText;

    private int balance = 0;
    private int payAmount = 0;
    private String userId = "";
    private String displayPhoto = "";
    private String nickName = "";
    /**
     * Read from the recordID extra. MemberWalletPayTypeAty does not put this extra, so the field
     * is null when that screen opens this one, and it is forwarded as is.
     */
    private String recordId = "";

    protected void bindViews(Bundle savedInstanceState) {
        userPhoto = (ImageView) findViewById(R.id.iv_member_wallet_receipt_payment_user_photo);
        balanceText = (TextView) findViewById(R.id.tv_member_wallet_receipt_payment_balance);
        userNameText = (TextView) findViewById(R.id.tv_member_wallet_receipt_payment_user_name);
        amountText = (TextView) findViewById(R.id.tv_member_wallet_receipt_payment_amount);
    }

    protected void resetState() {
        activity = this;
        userId = getIntent().getStringExtra("userID");
        displayPhoto = getIntent().getStringExtra("displayPhoto");
        nickName = getIntent().getStringExtra("nickName");
        balance = getIntent().getIntExtra("valueWalletAmount", 0);
        payAmount = getIntent().getIntExtra("valuePayAmount", 0);
        recordId = getIntent().getStringExtra("recordID");
        // Only userId gets an empty default; the other strings stay null when their extras are
        // absent.
        if (userId == null) userId = "";
    }

    protected void initData() {
        userNameText.setText(nickName);
        balanceText.setText(String.format(getString(R.string.member_wallet_payment_balance), AppUtils.formatNumber(balance, 0)));
        Glide.with(activity).load(displayPhoto).apply(new RequestOptions().circleCrop()).into(userPhoto);
        // Shows the amount taken from the scanned code, which is 0 if the extra was missing.
        amountText.setText(AppUtils.formatNumber(payAmount, 0));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides down to match the slide_in_bottom animation that opened this screen.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_member_wallet_receipt_payment_send:
                intent.setClass(activity, MemberTransferSecurityVerifyAty.class);
                intent.putExtra("userID", userId);
                intent.putExtra("nickName", nickName);
                // The amount comes from the scan and cannot be edited on this screen.
                intent.putExtra("amount", payAmount);
                intent.putExtra("recordID", recordId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.iv_member_wallet_receipt_payment_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    public static void finishActivity() {
        // Closes the most recent instance, if one has run resetState.
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initData fills the views, and the views are bound before initData
        // uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_receipt_payment);
        resetState();
        bindViews(savedInstanceState);
        initData();
    }
}
