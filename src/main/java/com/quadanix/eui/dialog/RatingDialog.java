/*
 * Shows a full-width rating dialog with a star bar and a submit button, and posts the chosen
 * rating for one payment to the server. A submit tap shows the shared loading indicator and sends
 * a TransferRatingRequest through HttpApi. On reply it either closes the dialog with a toast or
 * reports the problem through the MessageDialog helpers.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.quadanix.eui.R;
import com.quadanix.eui.request.TransferRatingRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.util.ToastUtils;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.RatingBar;

import okhttp3.Call;

import org.json.JSONObject;

public class RatingDialog extends MessageDialog implements android.view.View.OnClickListener {
    public Activity activity;
    public Button submitButton;

    private TransferRatingRequest request;

    /**
     * Starts empty, so without setPaymentId an empty string is passed to setTransferID.
     */
    private String paymentId = "";
    private View.OnClickListener submitListener;

    public RatingBar ratingBar;
    private boolean finishOnDone = false;


    public RatingDialog(Activity a) {
        super(a, R.style.MyDialog);
        this.activity = a;
    }

    private void submitRating() {

        this.showLoading(this.activity);

        this.request = new TransferRatingRequest(this.activity);

        this.request.setRating(this.getRatingStars());
        this.request.setTransferID(this.paymentId);
        // finishOnDone is sent through setFromCreate; the dialog has no other use for it.
        this.request.setFromCreate(this.finishOnDone);

        HttpApi.post(this.request.getUrl(), this.request.toRequestString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String result) {
                try {

                    // The indicator is hidden before parsing, so it goes away on every reply,
                    // including malformed ones.
                    dismissLoading();

                    JSONObject data = new JSONObject(result);

                    // Status 1 closes the dialog with a toast; status 0 keeps it open and shows
                    // the server's alertMsg; any other status does nothing further.
                    switch (data.getInt("status")) {
                        case 1:

                            ToastUtils.createRatingToast(activity).show();
                            RatingDialog.this.dismiss();

                            break;
                        case 0:
                            showMessage(
                                    activity, data.getString("alertMsg")
                            );
                            break;
                    }

                } catch (Exception e) {
                    // Invalid JSON or a missing status or alertMsg key lands here and is reported
                    // with code "004".
                    Logger.logError(e.toString());
                    showDataError(activity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {

                dismissLoading();

                // Passing true makes the notice finish the host activity with a slide_out_right
                // exit once OK is tapped.
                showInternetError(
                        activity,
                        true
                );

            }
        });


    }

    private int getRatingStars() {

        // The cast truncates toward zero; for example, a step value of 3.5 is sent as 3.
        return (int) this.ratingBar.getStarStep();

    }


    public RatingDialog setPaymentId(String p) {
        this.paymentId = p;
        return this;
    }

    public RatingDialog setDismissable(boolean d) {
        this.setCancelable(d);
        this.setCanceledOnTouchOutside(d);
        return this;
    }

    public RatingDialog setFinishOnDone(boolean d) {
        this.finishOnDone = d;
        return this;
    }

    protected void bindButton() {

        if (this.submitListener != null) {
            this.submitButton.setOnClickListener(this.submitListener);
        } else {
            this.submitButton.setOnClickListener(this);
        }

    }

    @Override
    public void dismiss() {
        // Logged on every call, including calls that the guard below turns into no-ops.
        Logger.logDebug("PaymentRatingDialog dismiss");
        if (activity == null || !isShowing()) {
            return;
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_dialog_transfer_rating:

                submitRating();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );

        // Overrides the window width with MATCH_PARENT so the dialog spans the full width.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = width;
        this.getWindow().setAttributes(lp);

        this.setContentView(R.layout.dialog_transfer_rating);

        this.ratingBar = (RatingBar) findViewById(R.id.rtb_dialog_transfer_rating);
        this.submitButton = (Button) findViewById(R.id.btn_dialog_transfer_rating);

        this.bindButton();
    }

    @Override
    public void show() {
        Logger.logDebug("PaymentRatingDialog show");
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }


        super.show();
        // On the first call super.show() runs onCreate, which sets the non-focusable flag, so
        // clearing the flag must come after it.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
