/*
 * Lets the user look up remittance records for one chosen payee or for all payees, using one of
 * three search-type fragments that supply the date range and, for the advanced type, a status
 * filter. onCreate builds the listeners and defaults, binds the views, then creates or restores
 * the fragments. Each onResume fetches the payee list again, and choosing a payee through a picker
 * activity or the single/all view fills payeeName and accountId from that list. Searching posts a
 * transaction query built from the active search type and payee mode, then opens the single-payee
 * or all-payee result screen with the returned data string.
 */
package com.quadanix.eui.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.RemitDialog;
import com.quadanix.eui.home.RemitQuickFragment;
import com.quadanix.eui.home.RemitRecordAdvancedFragment;
import com.quadanix.eui.home.RemitRecordFragment;
import com.quadanix.eui.request.ProfileRequest4;
import com.quadanix.eui.request.TransactionQueryRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.RemitRecordAtySingleAndAllView;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Implements OnChooseListener so the single/all widget found in initViews reports its choice
 * through onSelected.
 */
public class RemitRecordAty extends BaseScreenActivity implements RemitRecordAtySingleAndAllView.OnChooseListener {

    private RelativeLayout payeeLayout;
    private ImageView payeeArrow;
    private TextView payeeNameView;
    private RadioButton singleRadio;
    private RadioButton allRadio;
    private RadioButton quickTypeRadio;
    private RadioButton commonTypeRadio;
    private RadioButton advancedTypeRadio;

    private Fragment quickFragment;
    private Fragment commonFragment;
    private Fragment advancedFragment;
    private Fragment currentFragment;

    private RemitDialog alertDialog11;
    private ProfileRequest4 payeeListRequest;
    private TransactionQueryRequest recordRequest;
    /**
     * Holds "TYPE_QUICK", "TYPE_COMMON" or "TYPE_ADVANCED"; searchRecords switches on it to decide
     * which fragment class's static getters supply the query fields.
     */
    private String searchType;
    /**
     * Either "SINGLE" or "ALL", and sent unchanged as the payee type of the transaction query.
     */
    private String payeeMode;
    private String payeeName = "";
    /**
     * Account of the selected payee, filled by loadSelectedPayee; set back to "" whenever
     * all-payee mode is chosen, so an ALL query carries no account.
     */
    private String accountId = "";

    /**
     * Raw JSON array string from the last successful payee query, kept so it can be handed to the
     * payee picker.
     */
    private String payeeData = "";
    private ArrayList<String> payeeList;
    /**
     * Position in payeeList of the chosen payee; -1 means nothing has been chosen yet, which
     * blocks searching in single mode.
     */
    private int selectedPayeeIndex = -1;
    /**
     * Boolean mirror of payeeMode; it decides whether the payee row opens the picker, whether
     * search needs a chosen payee, and which result screen opens.
     */
    private boolean isSingleMode = true;
    private Activity activity;
    /**
     * bankCode, countryCode and purposeCode receive the start date, end date and status filter of
     * the current search in searchRecords, just before they are copied into the request.
     */
    private String bankCode;
    private String countryCode;
    private String purposeCode;

    private CompoundButton.OnCheckedChangeListener payeeModeListener, searchTypeListener;

    @Override
    public void onSelected(boolean isSingle) {
        if (isSingle) {
            isSingleMode = true;
            payeeMode = "SINGLE";
            payeeLayout.setBackgroundResource(R.drawable.background_under_yellow_line);
            payeeNameView.setText(R.string.remit_record_payee_select);
            // With no payee chosen (index -1) the lookup inside loadSelectedPayee throws and is
            // only logged, so the placeholder text stays.
            loadSelectedPayee();
            payeeNameView
                    .setTextColor(getResources().getColor(R.color.activity_remit_record_select_payee));
            payeeArrow.setVisibility(View.VISIBLE);
            payeeLayout.setFocusable(true);
            payeeLayout.setClickable(true);
            payeeLayout.setEnabled(true);
        } else {
            isSingleMode = false;
            payeeMode = "ALL";
            payeeLayout.setBackgroundResource(R.drawable.background_under_yellow_line);
            payeeNameView.setText(getResources().getString(
                    R.string.remit_record_payee_select_all));
            payeeNameView.setTextColor(getResources().getColor(
                    R.color.text_regist_input));
            payeeArrow.setVisibility(View.GONE);
            // Clearing the account here keeps a payee chosen earlier from leaking into an
            // all-payee query.
            accountId = "";
            payeeLayout.setFocusable(false);
            payeeLayout.setClickable(false);
            payeeLayout.setEnabled(false);
        }
    }

    protected void resetState() {
        // Keeps a reference to this activity for the anonymous callbacks and dialogs below.
        activity = this;
        // Same mode switch as onSelected but driven by the two radio buttons and with its own
        // styling; single mode shows the last loaded payeeName instead of a placeholder.
        payeeModeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking one radio also fires this listener for the button being unchecked;
                // acting only on isChecked handles each switch once.
                if (isChecked) {
                    switch (buttonView.getId()) {
                        case R.id.rb_remit_record_single:
                            isSingleMode = true;
                            payeeMode = "SINGLE";
                            payeeLayout.setBackgroundResource(R.drawable.background_under_yellow_line);
                            payeeNameView.setText(payeeName);
                            loadSelectedPayee();
                            payeeNameView
                                    .setTextColor(getResources().getColor(R.color.text_regist_input));
                            payeeArrow.setVisibility(View.VISIBLE);
                            payeeLayout.setFocusable(true);
                            payeeLayout.setClickable(true);
                            payeeLayout.setEnabled(true);
                            break;
                        case R.id.rb_remit_record_all:
                            isSingleMode = false;
                            payeeMode = "ALL";
                            payeeLayout.setBackgroundResource(R.drawable.background_btn_allpayee_8);
                            payeeNameView.setText(getResources().getString(
                                    R.string.remit_record_payee_select_all));
                            payeeNameView.setTextColor(getResources().getColor(R.color.red));
                            payeeArrow.setVisibility(View.GONE);
                            accountId = "";
                            payeeLayout.setFocusable(false);
                            payeeLayout.setClickable(false);
                            payeeLayout.setEnabled(false);
                            break;
                    }
                }
            }
        };
        // Records the chosen search type and brings its fragment to the front; searchRecords later
        // reads the query fields from the matching fragment class.
        searchTypeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    switch (buttonView.getId()) {
                        case R.id.rb_remit_record_search_type_quick:
                            searchType = "TYPE_QUICK";
                            switchFragment(quickFragment);
                            break;
                        case R.id.rb_remit_record_search_type_common:
                            searchType = "TYPE_COMMON";
                            switchFragment(commonFragment);
                            break;
                        case R.id.rb_remit_record_search_type_advanced:
                            searchType = "TYPE_ADVANCED";
                            switchFragment(advancedFragment);
                            break;
                    }
                }
            }
        };
        // Defaults are advanced search and single mode, which matches a fresh start in
        // restoreFragments, where the advanced fragment is the one shown.
        searchType = "TYPE_ADVANCED";
        payeeMode = "SINGLE";
        payeeName = getResources().getString(R.string.remit_payee_select);
    }

    protected void initViews() {
        payeeLayout = (RelativeLayout) findViewById(R.id.rl_remit_record_payee);
        payeeNameView = (TextView) findViewById(R.id.tv_remit_record_payee_name);
        payeeArrow = (ImageView) findViewById(R.id.iv_remit_record_payee_arrow);
        singleRadio = (RadioButton) findViewById(R.id.rb_remit_record_single);
        allRadio = (RadioButton) findViewById(R.id.rb_remit_record_all);
        quickTypeRadio = (RadioButton) findViewById(R.id.rb_remit_record_search_type_quick);
        commonTypeRadio = (RadioButton) findViewById(R.id.rb_remit_record_search_type_common);
        advancedTypeRadio = (RadioButton) findViewById(R.id.rb_remit_record_search_type_advanced);

        // The listeners are built in resetState, which onCreate runs first; if the order were
        // swapped these calls would attach null and the radios would do nothing.
        singleRadio.setOnCheckedChangeListener(payeeModeListener);
        allRadio.setOnCheckedChangeListener(payeeModeListener);
        quickTypeRadio.setOnCheckedChangeListener(searchTypeListener);
        commonTypeRadio.setOnCheckedChangeListener(searchTypeListener);
        advancedTypeRadio.setOnCheckedChangeListener(searchTypeListener);
        RemitRecordAtySingleAndAllView singleAndAllView = (RemitRecordAtySingleAndAllView) findViewById(R.id.view_remit_record_aty_single_and_all);
        singleAndAllView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remit_record);
        // Order matters: resetState builds the listeners and defaults, initViews binds views and
        // attaches them, and restoreFragments runs last because it may commit fragment
        // transactions into the layout's frame.
        resetState();
        initViews();
        restoreFragments(savedInstanceState);
    }

    /**
     * Shows the given fragment and hides the current one. A fragment not yet added is added under
     * its class name as tag, which restoreFragments later uses to find it again. Example: from the
     * start screen (advanced shown) tapping quick hides advanced, adds quick and shows it; tapping
     * advanced afterwards only hides quick and shows advanced, because advanced is already added.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // Only the very first call, with nothing shown yet, adds without hiding anything.
            if (currentFragment == null) {
                transaction.add(R.id.ll_remit_record_frame, fragment, fragment.getClass().getName());
            } else {
                transaction.hide(currentFragment);
                transaction.add(R.id.ll_remit_record_frame, fragment, fragment.getClass().getName());
                transaction.show(fragment);
            }
        } else {
            transaction.hide(currentFragment);
            transaction.show(fragment);
        }
        // currentFragment is updated before the commit so the next switch hides the fragment that
        // is now visible.
        currentFragment = fragment;
        transaction.commit();
    }

    /**
     * After recreation the fragment manager has already re-attached the fragments that were added,
     * under their class-name tags; looking them up reuses those instances instead of adding
     * copies, and only fragments not found are created new. The fragment named under
     * "SAVE_FRAGMENT" is then shown and the rest hidden.
     */
    private void restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String savedFragmentName = savedInstanceState.getString("SAVE_FRAGMENT");
            quickFragment = getSupportFragmentManager().findFragmentByTag(RemitQuickFragment.class.getName());
            commonFragment = getSupportFragmentManager().findFragmentByTag(RemitRecordFragment.class.getName());
            advancedFragment = getSupportFragmentManager().findFragmentByTag(RemitRecordAdvancedFragment.class.getName());
            if (quickFragment == null) {
                quickFragment = new RemitQuickFragment();
            }
            if (commonFragment == null) {
                commonFragment = new RemitRecordFragment();
            }
            if (advancedFragment == null) {
                advancedFragment = new RemitRecordAdvancedFragment();
            }
            // The isEmpty check covers a missing key, which gives null, before equals is called.
            if (!TextUtils.isEmpty(savedFragmentName) && savedFragmentName.equals(commonFragment.getClass().getName())) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(quickFragment);
                transaction.show(commonFragment);
                transaction.hide(advancedFragment);
                transaction.commit();
                currentFragment = commonFragment;
            } else if (!TextUtils.isEmpty(savedFragmentName) && savedFragmentName.equals(advancedFragment.getClass().getName())) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(quickFragment);
                transaction.hide(commonFragment);
                transaction.show(advancedFragment);
                transaction.commit();
                currentFragment = advancedFragment;
            } else {
                // Any other saved state falls back to the quick search fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.show(quickFragment);
                transaction.hide(commonFragment);
                transaction.hide(advancedFragment);
                transaction.commit();
                currentFragment = quickFragment;
            }
        } else {
            // Fresh start: all three fragments are created but only the advanced one is added and
            // shown, matching the default searchType.
            quickFragment = new RemitQuickFragment();
            commonFragment = new RemitRecordFragment();
            advancedFragment = new RemitRecordAdvancedFragment();
            switchFragment(advancedFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; the call after it replaces the exit animation with a slide
        // to the right.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Handles clicks by view id: back, the payee row and the search button.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_remit_record_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.rl_remit_record_payee:
                // The picker opens only in single mode, and receives the raw payee JSON; request
                // code 221 is the one onActivityResult checks for.
                if (isSingleMode) {
                    intent.putExtra("payeeData", payeeData);
                    intent.setClass(activity, RemitPayeeListAty.class);
                    startActivityForResult(intent, 221);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }
                break;
            case R.id.ll_remit_record_search:
                // In single mode a search needs a chosen payee, otherwise a hint is shown;
                // all-payee mode always searches.
                if (selectedPayeeIndex == -1 && isSingleMode) {
                    showNotice(
                            activity,
                            getResources().getString(R.string.remit_money_payee_hint));
                } else {
                    searchRecords();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 221) {
            selectedPayeeIndex = data.getIntExtra("payeeCount", 0);
            loadSelectedPayee();
            payeeNameView.setTextColor(getResources().getColor(R.color.text_regist_input));
        }
    }

    /**
     * Posts the profile request for the payee list. Status 0 shows the server's alert; status 1
     * stores the list; any other status only closes the progress indicator.
     */
    private void queryPayees() {
        showProgress(activity);
        payeeListRequest = new ProfileRequest4(activity);
        HttpApi.post(payeeListRequest.getPath(),
                payeeListRequest.toBody(), new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String httpResponse) {
                        try {
                            // Progress is dismissed before parsing so it also closes when parsing
                            // throws.
                            dismissProgress();
                            JSONObject response = new JSONObject(httpResponse);
                            switch (response.getInt("status")) {
                                case 0:
                                    showAlertWithOptions(activity, response.getString("alertTitle"),
                                            response.getString("alertMsg"), true, true);
                                    break;
                                case 1:
                                    payeeData = response.optString("data", "");
                                    payeeList = AppUtils.jsonToStringList(payeeData);
                                    // An empty list opens a non-dismissible dialog offering to add
                                    // a payee, and the selection index is left as it was.
                                    if (payeeList.size() == 0) {
                                        alertDialog11 = new RemitDialog(activity);
                                        alertDialog11
                                                .setReason("NO_PAYEE")
                                                .setTitleText(
                                                        getResources().getString(R.string.alert_remit_payee))
                                                .setContentText(
                                                        getResources().getString(
                                                                R.string.alert_remit_payee_notice))
                                                .setOkText(getResources().getString(R.string.alert_remit_payee_added))
                                                .setCancelText(
                                                        getResources().getString(R.string.alert_remit_return))
                                                .setFrom("")
                                                .setImageResId(R.drawable.icon_user)
                                                .setDismissible(false).show();
                                    } else {
                                        // A non-empty list re-applies the current selection so the
                                        // shown name and accountId follow the refreshed data.
                                        loadSelectedPayee();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            // Any parse error or missing key ends in the data error dialog with
                            // code "002".
                            Logger.logError(e.toString());
                            showDataErrorDialog(activity, "002",
                                    true);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        // Network failures close the progress indicator and show the network error
                        // dialog.
                        dismissProgress();
                        showNetworkErrorDialog(activity, true, e);
                    }
                });
    }

    /**
     * Reads nickName and accountID from the JSON object at selectedPayeeIndex in payeeList. A null
     * list, an index of -1 or out of range, or a missing key throws and is only logged, leaving
     * earlier values; if nickName is present but accountID is not, only payeeName changes.
     */
    private void loadSelectedPayee() {
        try {
            JSONObject payeeJson = new JSONObject(payeeList.get(selectedPayeeIndex));
            payeeName = payeeJson.getString("nickName");
            accountId = payeeJson.getString("accountID");
            // In all-payee mode the fields are still refreshed but the label keeps the all-payees
            // text.
            if (isSingleMode) {
                payeeNameView.setText(payeeName);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * Builds a transaction query from the current payee mode and search type, posts it, and on
     * data opens the matching result screen.
     */
    private void searchRecords() {
        showProgress(activity);
        recordRequest = new TransactionQueryRequest(activity);
        // Quick and common fill only the date range and send an empty status; advanced also sends
        // its status id. The values come from static getters on the fragment classes, not from the
        // fragment instances held here.
        switch (searchType) {
            case "TYPE_QUICK":
                bankCode = RemitQuickFragment.getStartDate();
                countryCode = RemitQuickFragment.getEndDate();
                purposeCode = "";
                break;
            case "TYPE_COMMON":
                bankCode = RemitRecordFragment.getBeginDate();
                countryCode = RemitRecordFragment.getEndDate();
                purposeCode = "";
                break;
            case "TYPE_ADVANCED":
                bankCode = RemitRecordAdvancedFragment.getBeginDate();
                countryCode = RemitRecordAdvancedFragment.getEndDate();
                purposeCode = RemitRecordAdvancedFragment.getStatusId();
                break;
        }
        // accountId is "" in all-payee mode, so the query then names no account.
        recordRequest.setAccountId(accountId);
        recordRequest.setStartDate(bankCode);
        recordRequest.setEndDate(countryCode);
        recordRequest.setPayeeType(payeeMode);
        recordRequest.setType(purposeCode);
        HttpApi.post(recordRequest.getEndpoint(), recordRequest.toPayload(),
                new ApiCallback.StringCallback() {
                    @Override
                    public void onSuccess(String httpResponse) {
                        // Progress is closed before parsing so it also closes when parsing throws.
                        dismissProgress();
                        try {
                            JSONObject response = new JSONObject(httpResponse);
                            switch (response.getInt("status")) {
                                case 0:
                                    showAlert(activity, response.getString("alertTitle"),
                                            response.getString("alertMsg"));
                                    break;
                                case 1:
                                    // A data string shorter than 10 characters, such as "[]" or
                                    // "{}", is treated as no records; the alert is shown and the
                                    // return skips opening a result screen.
                                    if (response.getString("data").length() < 10) {
                                        showAlert(
                                                activity,
                                                getResources().getString(R.string.remit_record_single),
                                                getResources().getString(R.string.remit_record_no_data));
                                        return;
                                    }
                                    Intent intent = new Intent();
                                    // Both result screens receive the raw data string under
                                    // "recordData"; the mode only picks the single-payee or
                                    // all-payee screen.
                                    if (isSingleMode) {
                                        intent.putExtra("recordData",
                                                response.getString("data"));
                                        intent.setClass(activity, RemitRecordResultSingleAty.class);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                R.anim.slide_in_right, R.anim.no_amin);
                                    } else {
                                        intent.putExtra("recordData",
                                                response.getString("data"));
                                        intent.setClass(activity, RemitRecordResultAllAty.class);
                                        startActivity(intent);
                                        overridePendingTransition(
                                                R.anim.slide_in_right, R.anim.no_amin);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            // Parse failures and missing keys show the data error dialog with code
                            // "004".
                            Logger.logError(e.toString());
                            showDataErrorDialog(activity,
                                    "004", true);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        dismissProgress();
                        // Unlike queryPayees, a network failure here goes through
                        // showNetworkError.
                        showNetworkError(activity, e);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        queryPayees();
    }
}
