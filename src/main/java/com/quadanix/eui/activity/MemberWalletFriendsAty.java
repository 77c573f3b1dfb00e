/*
 * Friend picker for wallet transfers: the "FriendList" extra is turned into a list of JSON strings
 * and shown in a list view. Tapping an entry parses it and opens either the request screen or the
 * payment screen, chosen by the "isRequest" extra. The entry's userID, displayPhoto and nickName
 * are forwarded along with the balance, and this screen then closes. A static reference lets
 * finishActivity close the screen from outside.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.MemberFriendAdapter;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 會員專區-電子錢包-選擇朋友
 */
public class MemberWalletFriendsAty extends BaseScreenActivity {
    private static Activity activity;

    private ListView listView;
    private ArrayList<String> friends;
    private MemberFriendAdapter adapter;

    private String friendListJson = "";
    private static int walletAmount;
    private boolean isRequest = false;

    /**
     * Each entry must contain userID, displayPhoto and nickName; if any is missing, getString
     * throws, the error is only logged, and the tap does nothing visible.
     */
    private void openNextPage(String strData) {
        try {
            Logger.logDebug("strData:" + strData);
            JSONObject obj = new JSONObject(strData);
            Intent intent = new Intent();
            // isRequest defaults to false, so an intent without the extra goes to the payment
            // screen.
            if (isRequest) {
                intent.setClass(activity, MemberWalletRequestFriendAty.class);
            } else {
                intent.setClass(activity, MemberWalletPaymentAty.class);
            }
            intent.putExtra("userID", obj.getString("userID"));
            intent.putExtra("displayPhoto", obj.getString("displayPhoto"));
            intent.putExtra("nickName", obj.getString("nickName"));
            intent.putExtra("valueWalletAmount", walletAmount);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
            // Finishing after the start means back from the next screen skips this picker.
            finish();
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }


    /**
     * A no-op if no instance has been created yet; after one has, it finishes the most recent
     * instance even if that one is already gone.
     */
    public static void finishActivity() {
        if (activity != null) {
            activity.finish();
        }
    }


    protected void resetState() {
        activity = this;

        friendListJson = getIntent().getStringExtra("FriendList");
        walletAmount = getIntent().getIntExtra("valueWalletAmount", 0);
        isRequest = getIntent().getBooleanExtra("isRequest", false);

        // Built here, before initData hands the same list to the adapter, as the onCreate order
        // requires.
        friends = JsonUtil.jsonToStringList(friendListJson);
    }


    protected void initViews(Bundle savedInstanceState) {
        listView = (ListView) this.findViewById(R.id.lv_member_wallet_friend);
    }


    protected void initData() {
        adapter = new MemberFriendAdapter(activity, R.layout.item_member_wallet_friend, friends);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position is used directly as an index into the list given to the
                // adapter.
                openNextPage(friends.get(i));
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
        Bundle data = new Bundle();
        switch (v.getId()) {
            case R.id.iv_member_wallet_friend_back:
                this.onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_wallet_friend);
        resetState();
        initViews(savedInstanceState);
        initData();
    }


}
