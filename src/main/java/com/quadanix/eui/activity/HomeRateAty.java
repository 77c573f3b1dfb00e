/*
 * Shows exchange rates for five countries, each as a rate text paired with a currency-code text.
 * onCreate binds the views and fills them with placeholders. onResume posts a HistoryRequest
 * through HttpApi, so the values are fetched again each time the screen comes to the front. The
 * callback either writes each country's rate and isoCode into its pair of TextViews or shows a
 * dialog and restores the placeholders through resetRates.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quadanix.eui.R;
import com.quadanix.eui.request.HistoryRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class HomeRateAty extends BaseScreenActivity {

    private LinearLayout rateLayout;
    private TextView idRateText, usaRateText, phRateText, vnRateText, thRateText;
    private TextView idUnitText, usaUnitText, phUnitText, vnUnitText, thUnitText;

    private Activity activity;
    private HistoryRequest rateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_rate);
        // resetState must run before initContent because the Glide call uses the activity field it
        // sets, and bindViews must run before initContent because resetRates writes to the bound
        // TextViews.
        resetState();
        bindViews(savedInstanceState);
        initContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate, so the rates are
        // requested again whenever the user returns to this screen.
        loadRates();
    }

    protected void bindViews(Bundle savedInstanceState) {
        rateLayout = (LinearLayout) findViewById(R.id.ll_home_rate_main);
        idRateText = (TextView) findViewById(R.id.tv_home_rate_id);
        usaRateText = (TextView) findViewById(R.id.tv_home_rate_usa);
        phRateText = (TextView) findViewById(R.id.tv_home_rate_ph);
        vnRateText = (TextView) findViewById(R.id.tv_home_rate_vn);
        thRateText = (TextView) findViewById(R.id.tv_home_rate_th);
        idUnitText = (TextView) findViewById(R.id.tv_home_unit_id);
        usaUnitText = (TextView) findViewById(R.id.tv_home_unit_usa);
        phUnitText = (TextView) findViewById(R.id.tv_home_unit_ph);
        vnUnitText = (TextView) findViewById(R.id.tv_home_unit_vn);
        thUnitText = (TextView) findViewById(R.id.tv_home_unit_th);
    }

    protected void resetState() {
        activity = this;
    }

    protected void initContent() {

        // Glide decodes the drawable asynchronously and hands it to this target. setBackground
        // exists only from API 16 (JELLY_BEAN), so on older devices the layout keeps whatever
        // background it already had.
        Glide.with(activity).load(R.drawable.exchange_rate_map).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    rateLayout.setBackground(resource);
                }
            }
        });

        // Shows "???" rates and empty codes until loadRates supplies real values.
        resetRates();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A zero enter animation leaves the revealed screen still while this one slides out to the
        // right; the back icon in onClick uses the same pair.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home_rate_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }

    private void loadRates() {
        showProgress(activity);

        // request server
        rateRequest = new HistoryRequest(activity);
        HttpApi.post(rateRequest.getEndpoint(), rateRequest.toJsonString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String data) {
                Logger.logDebug(data);
                try {
                    dismissProgress();
                    JSONObject json = new JSONObject(data);
                    int status = json.getInt("status");
                    // Only status 0 and 1 are handled; any other value just closes the progress
                    // indicator and leaves the current texts as they are.
                    switch (status) {
                        case 0:
                            showNoticeWithOptions(activity, json.getString("alertMsg"), true, true);
                            resetRates();
                            break;

                        case 1:
                            try {
                                // The "data" field is read as a string and parsed again, so the
                                // country map arrives as JSON text. Each of the keys ID, PH, VN,
                                // US and TH must map to an object with rate and isoCode strings.
                                JSONObject objData =  new JSONObject(json.getString("data"));

                                idRateText.setText(objData.getJSONObject("ID").getString("rate"));
                                phRateText.setText(objData.getJSONObject("PH").getString("rate"));
                                vnRateText.setText(objData.getJSONObject("VN").getString("rate"));
                                usaRateText.setText(objData.getJSONObject("US").getString("rate"));
                                thRateText.setText(objData.getJSONObject("TH").getString("rate"));

                                idUnitText.setText(objData.getJSONObject("ID").getString("isoCode"));
                                phUnitText.setText(objData.getJSONObject("PH").getString("isoCode"));
                                vnUnitText.setText(objData.getJSONObject("VN").getString("isoCode"));
                                usaUnitText.setText(objData.getJSONObject("US").getString("isoCode"));
                                thUnitText.setText(objData.getJSONObject("TH").getString("isoCode"));

                            } catch (Exception e) {
                                // If a key is missing, earlier setText calls may already have
                                // shown real values, so resetRates puts all ten fields back to
                                // placeholders rather than leaving a mix.
                                Logger.logError(e.toString());
                                showDataError(activity, "001");
                                resetRates();
                            }
                            break;
                    }
                } catch (Exception e) {
                    // Reached when the whole response is not JSON or has no int status. The dialog
                    // and reset are wrapped again, so an exception from them is only logged.
                    try {
                        Logger.logError(e.toString());
                        showDataErrorDialog(activity, "002", true);
                        resetRates();
                    } catch (Exception e1) {
                        Logger.logError(e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    dismissProgress();

                    showNetworkErrorDialog(activity, true, e);
                    Logger.logDebug(e.toString());
                } catch (Exception ex) {
                    Logger.logError(ex.toString());
                }
            }
        });
    }

    /**
     * Each rate gets "???" and each code an empty string, so no value from an earlier response
     * remains after a failure.
     */
    private void resetRates() {
        idRateText.setText("???");
        phRateText.setText("???");
        vnRateText.setText("???");
        usaRateText.setText("???");
        thRateText.setText("???");

        idUnitText.setText("");
        phUnitText.setText("");
        vnUnitText.setText("");
        usaUnitText.setText("");
        thUnitText.setText("");
    }
}
