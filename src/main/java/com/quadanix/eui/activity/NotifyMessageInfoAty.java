/*
 * Shows one notification message. onCreate reads the message id and origin from the intent, then
 * loadMessageDetail fetches the detail, fills the type, date, title and content views and sets up
 * the link button. If the detail reports readStatus "0", markAsRead informs the server and, when
 * the screen was opened from NotifyFragment or NotifyTypeAty, updates the static message list and
 * unread counters held on NotifyFragment. The link button either opens the URL in a given app,
 * resolves an event through openEventPage and opens its web page, or passes jumpType and data to
 * LinkOpener.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.home.NotifyFragment;
import com.quadanix.eui.request.EventRequest;
import com.quadanix.eui.request.MessageDetailRequest;
import com.quadanix.eui.request.MessageDetailRequest2;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.LinkOpener;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class NotifyMessageInfoAty extends BaseScreenActivity {

    private String messageId;
    private Activity hostActivity;
    private Button linkButton;
    private TextView contentText;
    private TextView dateText;
    private TextView titleText;
    private TextView typeText;
    private MessageDetailRequest notifyDetailApi;
    private MessageDetailRequest2 readApi;
    /**
     * Detail object from the last successful load; onClick reads jumpType and data from it for the
     * LinkOpener route.
     */
    private JSONObject messageData;
    /**
     * Kept as the raw string; only "0" counts as unread.
     */
    private String readStatus;
    /**
     * Selects which NotifyFragment unread counter markAsRead decrements.
     */
    private String msgType;
    private EventRequest eventApi;
    /**
     * Name of the opening screen, taken from the notifyFrom extra; only two names enable the local
     * list update in markAsRead.
     */
    private String fromPage;
    /**
     * Value of the detail's url field, or an empty string when the field is absent; onClick
     * matches its routes against it.
     */
    private String jumpUrl;

    /**
     * Expects eventInfo as two comma-separated tokens with prefixes: "eventID:12,eventType:A"
     * yields id "12" and type "A". With fewer than two tokens the array index throws before any
     * request is sent, and onClick's handler logs the exception.
     */
    private void openEventPage(String eventInfo) {
        final String [] resArr = eventInfo.split(",");

        showProgress(hostActivity);
        eventApi = new EventRequest(hostActivity);
        eventApi.setEventID(resArr[0].replace("eventID:", ""));
        eventApi.setEventType(resArr[1].replace("eventType:", ""));
        HttpApi.post(eventApi.getPath(), eventApi.toBody(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String _response) {
                try {
                    dismissProgress();
                    JSONObject res = new JSONObject(_response);
                    int result = res.getInt("status");
                    switch (result) {
                        case 0: // 失败
                            showAlert(hostActivity, res.getString("alertTitle"),
                                    res.getString("alertMsg"));
                            break;
                        case 1:
                            try {
                                Intent intent = new Intent();
                                intent.setClass(hostActivity, HomeEventWebAty.class);
                                // optJSONObject returns null when data is absent or not an object,
                                // and the exception that follows is reported with code 003.
                                JSONObject data = res.optJSONObject("data");
                                intent.putExtra("WEB_URL", data.optString("url"));
                                startActivity(intent);
                                hostActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                            } catch (Exception ex) {
                                String err = ex.toString();
                                Logger.logError(err);
                                showDataError(hostActivity, "003");
                            }
                            break;
                    }
                } catch (Exception ex) {
                    String err = ex.toString();
                    Logger.logError(err);
                    showDataError(hostActivity, "004");
                }
            }

            @Override
            public void onFailure(Call call, Exception t) {
                dismissProgress();
                showInternetError(hostActivity);
            }
        });
    }

    // Init views
    protected void initViews(Bundle savedInstanceState) {
        linkButton = (Button) findViewById(R.id.btn_notify_info_link);
        typeText = (TextView) findViewById(R.id.tv_notify_info_type);
        dateText = (TextView) findViewById(R.id.tv_notify_info_Date);
        titleText = (TextView) findViewById(R.id.tv_notify_info_title);
        contentText = (TextView) findViewById(R.id.tv_notify_info_content);
    }

    // 初始化页面状态
    protected void resetState() {
        // setStatusBarColor exists only from API 21, and the color applies only when the window
        // draws system bar backgrounds, so that flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.logDebug("setStatusBarColor");
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.text_regist_hint));
        }
        hostActivity = this;
        // messageId must be set here, before initData sends it in the detail request.
        messageId = getIntent().getStringExtra("NOTIFY_MSG_ID");
        getIntent().getStringExtra("notifyData");
        fromPage = getIntent().getStringExtra("notifyFrom");
    }

    protected void initData() {
        loadMessageDetail();
    }

    private void loadMessageDetail() {
        showProgress(hostActivity);
        notifyDetailApi = new MessageDetailRequest(hostActivity);
        notifyDetailApi.setMsgId(messageId);
        HttpApi.post(notifyDetailApi.getUrl(), notifyDetailApi.toJsonString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String _response) {
                try {
                    dismissProgress();
                    JSONObject res = new JSONObject(_response);
                    int result = res.getInt("status");
                    switch (result) {
                        case 0: // 失败
                            showNoticeWithOptions(hostActivity, res.getString("alertMsg"),
                                    true, true);
                            break;
                        case 1:
                            try {
                                messageData = new JSONObject(res.getString("data"));
                                jumpUrl = messageData.optString("url");

                                readStatus = messageData.optString("readStatus");
                                msgType = messageData.optString("msgType");
                                typeText.setText(CountryImageUtils.getTypeLabel(hostActivity, msgType));
                                dateText.setText(messageData.optString("createTime"));
                                titleText.setText(messageData.optString("title"));
                                contentText.setText(messageData.optString("content"));
                                // A missing jumpType defaults to NONE, which hides the button; any
                                // other value shows it, labelled with btnText or the default
                                // string.
                                linkButton.setVisibility(messageData.optString("jumpType", "NONE").equals("NONE") ? View.GONE : View.VISIBLE );
                                linkButton.setText(messageData.optString("btnText", getString(R.string.notify_info_link)));
                                // optString gives an empty string when readStatus is absent, so
                                // this comparison never meets null, and such a message is treated
                                // as already read.
                                if (readStatus.equals("0")) { // 没有读这条消息，需要标记为已读
                                    markAsRead();
                                }
                            } catch (Exception ex) {
                                String err = ex.toString();
                                Logger.logError(err);
                                showDataErrorDialog(hostActivity, "001", true);
                            }
                            break;
                    }
                } catch (Exception ex) {
                    String err = ex.toString();
                    Logger.logError(err);
                    showDataErrorDialog(hostActivity, "002", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception t) {
                dismissProgress();
                showInternetErrorDialog(hostActivity, true);
            }
        });
    }

    // 获取详情后如果信息未读，那么发送设置为已读的请求
    private void markAsRead() {
        // No progress indicator is shown and failures are ignored. Any successful response,
        // whatever its content, leads to the local update below.
        readApi = new MessageDetailRequest2(hostActivity);
        readApi.setMsgId(messageId);
        HttpApi.post(readApi.getApiPath(), readApi.toJsonString(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String _response) {
                try {
                    int fFID = -1; // from page ID
                    // A null fromPage makes the string switch throw, and the empty outer catch
                    // absorbs it, so no local update happens. Any other unknown name leaves fFID
                    // at -1, with the same result.
                    switch (fromPage) {
                        case "NotifyFragment":
                            fFID = 0;
                            break;
                        case "NotifyTypeAty":
                            fFID = 1;
                            break;
                    }
                    if (fFID == 0 || fFID == 1 ) { // Update unread
                        for (int i = 0; i < NotifyFragment.messages.size(); i++) {
                            // Matches the entry whose msgID equals the id, and only the first
                            // matching entry is updated.
                            if (messageId.equals(new JSONObject(NotifyFragment.messages.get(i)).optString("msgID"))) {
                                try {
                                    // Entries are stored as JSON strings, so the matching entry is
                                    // parsed again, its readStatus is set to 1, and it is written
                                    // back at the same index before the adapter is told to redraw.
                                    JSONObject tmpObj = new JSONObject(NotifyFragment.messages.get(i));
                                    tmpObj.put("readStatus", 1);
                                    NotifyFragment.messages.set(i, tmpObj.toString());
                                    NotifyFragment.messageAdapter.notifyDataSetChanged();
                                    // Only MONEY, NEWS and NET have counters; any other type still
                                    // marks the entry read but changes no count. needUnreadRefresh
                                    // is raised in every case so NotifyFragment can pick up the
                                    // change.
                                    switch (msgType) {
                                        case "MONEY":
                                            NotifyFragment.moneyNotRead -= 1;
                                            break;
                                        case "NEWS":
                                            NotifyFragment.newsNotRead -= 1;
                                            break;
                                        case "NET":
                                            NotifyFragment.netNotRead -= 1;
                                            break;
                                    }
                                    NotifyFragment.needUnreadRefresh = true;
                                } catch (Exception ex) {
                                    String err = ex.toString();
                                    Logger.logError(err);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(Call call, Exception t) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When no MainAty instance is recorded, back starts MainAty and finishes this screen, so
        // the user lands on the main screen. Otherwise it performs the normal back with the
        // slide-out animation.
        if (MainAty.currentActivity == null) {
            Intent intent = new Intent();
            intent.setClass(hostActivity, MainAty.class);
            startActivity(intent);
            overridePendingTransition(R.anim.dialog_fadein, R.anim.slide_out_right);
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    // 响应点击事件
    public void onClick(View _view) {
        Intent cIntent = new Intent();
        switch (_view.getId()) {
            case R.id.btn_notify_info_link:
                try {
                    // The first route applies to a messenger-style link that carries eventType,
                    // and only when the isHasMessenger preference is true; it opens the link
                    // directly in the package set below. The same link without that preference is
                    // resolved through openEventPage using its ref query parameter. Anything else
                    // goes to LinkOpener with jumpType and data, and any exception on these routes
                    // is only logged.
                    if (jumpUrl.contains("m.me/examplebrand")
                            && jumpUrl.contains("eventType")
                            && AppUtils.getBooleanPreference((Context) hostActivity, "isHasMessenger")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                        intent.setPackage("com.facebook.orca");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                    } else if (jumpUrl.contains("m.me/examplebrand") && jumpUrl.contains("eventType")) {
                        // getQueryParameter returns null when ref is missing; openEventPage then
                        // throws on split, and the catch below logs the exception.
                        String eventInfo = Uri.parse(jumpUrl).getQueryParameter("ref");
                        openEventPage(eventInfo);
                    } else {
                        LinkOpener.openLink(hostActivity,
                                messageData.optString("jumpType", "NONE"),
                                messageData.optString("data"));
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                break;
            case R.id.iv_notify_info_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_info);
        // resetState must run first to set hostActivity and messageId, and initViews must run
        // before initData so the views exist when the response fills them. The detail is loaded
        // once per creation, not on every resume.
        resetState();
        initViews(savedInstanceState);
        initData();
    }

}
