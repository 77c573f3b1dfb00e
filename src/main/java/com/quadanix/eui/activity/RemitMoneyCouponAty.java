/*
 * Lets the user choose a remittance coupon, either from a list or by typing a serial number. The
 * coupon list is loaded for the payee country, which defaults to "ID". A "not use" entry is always
 * placed first. submitCoupon decides the path: a selected list row is read locally, while typed
 * text is sent to the server by applyCoupon. Either path fills couponId, couponName, extraRate and
 * minusFee and ends in returnCouponResult, which returns them to the caller.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RemitCouponAdapter;
import com.quadanix.eui.request.CountryListRequest;
import com.quadanix.eui.request.SerialNumRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.StringUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class RemitMoneyCouponAty extends BaseScreenActivity {
    private Activity activity;

    /**
     * Index 0 always holds the "not use" entry, so adapter selection indexes line up with the
     * server entries shifted by one.
     */
    private ArrayList<String> couponList;
    public EditText couponEdit;
    private ListView couponListView;
    private TextView noDataText;
    private CountryListRequest couponListRequest;
    private SerialNumRequest couponApplyRequest;
    private RemitCouponAdapter couponAdapter;

    /**
     * These four fields hold the coupon values as strings until returnCouponResult converts the
     * rate and fee.
     */
    private String couponId;
    private String couponName;
    private String extraRate;
    private String minusFee;

    private String payeeCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_money_coupon);
        resetState();
        bindViews(savedInstanceState);
        initState();
    }

    protected void bindViews(Bundle savedInstanceState) {
        couponEdit = (EditText) findViewById(R.id.edt_remit_money_coupon);
        couponListView = (ListView) findViewById(R.id.lv_remit_money_coupon);
        noDataText = (TextView) findViewById(R.id.tv_remit_money_coupon_no_data);
        couponEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text becomes non-empty the list selection is cleared, so submitCoupon
                // sends the typed code instead of a previously selected row.
                if (!couponEdit.getText().toString().equals("") && couponAdapter != null)
                    couponAdapter.clearSelection();
            }
        });
    }

    protected void resetState() {
        activity = this;
        payeeCountry = getIntent().getStringExtra("payeeCountry");
        // A missing or empty "payeeCountry" extra falls back to "ID" for both the list and the
        // serial requests.
        if (StringUtils.isEmpty(payeeCountry))
            payeeCountry = "ID";
    }

    protected void initState() {
        loadCoupons();
    }

    private void loadCoupons() {
        showProgress(activity);
        couponListRequest = new CountryListRequest(activity);
        couponListRequest.setCountry(payeeCountry);
        HttpApi.post(couponListRequest.getUrl(), couponListRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject resObj = new JSONObject(result);
                    int status = resObj.getInt("status");
                    switch (status) {
                        case 1:

                            // A local entry with an empty couponID and a zero rate and fee;
                            // choosing it returns couponRate 0.0 and couponFee 0.
                            String noUseCoupon = "{"
                                    + "\"couponID\"" + ":" + "\"" + "\","
                                    + "\"name\"" + ":" + "\"" + getResources().getString(R.string.remit_money_coupon_not_use) + "\","
                                    + "\"extraRate\"" + ":" + 0 + ","
                                    + "\"minusFee\"" + ":" + 0
                                    + "}";
                            couponList = new ArrayList<>();
                            couponList.add(noUseCoupon);
                            couponList.addAll(AppUtils.jsonToStringList(resObj.getString("data")));
                            // A size of 1 means the server returned no coupons, so the no-data
                            // text shows while the list still offers the "not use" row.
                            if (couponList.size() == 1) noDataText.setVisibility(View.VISIBLE);
                            else noDataText.setVisibility(View.GONE);

                            couponAdapter = new RemitCouponAdapter(activity, R.layout.item_remit_coupon, couponList);
                            couponListView.setAdapter(couponAdapter);
                            break;
                        case 0:
                            showAlertWithOptions(activity, resObj.getString("alertTitle"), resObj.getString("alertMsg"), true, false);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, false, e);
            }
        });
    }

    private void applyCoupon() {
        showProgress(activity);
        couponApplyRequest = new SerialNumRequest(activity);
        couponApplyRequest.setCountry(payeeCountry);
        // The typed text is sent as it is; submitCoupon only calls this when no row is selected
        // and the text is non-empty.
        couponApplyRequest.setSerialNum(couponEdit.getText().toString());
        HttpApi.post(couponApplyRequest.getUrl(), couponApplyRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject resObj = new JSONObject(result);
                    int status = resObj.getInt("status");
                    switch (status) {
                        case 1:
                            // A parse error here or in returnCouponResult falls to the catch below
                            // and shows error "004".
                            JSONObject data = new JSONObject(resObj.getString("data"));
                            couponId = data.getString("couponID");
                            couponName = data.getString("name");
                            extraRate = data.getString("extraRate");
                            minusFee = data.getString("minusFee");
                            returnCouponResult();
                            break;
                        case 0:
                            showAlert(activity, resObj.getString("alertTitle"), resObj.getString("alertMsg"));
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataError(activity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }

    private void returnCouponResult() {
        Logger.logDebug("sendCouponData");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("couponID", couponId);
        bundle.putString("couponName", couponName);
        // extraRate is parsed as a double and minusFee as an integer, so a fee string such as
        // "10.5" throws NumberFormatException, which reaches the caller's catch; for example "0.5"
        // and "30" give 0.5 and 30.
        bundle.putDouble("couponRate", Double.parseDouble(extraRate));
        bundle.putInt("couponFee", Integer.valueOf(minusFee));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // finish comes after setResult so the caller receives the extras; the transition call
        // after it gives the slide-out exit.
        finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_remit_money_coupon_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            case R.id.btn_remit_money_coupon_send:
                submitCoupon();
                break;
        }
    }

    private void submitCoupon() {
        // Cases are checked in order: with no selected row and empty text, a notice is shown; a
        // selected row is used even if text was typed after selecting; otherwise the typed serial
        // is sent to the server.
        if ((couponAdapter == null || couponAdapter.getSelectedIndex() == -1) && couponEdit.getText().toString().equals("")) {
            showNotice(activity, getResources().getString(R.string.remit_money_coupon_null));
        } else if (couponAdapter != null && couponAdapter.getSelectedIndex() != -1) {
            Logger.logDebug("COUPON TICKET");
            try {
                // The selected index maps directly into couponList; for example, index 0 returns
                // the "not use" entry.
                JSONObject obj = new JSONObject(couponList.get(couponAdapter.getSelectedIndex()));
                couponId = obj.getString("couponID");
                couponName = obj.getString("name");
                extraRate = obj.getString("extraRate");
                minusFee = obj.getString("minusFee");
                returnCouponResult();
            } catch (Exception e) {
                // Failures here are only logged, so the screen stays open with no message.
                Logger.logError(e.toString());
            }
        } else {
            applyCoupon();
        }
    }
}
