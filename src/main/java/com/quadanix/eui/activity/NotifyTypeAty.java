/*
 * Shows a paged list of notifications for one message type, which arrives as the intent extra
 * "msgType", and lets the user open, mark, select and delete them. resetState posts a
 * RecentMessagesRequest carrying the current offset. A response at offset 0 replaces the list and
 * builds a new adapter; a later response appends a page; either way offset then becomes the list
 * size. Pull-to-refresh clears the list and resets offset to zero, while reaching the bottom of
 * the list requests the next page. The messages list, adapter and offset are shared between the
 * request callback, the list listeners and the ConfirmDialog2 instances, which are handed this
 * activity.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.NotifySelectAdapter;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.RecentMessagesRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class NotifyTypeAty extends BaseScreenActivity {

    /**
     * Sent with each request, and chooses which unread counter ("moneyNotRead", "netNotRead" or
     * "newsNotRead") is read from the response.
     */
    private String msgType;
    private TextView title, selectCount, mainTitle;
    public TextView editButton, readAllButton;

    private Activity activity;

    /**
     * Each entry is the JSON text of one message. It is replaced on the first page, appended to on
     * later pages, and rewritten in place by markRead.
     */
    public ArrayList<String> messages;
    private ListView listView;
    public NotifySelectAdapter adapter;
    private RecentMessagesRequest request;

    /**
     * While true, item clicks toggle selection instead of opening the message detail.
     */
    private boolean editMode = false;
    /**
     * Mirrors whether the server reports unread messages, and gates the read-all dialog in
     * onClick.
     */
    private boolean readAllEnabled = false;
    public LinearLayout noDataArea;

    private LinearLayout titleArea, editArea;
    private Button deleteButton;

    private ConfirmDialog2 dialog;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * canLoadMore is set by onScroll once the list is away from the bottom, so reaching the bottom
     * loads only one page until the user scrolls again. refreshing is true during a swipe refresh,
     * so the callbacks stop the swipe indicator instead of dismissing a progress dialog.
     */
    private boolean canLoadMore =false,refreshing = false;
    public CheckBox selectAllCheckBox;
    /**
     * Number of messages already loaded, sent as the request's limit; zero means the next response
     * starts a fresh list.
     */
    public int offset = 0;
    private int unreadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_type);
        // Must run before initTitle, which reads msgType and activity and then starts the first
        // load.
        initIntentData();
        initViews(savedInstanceState);
        initTitle();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    protected void initViews(Bundle savedInstanceState) {

        deleteButton = findViewById(R.id.btn_type_notify_delete);
        mainTitle = findViewById(R.id.tv_type_notify_main_title);
        title = findViewById(R.id.tv_type_notify_title);
        editButton = findViewById(R.id.tv_type_notify_edit);
        readAllButton = findViewById(R.id.tv_type_notify_read_all);
        selectCount = findViewById(R.id.tv_type_notify_select_count);
        selectAllCheckBox = findViewById(R.id.ckb_type_notify_select_all);
        LinearLayout dataArea = findViewById(R.id.ll_type_notify_data_area);
        noDataArea = findViewById(R.id.ll_type_notify_no_data);
        titleArea = findViewById(R.id.ll_type_notify_title);
        editArea = findViewById(R.id.ll_type_notify_edit);
        swipeRefreshLayout = findViewById(R.id.srl_type_notify_message);

        listView = findViewById(R.id.lv_type_notify);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting refreshing before resetState suppresses the progress dialog, because the
                // swipe layout already shows its own indicator.
                refreshing = true;
                offset = 0;
                // messages stays null until a first page with records has arrived, so a refresh
                // before that only resets offset.
                if(messages!=null) {
                    messages.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                resetState();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // At the top, the flag is set only when the first row sits exactly at y 0; a
                // partly scrolled first row returns without changing it.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView == null || firstVisibleItemView.getTop() != 0) {
                        return;
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Bottom reached: load the next page once per scroll
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    // offset != 0 stops this path from firing before the first page has loaded.
                    // Clearing canLoadMore prevents a repeat request while the list stays at the
                    // bottom.
                    if (lastVisibleItemView != null && canLoadMore && offset != 0) {
                        resetState();
                        canLoadMore = false;
                    }
                    return;
                }
                canLoadMore = true;
            }
        });

        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        if (editMode) {
                            // Toggles the selection for this row, then refreshes the
                            // selected-count text and the delete button background from the new
                            // count.
                            adapter.toggleSelected(position);
                            selectCount.setText(
                                    String.format(getString(R.string.notify_select),
                                            String.valueOf(adapter.countSelected())));
                            setDeleteButtonBackground(adapter.countSelected());
                        } else {
                            // Passes the raw JSON text and its "msgID" to the detail screen, then
                            // marks the row read locally. A malformed entry is logged and nothing
                            // opens.
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        messages.get(position));
                                Intent intent = new Intent();
                                intent.putExtra("notifyData", messages.get(position));
                                intent.putExtra("notifyFrom", "NotifyTypeAty");
                                intent.putExtra("NOTIFY_MSG_ID",
                                        jsonObject.optString("msgID"));
                                intent.setClass(NotifyTypeAty.this.activity,
                                        NotifyMessageInfoAty.class);
                                NotifyTypeAty.this.startActivity(intent);
                                NotifyTypeAty.this.overridePendingTransition(
                                        R.anim.slide_in_right, R.anim.no_amin);
                                markRead(position);
                            } catch (Exception e) { Logger.logError(e.toString()); }
                        }
                    }
                }
        );

        selectAllCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // Selecting all updates the count text. Unchecking clears the selection,
                        // and in both cases the delete button background is updated.
                        if (b) {
                            adapter.selectAll();
                            selectCount.setText(
                                    String.format(getString(R.string.notify_select),
                                            String.valueOf(adapter.countSelected())));
                        } else {
                            adapter.clearSelection();
                        }
                        setDeleteButtonBackground(adapter.countSelected());
                    }
                }
        );
    }

    private void setDeleteButtonBackground(int countSelected) {
        // One drawable is used when nothing is selected and the red one as soon as at least one
        // item is.
        if (countSelected == 0) {
            deleteButton.setBackgroundResource(R.drawable.bg_btn_notify_16);
        } else {
            deleteButton.setBackgroundResource(R.drawable.bg_red_16);
        }
    }

    protected void initIntentData() {
        // Kept as the Context for the request, dialogs and adapter used inside anonymous
        // callbacks.
        activity = this;
        msgType = getIntent().getStringExtra("msgType");
    }

    protected void initTitle() {
        // Both title views show the same type name. resetState then issues the first page request.
        title.setText(CountryImageUtils.getNotifyTypeName(activity,msgType));
        mainTitle.setText(CountryImageUtils.getNotifyTypeName(activity,msgType));
        resetState();
    }

    public void resetState() {
        if(!refreshing) {
            // A blocking progress dialog is shown only for loads not started by pull-to-refresh.
            showProgress(activity);
        }
        request = new RecentMessagesRequest(activity);
        // The count of already loaded messages goes into the request through setLimit.
        request.setLimit(String.valueOf(offset));
        request.setMsgType(msgType);
        HttpApi.post(request.getApiPath(), request.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                // Undoes whichever loading indicator was started, and clears refreshing so the
                // next load shows the dialog again.
                if(!refreshing) {
                    dismissProgress();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshing = false;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Status 0 shows the server's alert and 1 processes the data; any other status
                    // changes nothing on screen.
                    switch (status) {
                        case 0:
                            showAlertWithOptions(activity,
                                     jsonObject.getString("alertTitle"),
                                     jsonObject.getString("alertMsg"), true, true);
                            break;
                        case 1:
                            try {
                                JSONObject nested = new JSONObject(
                                        jsonObject.getString("data"));
                                // A type other than the three listed keeps the previous
                                // unreadCount. A null msgType throws here and lands in the catch
                                // below, which shows error dialog "001".
                                switch (msgType) {
                                    case "MONEY":
                                        unreadCount = nested.getInt("moneyNotRead");
                                        break;
                                    case "NET":
                                        unreadCount = nested.getInt("netNotRead");
                                        break;
                                    case "NEWS":
                                        unreadCount = nested.getInt("newsNotRead");
                                        break;
                                }

                                // Read-all is greyed out and made unclickable when nothing is
                                // unread, and enabled in blue otherwise.
                                if (unreadCount == 0) {
                                    readAllEnabled = false;
                                    readAllButton.setClickable(false);
                                    readAllButton.setTextColor(getResources()
                                            .getColor(R.color.text_regist_hint));
                                } else {
                                    readAllEnabled = true;
                                    readAllButton.setClickable(true);
                                    readAllButton.setTextColor(getResources()
                                            .getColor(R.color.text_euimoney_blue));
                                }

                                if (offset == 0) {
                                    // An empty first page shows the no-data area and returns
                                    // before offset is updated, so offset stays 0.
                                    if (jsonObject.getInt("record") == 0) {
                                        noDataArea.setVisibility(View.VISIBLE);
                                        editButton.setVisibility(View.INVISIBLE);
                                        titleArea.setVisibility(View.GONE);
                                        return;
                                    } else {
                                        noDataArea.setVisibility(View.GONE);
                                        editButton.setVisibility(View.VISIBLE);
                                        titleArea.setVisibility(View.VISIBLE);
                                        // NEWS messages keep the edit button hidden, so edit mode
                                        // is not reachable for that type.
                                        if(msgType.equals("NEWS")) {
                                            editButton.setVisibility(View.INVISIBLE);
                                        }
                                        try {
                                            // Each first page builds a fresh adapter over a new
                                            // list, dropping any selection held by the previous
                                            // adapter.
                                            messages = AppUtils.jsonToStringList(
                                                    nested.getString("latestMsg"));
                                            adapter = new NotifySelectAdapter(
                                                    activity,
                                                    R.layout.item_type_notify, messages,
                                                    "NotifyTypeAty");
                                            listView.setAdapter(adapter);
                                        } catch (Exception ex) {
                                            Logger.logError(ex.toString());
                                        }
                                    }
                                } else {
                                    try {
                                        ArrayList<String> tempList = AppUtils.jsonToStringList(
                                                nested.getString("latestMsg"));
                                        // An empty or null later page is reported with a toast and
                                        // leaves the list and offset unchanged.
                                        if (tempList != null &&
                                                tempList.size() != 0) {
                                            messages.addAll(tempList);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            AppUtils.showShortToast(activity,
                                                    getResources().getString(
                                                            R.string.notify_no_message));
                                        }
                                    } catch (Exception ex) {
                                        Logger.logError(ex.toString());
                                    }
                                }
                                // Example: a first page of 20 gives offset 20, and the next bottom
                                // scroll requests from 20. If messages is still null here, the
                                // exception leads to error dialog "001".
                                offset = messages.size();
                            } catch (Exception ex) {
                                Logger.logError(ex.toString());
                                showDataErrorDialog(activity, "001",
                                         true);
                            }
                            break;
                    }
                } catch (Exception exception) {
                    Logger.logError(exception.toString());
                    showDataErrorDialog(activity, "002",
                             true);
                }
            }

            @Override
            public void onFailure(Call call, Exception exception) {
                // Failure mirrors success: end the active indicator, then report the network
                // error.
                if (!refreshing) {
                    dismissProgress();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    refreshing = false;
                }
                showNetworkError(activity, exception);
            }
        });
    }

    /**
     * Sets "readStatus" to 1 in the stored JSON text and redraws the rows. No request is sent from
     * this method.
     */
    public void markRead(int position) {
        try {
            JSONObject jsonObject = new JSONObject(messages.get(position));
            jsonObject.put("readStatus", 1);
            messages.set(position, jsonObject.toString());
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        // Dispatches on the clicked view's id.
        switch (view.getId()) {
            case R.id.iv_type_notify_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.tv_type_notify_edit:
                // Leaving edit mode restores the title area, clears the selection and the count
                // text, hides the delete button and unchecks select-all. Entering shows the edit
                // area with the current count. editMode flips only after the branch has run.
                if (editMode) {
                    titleArea.setVisibility(View.VISIBLE);
                    editArea.setVisibility(View.GONE);
                    adapter.clearSelection();
                    editButton.setText(getResources().getString(R.string.notify_edit));
                    selectCount.setText("");
                    deleteButton.setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                } else {
                    titleArea.setVisibility(View.GONE);
                    editArea.setVisibility(View.VISIBLE);
                    editButton.setText(getResources().getString(R.string.tools_cancle));
                    deleteButton.setVisibility(View.VISIBLE);
                    selectCount.setText(String.format(getString(R.string.notify_select),
                            String.valueOf(adapter.countSelected())));
                }
                editMode = !editMode;
                break;
            case R.id.tv_type_notify_read_all:
                // Ignored while the server reports no unread messages.
                if (!readAllEnabled) {
                    return;
                }
                dialog = new ConfirmDialog2(activity);
                dialog.setDialogTitle(getResources().getString(R.string.tools_notice))
                        .setContent(getResources()
                                .getString(R.string.notify_readall_confirm))
                        .setOkText(getResources().getString(R.string.tools_ok))
                        .setCancelText(
                                getResources().getString(R.string.tools_cancle))
                        .setNotifyKeysWithPage(msgType, "NotifyTypeAty", this)
                        .setDismissible(true).show();
                break;
            case R.id.btn_type_notify_delete:
                // With nothing selected, only a notice is shown. Otherwise the selected items and
                // this activity go to the confirmation dialog.
                if (adapter.countSelected() == 0) {
                    showNotice(activity,
                            getResources().getString(R.string.notify_delete_null));
                } else {
                    dialog = new ConfirmDialog2(activity);
                    dialog.setDialogTitle(
                            activity.getResources().getString(
                                    R.string.notify_delete_title))
                            .setContent(activity.getResources().getString(R.string.notify_delete_confirm))
                            .setOkText(activity.getResources().getString(R.string.notify_delete_confirm_yes))
                            .setCancelText(activity.getResources().getString(R.string.notify_delete_confirm_no))
                            .setSelectedItems(adapter.collectSelected(),
                                    "NotifyTypeAty", 0, this)
                            .setDismissible(true).show();
                }
                break;
            default:
                break;
        }
    }
}
