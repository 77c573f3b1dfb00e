package com.quadanix.eui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.NotifyTypeAty;
import com.quadanix.eui.adapter.NotifyAdapter;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.RecentMessagesRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

public class NotifyFragment extends BaseFragment implements View.OnClickListener {

    //subtype messages
    public static int moneyNotRead;
    public static int netNotRead;
    public static int newsNotRead;
    private static TextView dynamicReadText;
    private static TextView simcardReadText;
    private static TextView systemReadText;

    private RecentMessagesRequest request;
    private int loadedCount = 0;
    private static Activity global;
    public static ArrayList<String> messages;
    public static NotifyAdapter messageAdapter;
    public ListView messageList;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout typeArea;
    private LinearLayout messageArea;
    private LinearLayout titleArea;
    private LinearLayout noRecordLayout;
    private View statusBarView;
    private boolean pullToRefreshEnabled = true;
    private boolean typeAreaShown = true;
    public static TextView readAllText;
    private boolean scrollReady = false;
    private boolean hasUnread=false;

    private LinearLayout dynamicTypeButton;
    private LinearLayout simcardTypeButton;
    private LinearLayout systemTypeButton;

    //readAll
    private ConfirmDialog2 readAllDialog;

    //refresh
    public static boolean needRefresh=false;
    public static boolean needUnreadRefresh=false;
    private boolean isRefreshing=false;


    private void loadMessages(){
        try {
            if (!isRefreshing){
                showLoading(global);
            }
            request = new RecentMessagesRequest(global);
            request.setLimit(String.valueOf(loadedCount));
            request.setMsgType("");
        } catch (Exception e) {
            Logger.logError(e.toString());
            try{
                //also dismiss loading
                if (!isRefreshing) {
                    dismissLoading();
                }else {
                    refreshLayout.setRefreshing(false);
                    isRefreshing=false;
                }
                //show "data invalid" message
                showDataError(global, "001");
            } catch (Exception ex){
                Logger.logError(ex.toString());
            }
            return;
        }
        HttpApi.post(request.getApiPath(), request.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    //dismiss loading
                    if(!isRefreshing){
                        dismissLoading();
                    }else {
                        refreshLayout.setRefreshing(false);
                        isRefreshing=false;
                    }
                    JSONObject jsonObject = new JSONObject(response);

                    int status = jsonObject.getInt("status");
                    JSONObject data = null;
                    switch (status) {
                        case 0:
                            showMessageDialog(global,
                                    jsonObject.getString("alertTitle"),
                                    jsonObject.getString("alertMsg"));
                            break;

                        case 1:
                            try {
                                //get unread counts per type
                                data = new JSONObject(
                                        jsonObject.getString("data"));
                                moneyNotRead = data.getInt("moneyNotRead");
                                netNotRead = data.getInt("netNotRead");
                                newsNotRead = data.getInt("newsNotRead");
                                updateUnreadBadges();
                                if((moneyNotRead+netNotRead+newsNotRead)==0){
                                    hasUnread=false;
                                    readAllText.setClickable(false);
                                    readAllText.setTextColor(getResources()
                                            .getColor(R.color.text_regist_hint));
                                }else {

                                    hasUnread=true;
                                    readAllText.setClickable(true);
                                    readAllText.setTextColor(getResources()
                                            .getColor(R.color.text_euimoney_blue));
                                    AppUtils.savePreference(global,
                                            "NotifyNotRead",
                                            String.valueOf(moneyNotRead+netNotRead+newsNotRead));
                                }

                                if (loadedCount == 0) {
                                    if(jsonObject.getInt("record")==0){
                                        noRecordLayout.setVisibility(View.VISIBLE);
                                        typeArea.setVisibility(View.GONE);
                                        titleArea.setVisibility(View.GONE);
                                        messageArea.setVisibility(View.GONE);
                                        return;
                                    }else {
                                        noRecordLayout.setVisibility(View.GONE);
                                        typeArea.setVisibility(View.VISIBLE);
                                        titleArea.setVisibility(View.VISIBLE);
                                        messageArea.setVisibility(View.VISIBLE);
                                        try {
                                            messages = AppUtils.jsonToStringList(data.getString("latestMsg"));
                                            messageAdapter = new NotifyAdapter(global,
                                                    R.layout.item_notify,
                                                    messages);
                                            messageList.setAdapter(messageAdapter);

                                        } catch (Exception e) {
                                            Logger.logError(e.toString());
                                        }
                                    }

                                } else {
                                    try {
                                        ArrayList<String> newMessages = AppUtils.jsonToStringList(data.getString("latestMsg"));
                                        if (newMessages == null ||
                                                newMessages.size() == 0) {
                                            AppUtils.showShortToast(global,
                                                    getResources().getString(R.string.notify_no_message));
                                        } else {
                                            messages.addAll(newMessages);
                                            messageAdapter.notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        Logger.logError(e.toString());
                                    }
                                }

                                loadedCount = messages.size();
                            } catch (Exception e) {
                                try {
                                    Logger.logError(e.toString());
                                    //show "data invalid" message
                                    showDataError(global, "002");
                                } catch (Exception ex) {
                                    Logger.logError(ex.toString());
                                }
                            }
                            break;

                        default:
                            break;
                    }

                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                try{
                    //also dismiss loading
                    if (!isRefreshing) {
                        dismissLoading();
                    }else {
                        refreshLayout.setRefreshing(false);
                        isRefreshing=false;
                    }
                    //show "no network" message
                    showNetworkError(global, e);
                } catch (Exception ex){
                    Logger.logError(ex.toString());
                }
            }
        });
    }

    private void hideTypeArea(){
        typeArea.animate().translationY(-typeArea.getHeight())
                .setInterpolator(new AccelerateInterpolator(1f));
        messageArea.animate().translationY(-typeArea.getHeight())
                .setInterpolator(new AccelerateInterpolator(1f));
    }

    public static void resetUnreadCounts(){
        moneyNotRead=0;
        netNotRead=0;
        newsNotRead=0;
        updateUnreadBadges();
    }

    private void showTypeArea(){
        typeArea.animate().translationY(0).setInterpolator(new DecelerateInterpolator(1f));
        messageArea.animate().translationY(0).setInterpolator(new DecelerateInterpolator(1f));
    }

    public static void updateUnreadBadges(){

        dynamicReadText.setText(moneyNotRead<=0? "":String.format(global.getString(R.string.notify_not_read),String.valueOf(moneyNotRead)));
        simcardReadText.setText(netNotRead<=0? "":String.format(global.getString(R.string.notify_not_read),String.valueOf(netNotRead)));
        systemReadText.setText(newsNotRead<=0? "":String.format(global.getString(R.string.notify_not_read),String.valueOf(newsNotRead)));
        needUnreadRefresh=false;
        //refresh bottom bar badge
        AppUtils.savePreference(global,
                "NotifyNotRead",
                String.valueOf(moneyNotRead+netNotRead+newsNotRead));
        MainAty.refreshNotifyBadge();
        AppUtils.updateBadgeCount(global, Integer.valueOf(AppUtils.getDecryptedPreference(global, "NotifyNotRead")));
    }

    protected void initViews(Bundle savedInstanceState) {
        messageList = (ListView) getView().findViewById(R.id.lv_notify_message);
        typeArea=(LinearLayout) getView().findViewById(R.id.ll_notify_type_area);
        titleArea=(LinearLayout) getView().findViewById(R.id.ll_notify_title_area);
        noRecordLayout=(LinearLayout) getView().findViewById(R.id.ll_notify_no_record);
        messageArea=(LinearLayout) getView().findViewById(R.id.ll_notify_message_area);
        //unread messages text
        dynamicReadText=(TextView) getView().findViewById(R.id.tv_notify_dynamic_read);
        simcardReadText=(TextView) getView().findViewById(R.id.tv_notify_simcard_read);
        systemReadText=(TextView) getView().findViewById(R.id.tv_notify_system_read);

        //type button
        dynamicTypeButton=(LinearLayout) getView().findViewById(R.id.ll_notify_dynamic);
        simcardTypeButton=(LinearLayout) getView().findViewById(R.id.ll_notify_simcard);
        systemTypeButton=(LinearLayout) getView().findViewById(R.id.ll_notify_system);
        readAllText=(TextView) getView().findViewById(R.id.tv_notify_readed_all);

        refreshLayout=(SwipeRefreshLayout) getView().findViewById(R.id.srl_notify_message);
        statusBarView=getView().findViewById(R.id.view_notify_statusbar);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //scrollState 0: idle 1: touch scroll 2: fling
                Logger.logDebug("scrollState:"+scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem == 0) {
                    View firstChildView = messageList.getChildAt(0);
                    if (firstChildView != null && firstChildView.getTop() == 0) {//scroll list at 1st position
                        // now the list is top, swipe refresh can be enabled
                        scrollReady = true;
                        if (pullToRefreshEnabled) {
                            refreshLayout.setEnabled(true);
                        }
                        if (!typeAreaShown){
                            showTypeArea();
                            typeAreaShown=true;
                        }
                        return;
                    } else {
                        if (loadedCount != 0) {
                            //disable pull to refresh
                            refreshLayout.setEnabled(false);
                        }
                        if (typeAreaShown) {
                            hideTypeArea();
                            typeAreaShown = false;
                        } else {
                            return;
                        }
                    }
                } else if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (messageList.getChildAt(messageList.getChildCount() - 1) != null) {
                            // the last page was full, so load the next one
                            if (scrollReady
                                    && loadedCount != 0
                                    && loadedCount >= 50) {
                                loadMessages();
                                scrollReady=false;
                            }

                        }
                    }
                } else {
                    //scroll list upward
                    scrollReady = true;
                    if (typeAreaShown) {
                        hideTypeArea();
                        typeAreaShown = false;
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                                           {
                                               @Override
                                               public void onRefresh() {
                                                   //reload message anyway - no need to check
                                                   isRefreshing=true;
                                                   loadedCount=0;
                                                   messages = new ArrayList<>();
                                                   loadMessages();
                                               }
                                           }
        );

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        dynamicTypeButton.setOnClickListener(this);
        simcardTypeButton.setOnClickListener(this);
        systemTypeButton.setOnClickListener(this);
        readAllText.setOnClickListener(this);
    }

    protected void initActivity() {
        global = getActivity();

    }

    protected void initData() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            statusBarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(global)));
            statusBarView.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        }
        Logger.logDebug("loadData");
        loadMessages();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        initData();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();

        switch (v.getId()){
            case R.id.ll_notify_dynamic:
                intent.putExtra("msgType","MONEY");
                intent.setClass(global,NotifyTypeAty.class);
                startActivity(intent);
                global.overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
                break;
            case R.id.ll_notify_simcard:
                intent.putExtra("msgType","NET");
                intent.setClass(global,NotifyTypeAty.class);
                startActivity(intent);
                global.overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
                break;
            case R.id.ll_notify_system:
                intent.putExtra("msgType","NEWS");
                intent.setClass(global,NotifyTypeAty.class);
                startActivity(intent);
                global.overridePendingTransition(R.anim.slide_in_right,R.anim.no_amin);
                break;
            case R.id.tv_notify_readed_all:
                if(!hasUnread){
                    return;
                }
                readAllDialog=new ConfirmDialog2(global);
                readAllDialog.setDialogTitle(getResources().getString(R.string.tools_notice))
                        .setContent(getResources().getString(R.string.notify_readall_confirm))
                        .setOkText(getResources().getString(R.string.tools_ok))
                        .setCancelText(getResources().getString(R.string.tools_cancle))
                        .setNotifyKeys("","NotifyFragment")
                        .setDismissible(true).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needRefresh=false;
        needUnreadRefresh=false;
        initActivity();
        Logger.logDebug("onCreate:"+getActivity().getResources().getConfiguration().locale);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden){
            Logger.logInfo("onHiddenChanged-true");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload messages when a refresh was requested
        if(needRefresh){
            loadedCount=0;
            messages.clear();
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
            }
            loadMessages();
           needRefresh=false;
        }
        if(needUnreadRefresh){

            updateUnreadBadges();
        }
    }

}
