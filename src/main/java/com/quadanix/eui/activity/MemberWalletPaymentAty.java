/*
 * Lets the user type an amount to pay a member whose ID, photo, nickname and wallet balance arrive
 * as intent extras. A text watcher removes leading zeros and keeps the amount no larger than the
 * balance. The send button forwards the user ID, nickname and amount to the security-verify
 * screen. The static activity reference lets other screens close this one through finishActivity.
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
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberWalletPaymentAty extends BaseScreenActivity {

    /**
     * Overwritten by each new instance in resetState; it is also the context used for Glide and
     * for notices.
     */
    private static Activity activity;
    private ImageView userPhoto;
    private EditText amountInput;
    private TextView balanceText;
    private TextView userNameText;

    /**
     * Upper bound for the typed amount. It is 0 when the extra is missing, which clamps any
     * nonzero entry to 0.
     */
    private int balance = 0;
    private String userId = "";
    private String displayPhoto = "";
    private String nickName = "";

    protected void bindViews(Bundle savedInstanceState) {
        userPhoto = findViewById(R.id.iv_member_wallet_payment_user_photo);
        amountInput = findViewById(R.id.edt_member_wallet_payment_amount);
        balanceText = findViewById(R.id.tv_member_wallet_payment_balance);
        userNameText = findViewById(R.id.tv_member_wallet_payment_user_name);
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
        // The balance string resource is a format pattern that receives the balance formatted with
        // zero decimals.
        balanceText.setText(String.format(getString(R.string.member_wallet_payment_balance), AppUtils.formatNumber(balance, 0)));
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
                // Drops one leading zero per change, so "05" becomes "5", while a lone "0" is
                // kept. Editing inside afterTextChanged fires the watcher again, and the checks
                // then rerun on the new text.
                if (editable.toString().length() > 1 && editable.toString().startsWith("0")) {
                    editable.replace(0, 1, "");
                }
                // Text longer than 18 characters is clamped before it is parsed, since 19 digits
                // can exceed the long range. Example: with a balance of 300, typing "450" resets
                // the field to "300". That setText fires the watcher again, and "300" passes.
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
            case R.id.btn_member_wallet_payment_send:
                // An empty field stops here. A nonempty field has already been clamped to at most
                // the int balance, so Integer.valueOf receives a value in int range.
                if (amountInput.getText().length() == 0) {
                    showNotice(activity, getString(R.string.member_wallet_payment_amount_none));
                    return;
                }
                intent.setClass(activity, MemberTransferSecurityVerifyAty.class);
                intent.putExtra("userID", userId);
                intent.putExtra("nickName", nickName);
                intent.putExtra("amount", Integer.valueOf(amountInput.getText().toString()));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;
            case R.id.iv_member_wallet_payment_close:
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
        // The layout must be set before bindViews, and the extras must be read before initData
        // fills the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_payment);
        resetState();
        bindViews(savedInstanceState);
        initData();
    }
}
