/*
 * Lists the user's payees with a search box and reports which one was picked. It runs in two modes
 * chosen by MainAty.isFromRemit in onCreate. In remit mode it fetches the list from the server,
 * shows an alternate title bar, and tapping a payee starts RemitPayeeInfoAty with that index.
 * Otherwise it reads the list from intent extras, and a tap returns the index as an activity
 * result and closes the screen. The add button either opens the add screen for the user's country
 * or, when exactly five payees were loaded, sends a request whose reply is shown as an alert.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.RemitPayeeAdapter;
import com.quadanix.eui.request.ExternalIdRequest;
import com.quadanix.eui.request.ProfileRequest4;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RemitPayeeListAty extends BaseScreenActivity {
    private Activity activity;
    private ProfileRequest4 payeeListRequest;
    private ExternalIdRequest addPayeeRequest;
    private ArrayList<String> payees;

    private EditText searchInput;
    private ListView payeeListView;
    private RemitPayeeAdapter payeeAdapter;

    private String payeeJson;

    /**
     * Set only by loadPayeeList, so in intent mode it stays false and the add button always opens
     * the add screen.
     */
    private boolean hasMaxPayees = false;
    private boolean showMaxMessage = false;
    /**
     * Holds the mode chosen in onCreate, so onBackPressed still knows it after the shared flag is
     * cleared elsewhere.
     */
    private boolean fromRemit = false;

    private String maxMessageTitle = "";
    private String maxMessage = "";

    /**
     * Sends an ExternalIdRequest and shows the alert returned by the server.
     */
    private void requestAddPayee() {
        showProgress(activity);
        addPayeeRequest = new ExternalIdRequest(activity);
        addPayeeRequest.setExternalId("---------1");

        HttpApi.post(addPayeeRequest.getApiPath(), addPayeeRequest.toJsonString(), new ApiCallback.StringCallback() {

            @Override public void onSuccess(String result) {
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(result);
                    // Status 0 and status 1 both just show the server's title and message; other
                    // values only close the progress indicator.
                    switch (obj.getInt("status")) {
                        case 0:
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                        case 1:
                            showAlert(activity, obj.getString("alertTitle"), obj.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e){
                    Logger.logError(e.toString());
                    showDataError(activity, "002");
                }
            }



            @Override public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkError(activity, e);
            }
        });
    }

    /**
     * Sends a request to load the user's payee list from the server.
     */
    private void loadPayeeList() {
        showProgress(activity);
        payeeListRequest = new ProfileRequest4(activity);

        HttpApi.post(payeeListRequest.getPath(), payeeListRequest.toBody(), new ApiCallback.StringCallback() {
            @Override public void onSuccess(String result) {
                try {
                    dismissProgress();
                    JSONObject obj = new JSONObject(result);
                    // Status 0 shows the server's alert and leaves the views as they were; values
                    // other than 0 and 1 change nothing.
                    switch (obj.getInt("status")) {
                        case 0:
                            showAlertWithOptions(activity, obj.getString("alertTitle"), obj.getString("alertMsg"), true, true);
                            break;

                        case 1:
                            payeeJson = obj.optString("data","");
                            payees = AppUtils.jsonToStringList(payeeJson);
                            // True only for exactly five payees; this switches the add button to
                            // requestAddPayee.
                            hasMaxPayees = (payees.size() == 5);
                            if (payees.size() != 0){
                                // The list and the blank placeholder are toggled so exactly one
                                // shows; the placeholder is tappable and opens the add screen.
                                findViewById(R.id.linear_layout_show_list).setVisibility(View.VISIBLE);
                                findViewById(R.id.linear_layout_show_blank).setVisibility(View.GONE);
                                initViews();
                                bindAdapter();

                            }else{
                                findViewById(R.id.linear_layout_show_list).setVisibility(View.GONE);
                                findViewById(R.id.linear_layout_show_blank).setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "004", true);
                }
            }
            @Override public void onFailure(Call call, Exception e) {
                dismissProgress();
                showNetworkErrorDialog(activity, true, e);
            }
        });
    }

    /**
     * Opens the Add Payee screen.
     * Determines which country's screen to launch based on stored data.
     */
    private void openAddPayee() {
        Intent intent = new Intent();
        // The 1-based position the new payee will take: 4 when three payees are listed.
        intent.putExtra("payeeCount", payees.size() + 1);
        intent.putExtra("payeeCountry", getStoredValue("UserCountry"));
        intent.putExtra("addFrom","RemitPayee");

        Class<?> target;
        switch (getStoredValue("UserCountry")) {
            case "PH": target = RemitPayeeAddAty_PH.class; break;
            case "ID":
            // Any stored country other than PH opens the ID add screen.
            default:   target = RemitPayeeAddAty_ID.class; break;
        }

        intent.setClass(activity, target);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    /**
     * Initializes activity state from intent extras and checks whether
     * the list is empty. Displays either list view or blank view accordingly.
     */
    protected void resetState() {
        activity = this;
        // The raw payee JSON that RemitPayeeInfoAty passes when it opens this screen for result.
        payeeJson = getIntent().getStringExtra("payeeData");
        maxMessageTitle = getIntent().getStringExtra("PAYEE_MAX_MSG_TITLE");
        maxMessage = getIntent().getStringExtra("PAYEE_MAX_MSG");
        // When true, bindAdapter shows the title and message from the two extras above right after
        // the list appears.
        showMaxMessage = getIntent().getBooleanExtra("PAYEE_SHOW_MSG", false);
        payees = AppUtils.jsonToStringList(payeeJson);

        if (payees.size() != 0){
            findViewById(R.id.linear_layout_show_list).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_layout_show_blank).setVisibility(View.GONE);

        }else{
            findViewById(R.id.linear_layout_show_list).setVisibility(View.GONE);
            findViewById(R.id.linear_layout_show_blank).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Initializes views including the search input and ListView.
     * Adds text change listener and item click listener.
     */
    protected void initViews() {
        searchInput = (EditText) findViewById(R.id.edt_payee_search);
        payeeListView = (ListView)findViewById(R.id.lv_payee);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // payeeAdapter is created in bindAdapter after this listener is added, which is fine
            // because the listener only runs once the user types.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { payeeAdapter.getFilter().filter(s); }
            @Override public void afterTextChanged(Editable s) {}
        });

        payeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the filtered adapter, so the full list is scanned for an
                // equal string to recover the original index; for example, filtered row 0 may be
                // payees index 3, and 3 is sent.
                for (int i = 0; i < payees.size(); i++) {
                    if (payees.get(i).equals(payeeAdapter.getItem(position))) {
                        if (MainAty.isFromRemit) {
                            Intent intent = new Intent();
                            // RemitPayeeInfoAty reads this extra in onResume while
                            // MainAty.isFromRemit is set.
                            intent.putExtra("payeeCount", i);
                            intent.setClass(activity, RemitPayeeInfoAty.class);
                            startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                        } else {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Returned to RemitPayeeInfoAty.onActivityResult as the 0-based index
                            // it then displays.
                            bundle.putInt("payeeCount", i);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                            overridePendingTransition(0, R.anim.slide_out_bottom);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds payee data to the adapter and updates the ListView.
     * Also shows the max payee message if the flag is set.
     */
    protected void bindAdapter() {
        // The adapter gets the full list; the filter in initViews narrows what it shows without
        // changing payees.
        payeeAdapter = new RemitPayeeAdapter(activity, R.layout.item_remit_payee, payees);
        payeeListView.setAdapter(payeeAdapter);

        if (showMaxMessage) {
            showAlert(activity, maxMessageTitle, maxMessage);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (fromRemit) {
            // Clears the shared remit flag so later screens act outside remit mode.
            MainAty.isFromRemit = false;
        }
        // The exit animation matches how the screen came in: sideways in remit mode, down from the
        // bottom when opened for result.
        overridePendingTransition(0, fromRemit ? R.anim.slide_out_right : R.anim.slide_out_bottom);
    }

    /**
     * Handles click events for back, close, and payee addition.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // Closes without a result, so RemitPayeeInfoAty keeps its current payee.
            case R.id.iv_payee_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;

            case R.id.click_image_view_finish:
                // The remit-mode finish button clears the shared flag before closing.
                MainAty.isFromRemit = false;
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;

            case R.id.linear_layout_show_blank:
                openAddPayee();
                break;

            case R.id.iv_remit_payee_add:
                if (hasMaxPayees){
                    requestAddPayee();
                }else{
                    openAddPayee();
                }
                break;
        }
    }

    /**
     * Sets layout; loads the payee list from the server or from the intent extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_payee_list);

        // In remit mode resetState is skipped, so any intent extras are ignored; activity is
        // assigned here because loadPayeeList and its callbacks use it.
        if (MainAty.isFromRemit){
            fromRemit = true;
            findViewById(R.id.linear_layout_title_from_remit_fragment).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_layout_title_original).setVisibility(View.GONE);

            activity = RemitPayeeListAty.this;
            loadPayeeList();

        }else{
            resetState();
            initViews();
            bindAdapter();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(MainAty.isFromRemit){
            // Reloading on resume lets a payee added on the add screen show up when the user
            // returns.
            loadPayeeList();
        }
    }

}
