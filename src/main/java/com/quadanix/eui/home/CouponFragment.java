/*
 * Shows the points and coupon screen: logged-out users see a login prompt, and logged-in users see
 * their points balance, a redeemed-coupon count badge, an ad image and three tabs for exchangeable
 * coupons, their own coupons and a points leaderboard. onActivityCreated binds views, sizes the
 * status-bar spacer, builds the tabs and then calls refreshLoginState, which for a logged-in user
 * calls loadHomeInfo, and that in turn loads the exchangeable list. Each tab selection sends its
 * own POST through HttpApi. In the responses, status 0 shows the server's alert dialog and status
 * 1 is parsed with Gson into a bean that fills the views. Redeeming goes through a confirm dialog
 * and then redeemCoupon, which on success reloads the home info and the list. The activity field
 * is assigned in initStatusBar and is shared by every request and listener, so it must be set
 * before any of them runs.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberMileageAty;
import com.quadanix.eui.activity.MemberPointRecordAty;
import com.quadanix.eui.adapter.CouponExchangeAdapter;
import com.quadanix.eui.adapter.PointLeaderboardAdapter;
import com.quadanix.eui.bean.CouponFragmentExchangeableListBean;
import com.quadanix.eui.bean.CouponFragmentHasExchangedListBean;
import com.quadanix.eui.bean.CouponFragmentHomepageInformationBean;
import com.quadanix.eui.bean.PointLeaderboardBean;
import com.quadanix.eui.dialog.ExchangeDialog;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.ExchangeRequest;
import com.quadanix.eui.request.PlainRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Hosts the coupon tabs and the calls behind them; showLoading, dismissLoading, showMessageDialog,
 * showDataErrorWithOptions and isLoggedIn come from BaseFragment.
 */
public class CouponFragment  extends BaseFragment{

    /**
     * Null until initStatusBar assigns it; every request, intent and dialog below takes this as
     * its context.
     */
    private Activity activity;

    /**
     * Container of the ad image; it is hidden by the close button and by the mine and rank tabs,
     * and shown again only on the exchange tab while adClosed is false.
     */
    private FrameLayout adLayout;
    private Button loginButton;
    private LinearLayout loggedOutLayout;
    private LinearLayout loggedInLayout;
    private LinearLayout noCouponLayout;
    private NestedScrollView rankScrollView;
    private RecyclerView exchangeRecyclerView;

    private TabLayout tabLayout;
    private TextView pointsTextView;
    private TextView rankingTextView;
    private ImageView adImageView;
    private View statusBarView;

    /**
     * Read only by the leaderboard response: while true, that response clears it instead of
     * dismissing the loading dialog.
     */
    private boolean skipNextLoading = false;
    private boolean adClosed = false;  /**記錄廣告是否被用戶關閉*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_coupon, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getView() is non-null from here on, which bindViews and setupRankList rely on.
        super.onActivityCreated(savedInstanceState);

        // bindViews runs before activity is assigned, which works because its listeners read
        // activity only when clicked; refreshLoginState needs activity and so must come after
        // initStatusBar.
        bindViews();
        initStatusBar();
        setupTabs();

        // Both content views start hidden and are shown only by the posted runnables in
        // setupRankList and showCouponLists once data arrives.
        rankScrollView.setVisibility(View.GONE);
        exchangeRecyclerView.setVisibility(View.GONE);

        /**檢查登入狀態*/
        refreshLoginState();
    }

    /**初始化狀態欄*/
    protected void initStatusBar() {
        /**獲取活動頁面*/
        activity = getActivity();

        /**設置狀態欄高度*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The spacer's height is set to the system status-bar height; below KitKat the spacer
            // keeps the height from its layout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.getStatusBarHeight(activity)
            );
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        }
    }

    /**刷新用戶登入狀態*/
    public void refreshLoginState() {
        // A logged-in user gets loadHomeInfo(false), which also loads the exchangeable list; this
        // is the only first load of that list, because the tab listener never fires for the
        // initially selected tab.
        if (isLoggedIn(activity)) { // 用戶已登入
            loggedOutLayout.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);

            // 加載用戶狀態信息和優惠券
            loadHomeInfo(false);
        } else { // 用戶未登入
            // Logged-out users see only the login prompt, and no request is sent.
            loggedOutLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
        }
    }

    /**綁定視圖*/
    protected void bindViews() {
        // 狀態欄
        statusBarView = getView().findViewById(R.id.view_coupon_statusbar);

        // 排名文本
        rankingTextView = getView().findViewById(R.id.text_view_ranking);

        // 標籤佈局和內容滾動視圖
        tabLayout = getView().findViewById(R.id.tab_layout);
        rankScrollView = getView().findViewById(R.id.nested_scroll_view_rank);

        // 兌換列表
        exchangeRecyclerView = getView().findViewById(R.id.recycler_view_exchange);

        // 廣告圖片
        adImageView = (ImageView) getView().findViewById(R.id.image_view_ad);

        // 無優惠券佈局
        noCouponLayout = getView().findViewById(R.id.linear_layout_no_coupon);

        // 用戶未登入相關視圖
        loggedOutLayout = (LinearLayout) getView().findViewById(R.id.ll_fragment_coupon_unlogin);
        loggedInLayout = (LinearLayout) getView().findViewById(R.id.ll_fragment_coupon_login);
        pointsTextView = (TextView) getView().findViewById(R.id.text_view_points_coin);
        adLayout = (FrameLayout) getView().findViewById(R.id.frame_layout_ad);
        loginButton = (Button) getView().findViewById(R.id.btn_fragment_coupon_login);
        // Kept local because only its click listener is needed.
        FrameLayout adCloseButton = (FrameLayout) getView().findViewById(R.id.frame_layout_ad_close);

        // 廣告關閉按鈕點擊事件
        adCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag keeps the ad hidden when the exchange tab is selected again
                // later.
                adLayout.setVisibility(View.GONE);
                adClosed = true;
            }
        });

        // 排行榜按鈕點擊事件
        FrameLayout leaderboardButton = (FrameLayout) getView().findViewById(R.id.frame_layout_leaderboard);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag on MainAty is set before the launch so the next screen can read
                // it.
                MainAty.isFromCoupon = true;
                Intent intent = new Intent();
                intent.setClass(activity, MemberPointRecordAty.class);
                startActivity(intent);
                // overridePendingTransition must follow startActivity to apply the slide-in
                // animation to this launch.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
            }
        });

        // 如何獲取積分按鈕點擊事件
        FrameLayout howToGetButton = (FrameLayout) getView().findViewById(R.id.frame_layout_how_to_get);
        howToGetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, MemberMileageAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
            }
        });

        // 登入按鈕點擊事件
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginAty.class);
                // The host activity is finished after the login screen starts, so pressing Back
                // from login does not return to this screen.
                activity.startActivity(intent);
                activity.overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                activity.finish();
            }
        });

        // 廣告圖片點擊事件
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches another app's splash activity by explicit class name and passes it the
                // token and language. If that launch throws, the store page is opened through a
                // market URI instead, and if no app handles that, the web store page is opened.
                try {
                    // 從偏好設置中獲取 token 和語言
                    String token =  AppUtils.getToken(activity);
                    String euiLang = AppUtils.getDecryptedPreference(activity, "language_setup");
                    // A stored language of "4" is sent as "2"; any other value is read again and
                    // sent as it is.
                    if (euiLang.equals("4")) {
                        euiLang = "2";
                    } else {
                        euiLang = AppUtils.getDecryptedPreference(activity, "language_setup");
                    }
                    Intent intent = new Intent();
                    intent.setClassName("com.cinpos.mymind", "com.cinpos.mymind.activity.SplashAty");
                    intent.putExtra("euiToken",token);
                    intent.putExtra("euiLang",euiLang);
                    activity.startActivity(intent);
                } catch (Exception e1) {
                    try {
                        // setPackage limits the market URI to the Play Store app; when that app is
                        // missing, startActivity throws ActivityNotFoundException and the web URL
                        // below is used.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.cinpos.mymind"));
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.cinpos.mymind")));
                    }
                }
            }
        });
    }

    /**設置標籤*/
    private void setupTabs() {
        // 第一個 tab - 兌換
        TabLayout.Tab tab1 = tabLayout.newTab();
        // Tab order is fixed: index 0 is exchange, 1 is mine, 2 is rank. loadHomeInfo relies on
        // index 1 to find the count badge.
        tab1.setCustomView(R.layout.tab_coupon_fragment_exchange);
        // Adding the first tab to an empty TabLayout selects it, but the listener is registered
        // afterwards, so no onTabSelected call loads data for it.
        tabLayout.addTab(tab1);

        // 第二個 tab - 兌換記錄
        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setCustomView(R.layout.tab_coupon_fragment_mine);
        tabLayout.addTab(tab2);

        // 第三個 tab - 排名
        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setCustomView(R.layout.tab_coupon_fragment_rank);
        tabLayout.addTab(tab3);

        // 設置標籤選擇監聽器
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab is identified by the tag on its image view; each tab layout must set
                // "exchange", "mine" or "rank" there, otherwise no icon is changed.
                TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.text_view);
                ImageView tabImageView = (ImageView) tab.getCustomView().findViewById(R.id.image_view);
                tabTextView.setTextColor(ContextCompat.getColor(activity, R.color.color_787878));
                switch (tabImageView.getTag().toString()) {
                    case "exchange":
                        tabImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_points_coupon_gray));
                        break;
                    case "mine":
                        tabImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_coupon_gray));
                        break;
                    case "rank":
                        tabImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_ranking_list_gray));
                        break;
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab without a custom view is ignored; all three tabs built above have one.
                if (tab.getCustomView() != null) {
                    TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.text_view);
                    ImageView tabImageView = (ImageView) tab.getCustomView().findViewById(R.id.image_view);
                    tabTextView.setTextColor(ContextCompat.getColor(activity, R.color.background_button_resend));
                    switch (tabImageView.getTag().toString()) {
                        case "exchange":
                            tabImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_points_coupon));
                            // Both list views and the empty layout are hidden before the request,
                            // so old content does not stay on screen while it loads; the response
                            // shows the right view.
                            rankScrollView.setVisibility(View.GONE);
                            exchangeRecyclerView.setVisibility(View.GONE);
                            noCouponLayout.setVisibility(View.GONE);
                            loadExchangeableCoupons();
                            // The ad comes back on the exchange tab only if the user has not
                            // closed it.
                            if (!adClosed) {
                                adLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "mine":
                            tabImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_my_coupon));
                            rankScrollView.setVisibility(View.GONE);
                            exchangeRecyclerView.setVisibility(View.GONE);
                            noCouponLayout.setVisibility(View.GONE);
                            loadMyCoupons();
                            adLayout.setVisibility(View.GONE);
                            break;
                        case "rank":
                            // rankScrollView is left as it is here; setupRankList shows it after
                            // the response arrives.
                            exchangeRecyclerView.setVisibility(View.GONE);
                            noCouponLayout.setVisibility(View.GONE);
                            tabImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_coupon_ranking_list));
                            loadRankings();
                            adLayout.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        });
    }

    /**加載排名信息*/
    private void loadRankings() {
        // 顯示加載對話框
        showLoading(activity);
        // 創建 API 請求
        PlainRequest request = new PlainRequest(activity);
        // 發送請求
        HttpApi.post(request.getPath(), request.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void parseResponse(String response) {
                try {
                    // 解析 JSON 響應
                    if (!skipNextLoading) {
                        dismissLoading();
                    } else {
                        skipNextLoading = false;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // 根據響應狀態處理邏輯
                    switch (status) {
                        // Status 0 shows the alert title and message supplied by the server, and
                        // any status other than 0 or 1 is ignored.
                        case 0:
                            showMessageDialog(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
                            break;
                        case 1:
                            // 解析響應數據
                            PointLeaderboardBean rankingBean = new com.google.gson.Gson().fromJson(response, PointLeaderboardBean.class);
                            // The rank arrives as a string. If it cannot be parsed, the catch
                            // below only logs the error, and neither the text nor the list is set.
                            int myRank = Integer.parseInt(rankingBean.getData().getMyRank());
                            // 設置排名文本
                            if (myRank <= 1000) {
                                rankingTextView.setText(String.format(getString(R.string.points_leaderboard_how_ranking), myRank));
                            } else {
                                rankingTextView.setText(getString(R.string.points_leaderboard_no_ranking));
                            }
                            // 設置排名列表
                            setupRankList(rankingBean.getData().getRankList(), myRank - 1);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e1) {
                    Logger.logError(e1.toString());
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Wrapped in try because getResources throws IllegalStateException when the
                // fragment is no longer attached.
                try {
                    dismissLoading();
                    AppUtils.showShortToast(activity, getResources().getString(R.string.tools_data_faild));
                } catch (Exception e1) {
                    Logger.logError(e1.toString());
                }
            }
        });
    }

    /**設置排名列表*/
    private void setupRankList(List<PointLeaderboardBean.DataBean.RankListBean> listBeans, int myRank) {
        PointLeaderboardAdapter adapter;
        RecyclerView recyclerView;
        // 獲取 RecyclerView
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_rank);
        // 創建並設置適配器
        adapter = new PointLeaderboardAdapter(activity, listBeans, myRank);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        // 滾動到適當位置並顯示
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                rankScrollView.fling(0);
                rankScrollView.fullScroll(View.FOCUS_UP);
                rankScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**加載主頁信息*/
    private void loadHomeInfo(boolean skipCouponLoading) {
        // 顯示加載對話框
        showLoading(activity);
        // 創建 API 請求
        ExchangeRequest exchangeRequest = new ExchangeRequest(activity);
        // option1 selects the home-info endpoint; the other loaders use option2, option3 and
        // option4 on the same request type.
        exchangeRequest.setUrl(exchangeRequest.option1);
        // 發送請求
        HttpApi.post(exchangeRequest.getUrl(),exchangeRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void parseResponse(String response) {
                try {
                    // 解析 JSON 響應
                    dismissLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // 根據響應狀態處理邏輯
                    switch (status) {
                        case 0:
                            showMessageDialog(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
                            break;
                        case 1:
                            CouponFragmentHomepageInformationBean homepageInformationBean = new com.google.gson.Gson().fromJson(response, CouponFragmentHomepageInformationBean.class);

                            // 設置積分文本
                            pointsTextView.setText(homepageInformationBean.getData().getPoint());

                            // 設置兌換記錄數量
                            String myNum = homepageInformationBean.getData().getMyNum();
                            // Index 1 is the mine tab as built in setupTabs, and its custom layout
                            // holds the count badge.
                            TabLayout.Tab tab = tabLayout.getTabAt(1);
                            TextView numberTextView = (TextView) tab.getCustomView().findViewById(R.id.text_view_number);
                            numberTextView.setText(myNum);
                            // A count of "0" hides the badge and "3" shows it with 3. A null count
                            // throws here and falls into the catch, which shows the data-error
                            // dialog.
                            if (myNum.equals("0")) {
                                numberTextView.setVisibility(View.GONE);
                            } else {
                                numberTextView.setVisibility(View.VISIBLE);
                            }

                            // 加載廣告圖片
                            String adImageUrl = homepageInformationBean.getData().getAdvertiseImgUrl();
                            // Glide.with(activity) ties the image load to the activity's
                            // lifecycle.
                            Glide.with(activity).load(adImageUrl).into(adImageView);

                            // 根據參數決定是否加載可兌換優惠券
                            if (!skipCouponLoading) {
                                // Tab selection is not changed here, so after a redeem or the
                                // first login check the exchangeable list is loaded even if
                                // another tab is selected.
                                loadExchangeableCoupons();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Parse and view errors are logged and the shared data-error dialog is shown;
                    // network failures go to onFailure instead.
                    Logger.logError(e.toString());
                    showDataErrorWithOptions(activity, "002", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    // 處理請求失敗異常
                    dismissLoading();
                    AppUtils.showShortToast(activity, getResources().getString(R.string.tools_data_faild));
                } catch (Exception e1) {
                    Logger.logError(e1.toString());
                }
            }
        });
    }

    /**加載我的優惠券*/
    private void loadMyCoupons() {
        // 顯示加載對話框
        showLoading(activity);
        // 創建 API 請求
        ExchangeRequest exchangeRequest = new ExchangeRequest(activity);
        // option4 selects the redeemed-coupons endpoint.
        exchangeRequest.setUrl(exchangeRequest.option4);
        // 發送請求
        HttpApi.post(exchangeRequest.getUrl(),exchangeRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void parseResponse(String response) {
                try {
                    // 解析 JSON 響應
                    dismissLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // 根據響應狀態處理邏輯
                    switch (status) {
                        case 0:
                            showMessageDialog(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
                            break;
                        case 1:
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // An empty exchangeable bean is passed only to fill the adapter's
                            // parameter; with isExchange false, showCouponLists reads only the
                            // own-coupon bean.
                            CouponFragmentExchangeableListBean exchangeableCouponsBean = new CouponFragmentExchangeableListBean();
                            // 解析響應數據
                            CouponFragmentHasExchangedListBean mineCouponBean = gson.fromJson(response, CouponFragmentHasExchangedListBean.class);
                            // 顯示我的優惠券列表
                            showCouponLists(false, exchangeableCouponsBean, mineCouponBean);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorWithOptions(activity, "002", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    dismissLoading();
                    AppUtils.showShortToast(activity, getResources().getString(R.string.tools_data_faild));
                } catch (Exception e1) {
                    Logger.logError(e1.toString());
                }
            }
        });
    }

    /**加載可兌換的優惠券*/
    private void loadExchangeableCoupons() {
        // 顯示加載對話框
        showLoading(activity);
        // 創建 API 請求
        ExchangeRequest exchangeRequest = new ExchangeRequest(activity);
        // option2 selects the exchangeable-coupons endpoint.
        exchangeRequest.setUrl(exchangeRequest.option2);
        // 發送請求
        HttpApi.post(exchangeRequest.getUrl(),exchangeRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void parseResponse(String response) {
                try {
                    // 解析 JSON 響應
                    dismissLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // 根據響應狀態處理邏輯
                    switch (status) {
                        case 0:
                            showMessageDialog(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
                            break;
                        case 1:
                            // 解析響應數據
                            CouponFragmentExchangeableListBean exchangeableCouponsBean = new com.google.gson.Gson().fromJson(response, CouponFragmentExchangeableListBean.class);
                            // An empty own-coupon bean is passed only to fill the parameter; with
                            // isExchange true only the exchangeable bean is read.
                            CouponFragmentHasExchangedListBean mineCouponBean = new CouponFragmentHasExchangedListBean();
                            // 顯示可兌換優惠券列表
                            showCouponLists(true, exchangeableCouponsBean, mineCouponBean);
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorWithOptions(activity, "002", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    dismissLoading();
                    AppUtils.showShortToast(activity, getResources().getString(R.string.tools_data_faild));
                } catch (Exception e1) {
                    Logger.logError(e1.toString());
                }
            }
        });
    }

    /**顯示優惠券列表*/
    private void showCouponLists(boolean isExchange, CouponFragmentExchangeableListBean exchangeableCouponData, CouponFragmentHasExchangedListBean ownCouponData) {
        CouponExchangeAdapter adapter;
        // 設置 RecyclerView
        adapter = new CouponExchangeAdapter(activity, isExchange, exchangeableCouponData, ownCouponData);
        adapter.setListener(new CouponExchangeAdapter.CouponActionListener() {
            @Override
            public void onItemClick(int couponID) {
                // 從偏好設置中獲取 token 和語言
                String token =  AppUtils.getToken(activity);
                String euiLang = AppUtils.getDecryptedPreference(activity, "language_setup");
                // Applies the same language mapping as the ad click: a stored "4" is sent as "2".
                if (euiLang.equals("4")) {
                    euiLang = "2";
                } else {
                    euiLang = AppUtils.getDecryptedPreference(activity, "language_setup");
                }
                // Tapping a coupon uses the same launch and store fallback as the ad image.
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.cinpos.mymind", "com.cinpos.mymind.activity.SplashAty");
                    intent.putExtra("euiToken",token);
                    intent.putExtra("euiLang",euiLang);
                    activity.startActivity(intent);
                } catch (Exception e1) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.cinpos.mymind"));
                        intent.setPackage("com.android.vending");
                        startActivity(intent);
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.cinpos.mymind")));
                    }
                }
            }

            @Override
            public void onExchangeClick(String id, String title, String integral) {
                // The confirm text is formatted with the coupon title and the points it costs.
                String dialogContent = String.format(getString(R.string.dialog_exchange_content), title, integral);
                ExchangeDialog exchangeDialog = new ExchangeDialog(activity);
                // setDismissible(false) keeps the dialog open until the user chooses; only the OK
                // button starts the redeem.
                exchangeDialog.setDismissible(false).setMessage(dialogContent).setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog is dismissed before redeemCoupon shows its loading
                        // dialog.
                        exchangeDialog.dismiss();
                        redeemCoupon(id);
                    }
                }).show();
            }
        });
        // This is the same view as exchangeRecyclerView, so both tabs reuse one list.
        RecyclerView recyclerView = getView().findViewById(R.id.recycler_view_exchange);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(-1);
        // 根據數據是否為空來顯示相應的佈局
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the adapter is set, and shows either the list or the no-coupon layout
                // depending on the mode's data.
                if (isExchange) {
                    if (exchangeableCouponData.getData().size() == 0) {
                        noCouponLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noCouponLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The empty layout appears only when both groups are empty; for example, 0
                    // available and 2 unavailable still shows the list.
                    if (ownCouponData.getData().getAvailable().size() == 0 && ownCouponData.getData().getUnavailable().size() == 0) {
                        noCouponLayout.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noCouponLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**兌換優惠券*/
    private void redeemCoupon(String exchangeId) {
        // 顯示加載對話框
        showLoading(activity);
        // 創建 API 請求
        ExchangeRequest exchangeRequest = new ExchangeRequest(activity);
        // option3 selects the redeem endpoint, and the chosen coupon's id goes into the request
        // body.
        exchangeRequest.setUrl(exchangeRequest.option3);
        exchangeRequest.setExchangeListId(exchangeId);
        // 發送請求
        HttpApi.post(exchangeRequest.getUrl(),exchangeRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void parseResponse(String response) {
                try {
                    // 解析 JSON 響應
                    dismissLoading();
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // 根據響應狀態處理邏輯
                    switch (status) {
                        case 0:
                            showMessageDialog(activity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
                            break;
                        case 1:
                            // On success the home info is reloaded with coupon loading, which
                            // refreshes the points, the badge and the exchangeable list, and the
                            // server's message is shown as a toast.
                            loadHomeInfo(false);
                            AppUtils.showShortToast(activity,  jsonObject.getString("alertMsg"));
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorWithOptions(activity, "002", false);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                try {
                    // 處理請求失敗異常
                    dismissLoading();
                    AppUtils.showShortToast(activity, getResources().getString(R.string.tools_data_faild));
                } catch (Exception e1) {
                    Logger.logError(e1.toString());
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // onHiddenChanged fires only on hide and show transactions, not on the first display, so
        // the first load comes from refreshLoginState.
        super.onHiddenChanged(hidden);
        // Showing the fragment again refreshes home info without reloading the coupon list, only
        // when the user is logged in.
        if (hidden) {
            // 當前 Fragment 被隱藏
            Logger.logInfo("onHiddenChanged-true");
        } else {
            // 當前 Fragment 被顯示
            Logger.logInfo("onHiddenChanged-false");
            if (isLoggedIn(activity)) {
                loadHomeInfo(true);
            }
        }
    }

}
