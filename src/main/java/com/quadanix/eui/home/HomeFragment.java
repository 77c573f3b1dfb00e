/*
 * Runs the home screen: it binds the layout's views, sends one home-info request on resume or
 * re-show, and hands each field of the response to an update method for points, rate, transfers,
 * SIM countdown and ad, banners, activity, news, loan ad and ARC settings. Deep-link parameters
 * are written to preferences by handleDeepLink and later read by checkEventJoined and
 * checkChatSession, which send follow-up requests and clear them. After a load, a version check
 * and a chain of account prompts run in fixed order. A Handler runnable pages the banner carousel
 * every five seconds, and a CountDownTimer refreshes the SIM time label.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.HomeEventWebAty;
import com.quadanix.eui.activity.HomeRateAty;
import com.quadanix.eui.activity.HomeRealtimeAty;
import com.quadanix.eui.activity.HomeUpComingInfoAty;
import com.quadanix.eui.activity.HomeUpComingListAty;
import com.quadanix.eui.activity.MainBindPasswordAty;
import com.quadanix.eui.activity.MemberChangePwdAty;
import com.quadanix.eui.activity.MemberMileageAty;
import com.quadanix.eui.activity.MemberVerificationPhoneStep1Aty;
import com.quadanix.eui.activity.RegistStep2PolicyAgreementAty;
import com.quadanix.eui.activity.SimPurchaseAty;
import com.quadanix.eui.adapter.ImagePagerAdapter;
import com.quadanix.eui.adapter.UpcomingInfoAdapter;
import com.quadanix.eui.dialog.CollectEventDialog;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.dialog.PromotionDialog;
import com.quadanix.eui.request.AppVersionRequest;
import com.quadanix.eui.request.ChatRequest;
import com.quadanix.eui.request.EventRequest;
import com.quadanix.eui.request.GatherRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.JsonUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.AutoHeightViewPager;
import com.quadanix.eui.widgets.AutoHightListView;
import com.quadanix.eui.widgets.AutofitImageView;
import com.quadanix.euicv.widget.ClickImageView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener: initViews registers this fragment on ten views, and onClick
 * dispatches on the clicked view's id.
 */
public class HomeFragment	extends BaseFragment
						    implements View.OnClickListener {

	// Labels
	private TextView pointText;
	private TextView rateText;
	private TextView rateUnitText;
	private TextView simTimeText;
	private TextView simPriceText;
	private TextView realtimeNumberText;
	private TextView activityTitleText;
	private TextView upcomingTitleText;
    private TextView upcomingDateText;
    private TextView rateReferenceText;
    private TextView chaileaseTitleText;
    private TextView chaileaseContentText;

    // Images
    private ImageView activityBgImage;
    private ImageView rateImage;
    private ImageView rateListIcon;
    private ClickImageView rewardImage;
    private AutofitImageView upcomingPhoto;

    // Buttons
    private Button simAdBuyButton;
    private Button activityDetailButton;
    private Button upcomingGoButton;
    private Button chaileaseApplyButton;

    // Views
    private View statusBarView;

    // Layouts
    private LinearLayout simArea;
    /**
     * Looked up with the same id as processingArea, so both fields refer to one view; this one is
     * shown or hidden by updateTransferCount while processingArea carries the click listener.
     */
    private LinearLayout remitProcessingArea;
    private LinearLayout simRenewArea;
    private LinearLayout simAdArea;
    private RelativeLayout activityArea;
    private LinearLayout upcomingArea;
    private LinearLayout adDotLayout;
    private LinearLayout chaileaseAdArea;
    private LinearLayout rateArea;
    private LinearLayout processingArea;
    private LinearLayout upcomingMoreArea;

    // ListViews
    private AutoHightListView upcomingListView;

    // Adapter
    private UpcomingInfoAdapter upcomingAdapter;
    private ImagePagerAdapter bannerAdapter;

    // Activity
	private Activity activity;

    // Help Gather Dialog
	private CollectEventDialog confirmDialog;

	/**
	 * Kept so showAdvertisementDialog can skip opening a new promotion dialog while one is still
	 * on screen.
	 */
	private PromotionDialog advertisementDialog;
    /**
     * String form of the last advertisement array that was shown; because it starts empty, the
     * first non-empty array always differs and is shown, while an identical array from a later
     * load is suppressed.
     */
    private String lastAdvertisementJson = "";

	/**
	 * True until the first onResume finishes, so the first load passes isRefresh as false and may
	 * show the advertisement dialog, while later resumes pass true.
	 */
	private boolean firstResume = true;
	/**
	 * Set when a verification prompt is opened; showVerificationPrompt checks it and returns
	 * without building a new dialog once it is true.
	 */
	private boolean isPromptShowing = false;

	private CompleteDialog alertDialog;
    private CompleteDialog policyDialog;
    private CompleteDialog verificationDialog;

    private ConfirmDialog2 promptDialog;

	// ViewPager
    private AutoHeightViewPager adViewPager;
    /**
     * Banner image URLs and the parallel bannerLinks list hold one entry per pager page, including
     * the copies added when exactly two banners arrive.
     */
    private ArrayList<String> bannerImageUrls;
    private ArrayList<String> defaultBannerUrls;
    private ArrayList<String> bannerLinks;
    private ArrayList<ImageView> bannerViews;
    private ArrayList<ImageView> defaultBannerViews;
    /**
     * Set once the real banner adapter is installed, so resetHomeViews stops replacing it with the
     * placeholder adapter.
     */
    private boolean bannersLoaded = false;
    /**
     * Despite its name, this only controls the loading spinner: loadHomeData shows it on the first
     * call and sets this flag so later loads run without it.
     */
    private boolean verificationLoaded = false;
    private ImageView[] dotViews;
    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;
	/**
	 * Number of distinct banners from the server, before any duplication; it sizes the dot row and
	 * is the modulus that maps a pager index to a dot.
	 */
	private int bannerCount = 0;
    /**
     * Raw pager index; the auto-scroll runnable adds one to it on each tick without wrapping, and
     * onPageSelected overwrites it after a manual swipe.
     */
    private int currentBannerPage = 0;
    /**
     * Pauses the auto-scroll runnable while the user drags the pager; the runnable keeps
     * rescheduling itself but only advances the page when this is true.
     */
    private boolean autoScrollEnabled = false;
	private boolean activityVisible = false;

	// News / SIM data
    private boolean newsHasImage = false;
    private boolean simTimerRunning;
    /**
     * Remaining milliseconds until the stored SIM pay day, clamped at zero, used as the length of
     * the next CountDownTimer.
     */
    private Long countDownMillis;
	/**
	 * Full news list from the last load, including the featured first item; the upcoming "go"
	 * button reads index 0 from it.
	 */
	private ArrayList<String> newsList;

	// Formatted data
    private String newsTitle;
    private String newsTime;
    private String newsImageUrl;
	private String activityUrl;
	private String activityImageUrl;
    private String activityButtonName;
    private String activityTitle;
    private String dayText;
    private String hourText;
    private String minuteText;
    private String secondText;

	/**
	 * Guards loadHomeData against overlapping requests; it is set before the request and cleared
	 * in both the success and failure callbacks.
	 */
	private boolean isLoading = false;

	// Sim counter
	private CountDownTimer countDownTimer;

	// Network requests
	private AppVersionRequest homeInfoRequest;
	private GatherRequest eventHelpGatherRequest;

	// Event Bind Request
	private EventRequest eventBindRequest;

	// Chat Bind Request
	private ChatRequest chatRequest;

    // Rateの参照文言の表示を最新の状態に更新
    public void refreshRateReference() {
        // Reads the stored rate reference text and hides the label when that text is empty; any
        // exception, such as a missing view, is only logged.
        try {
            // 為替のレートを「為替レートについて」 の文言を表示
            String rateReference = AppUtils.getDecryptedPreference(activity, "rateReference");
            rateReferenceText.setText(rateReference);
            rateReferenceText.setVisibility(rateReference.equals("") ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initViews must run before initLayout, since initLayout calls resetHomeViews, which
		// writes to the views that initViews looks up.
		super.onActivityCreated(savedInstanceState);
		initViews(savedInstanceState);
		initLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the host activity in onCreate, before onActivityCreated, so every later method
		// and callback can use the activity field.
		initData();
		getActivity().getResources().getConfiguration();
	}

    // 再表示
    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo("onResume");
        // Starts the countdown from the pay day saved by an earlier load, so the label moves at
        // once; a successful load may then replace the timer through updateSimCardTimer.
        startSimCountdown();
        // The first resume passes false, so its response may open the advertisement dialog; later
        // resumes pass true and skip it.
        loadHomeData(!firstResume);
        // Cleared only after the call above, so the value passed reflects whether this is the
        // first resume.
        firstResume = false;

		// Firebaseのダイナミックリンクを処理する
		if (activity != null) {
			// Passing the activity to each listener ties the callbacks to its lifecycle, so they
			// are dropped when the activity stops rather than firing on a gone screen.
			FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                    .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
						@Override
						public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Logger.logDebug("getDynamicLink:onSuccess");
							if (pendingDynamicLinkData != null) {
								Uri deepLink = pendingDynamicLinkData.getLink();
                                // The link is handled before the logging below; the logging is
                                // wrapped on its own so a failure there cannot undo the preference
                                // writes handleDeepLink has done.
                                handleDeepLink(deepLink);
								try {
                                    Logger.logDebug("deepLink:" + deepLink.getHost());
                                    Logger.logDebug("deepLink:" + deepLink.getQueryParameter("id"));
                                    Logger.logDebug("deepLink:" + deepLink.getQuery());
								} catch (Exception e) {
                                    Logger.logError(e.toString());
								}
							}

						}
					})
					.addOnFailureListener(activity, new OnFailureListener() {
						@Override
						public void onFailure(Exception e) {
                            Logger.logDebug("getDynamicLink:onFailure");
						}
					});
		}

        // Refreshed on every resume because the stored reference text may have been changed by
        // another screen.
        refreshRateReference();
    }

    @Override
	public void onPause() {
		super.onPause();
        Logger.logInfo("onPause");
        // Stops the timer so it does not keep writing to the label while the fragment is paused;
        // onResume builds a new one through startSimCountdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after being hidden, data is reloaded with isRefresh
        // false, so a changed advertisement array can still open its dialog.
        if (hidden) {
            Logger.logInfo("onHiddenChanged-true");
        } else {
            Logger.logInfo("onHiddenChanged-false");
            // HomeFragmentが表示されたときに
            // データを更新する
            loadHomeData(false);
        }
    }

	// -------------------------------------------
	// FUNCTIONS:初期化
    // -------------------------------------------

	/**
	 * Initialize all views and layouts
	 */
    protected void initViews(Bundle savedInstanceState) {
		// 初期化Label資産
		pointText = getView().findViewById(R.id.tv_home_point);
		// Every lookup goes through getView(), so this method can only run after onCreateView has
		// returned the layout, which onActivityCreated ensures.
		rateText = getView().findViewById(R.id.tv_home_rate);
		rateUnitText = getView().findViewById(R.id.tv_home_rate_unit);
		simTimeText = getView().findViewById(R.id.tv_home_sim_time);
		simPriceText = getView().findViewById(R.id.tv_home_sim_price);
		realtimeNumberText = getView().findViewById(R.id.tv_home_realtime_number);
		activityTitleText = getView().findViewById(R.id.tv_home_act);
        upcomingTitleText = getView().findViewById(R.id.tv_home_upcoming_title);
        upcomingDateText = getView().findViewById(R.id.tv_home_upcoming_date);

		// 初期化イメージ資産
        activityBgImage = getView().findViewById(R.id.iv_home_act_bg);
		upcomingPhoto = getView().findViewById(R.id.iv_home_upcoming_photo);
        rateImage = getView().findViewById(R.id.iv_home_rate);
		rewardImage = getView().findViewById(R.id.iv_home_reward);

        // 初期化Layouts
		simArea = getView().findViewById(R.id.ll_home_sim_area);
		simRenewArea = getView().findViewById(R.id.ll_home_sim_renew);
		simAdArea = getView().findViewById(R.id.ll_home_sim_ad);
        remitProcessingArea = getView().findViewById(R.id.ll_home_processing_area);
        activityArea = getView().findViewById(R.id.rl_home_activity_area);
        upcomingArea = getView().findViewById(R.id.ll_home_upcoming_area);

        // 初期化ListViews
        upcomingListView = getView().findViewById(R.id.lv_home_upcoming_list);

        // 初期化ViewPager資産
        adViewPager = getView().findViewById(R.id.vp_home_ad);
        adDotLayout = getView().findViewById(R.id.ll_home_ad_dot);

        // 初期化View
        statusBarView = getView().findViewById(R.id.view_home_statusbar);

        // 為替のレートを「為替レートについて」 の文言を表示
        rateReferenceText = getView().findViewById(R.id.tv_fg_home_rate_reference);

        // ローン広告 layouts
        chaileaseAdArea = getView().findViewById(R.id.ll_home_chailease_ad);
        chaileaseTitleText = getView().findViewById(R.id.tv_home_chailease_ad_title);
        chaileaseContentText = getView().findViewById(R.id.tv_home_chailease_ad_content);
        chaileaseApplyButton = getView().findViewById(R.id.btn_home_chailease_apply);

        rateArea = getView().findViewById(R.id.ll_home_rate_area);
        // Same id as remitProcessingArea above; this reference is the one given the click
        // listener.
        processingArea = getView().findViewById(R.id.ll_home_processing_area);
        upcomingMoreArea = getView().findViewById(R.id.ll_home_upcoming_more);

        rateListIcon = getView().findViewById(R.id.iv_home_rate_list);
        simAdBuyButton = getView().findViewById(R.id.btn_home_sim_ad_buy);
        activityDetailButton = getView().findViewById(R.id.btn_home_act_detail);
        upcomingGoButton = getView().findViewById(R.id.btn_home_upcoming_go);

        // バナーのページ切替イベント
        adViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // ViewPager reports 0 for idle, 1 for dragging and 2 for settling; dragging pauses
            // auto-scroll, returning to idle resumes it, and settling changes nothing.
            @Override
            public void onPageScrollStateChanged(int state) {
                // 0: 停止中なら自動スクロールを再開、1: ドラッグ中は自動スクロールを止める
                if (state == 0) {
                    if (!autoScrollEnabled) {
                        autoScrollEnabled = true;
                    } else {
                        return;
                    }
                } else if (state == 1) {
                    autoScrollEnabled = false;
                } else {
                    return;
                }
            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Storing the selected index keeps the auto-scroll runnable in step after a manual
                // swipe, so its next tick moves on from the page the user chose.
                currentBannerPage = arg0;

                try {
                    // Maps a raw pager index onto the dot row; with two banners doubled to four
                    // pages, page 3 gives 3 % 2 = 1, lighting the second dot. With bannerCount
                    // zero the division throws and is only logged.
                    int position = arg0 % bannerCount;

                    for(int i = 0; i < dotViews.length; i++) {
                        if (i == position) {
                            dotViews[i].setBackgroundResource(R.drawable.bg_circle_brown_8);
                        } else {
                            dotViews[i].setBackgroundResource(R.drawable.bg_circle_white_8);
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }
        });
        // Sets the page-change animation length from an integer resource instead of the pager
        // default.
        adViewPager.setDuration(getResources().getInteger(R.integer.viewPagerDuration));

        // クリックイベントを設定
        rateArea.setOnClickListener(this);
        // All ten click targets share this fragment's onClick, which tells them apart by view id.
        processingArea.setOnClickListener(this);
        simAdArea.setOnClickListener(this);
        simRenewArea.setOnClickListener(this);
        upcomingMoreArea.setOnClickListener(this);
        rateListIcon.setOnClickListener(this);
        rewardImage.setOnClickListener(this);
        simAdBuyButton.setOnClickListener(this);
        activityDetailButton.setOnClickListener(this);
        upcomingGoButton.setOnClickListener(this);
	}

	/**
	 * Keep a reference to the host activity
	 */
	protected void initData() {
		// Saves the host activity for later use by dialogs, preferences, intents and network
		// callbacks.
		activity = getActivity();
	}

	/**
	 * Status bar style and initial view state
	 */
	protected void initLayout() {
        // On API 19 and above a spacer view is sized to the status bar height and coloured like
        // the action bar, giving the top of the screen a status bar background.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(activity));
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
        }

        // ホームフラグメントの表示を更新
        resetHomeViews();
	}

    // -------------------------------------------
    // FUNCTIONS:Eventクリックバインド
    // -------------------------------------------

    @Override
    public void onClick(View clickView) {
        // One intent is built per click and filled per case; cases that return early for the login
        // prompt simply drop it.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // Rate area and rate list icon both open the rate screen; the SIM ad area and its buy
        // button share the purchase path and the login gate.
        switch (clickView.getId()) {
            // 為替レート情報
            case R.id.ll_home_rate_area:
            case R.id.iv_home_rate_list:
                intent.setClass(activity, HomeRateAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            // SIMカードを購入
            case R.id.ll_home_sim_ad:
            case R.id.btn_home_sim_ad_buy:
                // ログインしていない場合は、未ログインアラートを表示
                if (!AppUtils.getBooleanPreference(activity, "login_status")) {
                    // Without login_status the user gets a non-dismissible prompt and the return
                    // stops the purchase screen from opening.
                    promptDialog = new ConfirmDialog2(activity);
                    promptDialog.setDialogTitle(getResources().getString(R.string.tools_notice))
                            .setContent(getResources().getString(R.string.alert_home_not_login))
                            .setOkText(getResources().getString(R.string.alert_home_not_login_ok))
                            .setCancelText(getResources().getString(R.string.tools_cancle))
                            .setLoginFlag(true)
                            .setDismissible(false)
                            .show();
                    return;
                }

                intent.setClass(activity, SimPurchaseAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            // SIMカードを更新
            case R.id.ll_home_sim_renew:
                // Unlike the purchase entry, the renewal area opens the purchase screen with no
                // login check here.
                intent.setClass(activity, SimPurchaseAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            // 処理中の送金
            case R.id.ll_home_processing_area:
                intent.setClass(activity, HomeRealtimeAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;

            // ウェブコンテンツに移動（活動）
            case R.id.btn_home_act_detail:
                intent.setClass(activity, HomeEventWebAty.class);
                // activityUrl holds whatever the last successful updateActivity parsed; before any
                // load it is null.
                intent.putExtra("WEB_URL", activityUrl);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;

            // マイレージ
            case R.id.iv_home_reward:
                // ログインしていない場合は、未ログインアラートを表示
                if (!AppUtils.getBooleanPreference(activity, "login_status")) {
                    // Same non-dismissible login prompt as the SIM purchase path; the return keeps
                    // the mileage screen from opening.
                    promptDialog = new ConfirmDialog2(activity);
                    promptDialog.setDialogTitle(getResources().getString(R.string.tools_notice))
                            .setContent(getResources().getString(R.string.alert_home_not_login))
                            .setOkText(getResources().getString(R.string.alert_home_not_login_ok))
                            .setCancelText(getResources().getString(R.string.tools_cancle))
                            .setLoginFlag(true)
                            .setDismissible(false)
                            .show();
                    return;
                }

                intent.setClass(activity, MemberMileageAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                break;

            // お知らせ一覧
            case R.id.ll_home_upcoming_more:
                intent.setClass(activity, HomeUpComingListAty.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;

            case R.id.btn_home_upcoming_go:
                // Sends the featured news item as raw JSON, which is also parsed for its newsID;
                // if parsing fails the screen still opens with only the content extra.
                intent.putExtra("NEWS_CONTENT", newsList.get(0));
                try {
                    JSONObject newsInfo = new JSONObject(newsList.get(0));
                    intent.putExtra("NEWS_ID", newsInfo.optString("newsID"));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
                intent.setClass(activity, HomeUpComingInfoAty.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
        }
    }

	// -------------------------------------------
    // FUNCTIONS:Network関数
    // -------------------------------------------

	/**
	 * ホームデータをネットワークからリクエストする
	 */
	public void loadHomeData(boolean isRefresh) {
		try {
			// A second call while a request is in flight returns at once, so resume and re-show
			// together cannot start two home requests.
			if (isLoading) return;
			isLoading = !isLoading;

			// The spinner is shown only on the first load of this fragment; later loads refresh
			// without blocking the screen.
			if (!verificationLoaded) {
				showLoading(activity);
				verificationLoaded = true;
			}

			// If building the request throws, the catch below clears the spinner, shows data error
			// 003 and returns before anything is posted.
			homeInfoRequest = new AppVersionRequest(activity);
		} catch (Exception e) {
            Logger.logError(e.toString());
			try {
				dismissLoading();
				showDataError(activity, "003");
			} catch (Exception ex) {
                Logger.logError(ex.toString());
			}
			return;
		}

		// Both callbacks clear isLoading, so the next resume or re-show can load again whether the
		// request succeeded or failed.
		HttpApi.post(homeInfoRequest.getEndpoint(), homeInfoRequest.toPayload(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String response) {
				try {
					// The spinner and the loading flag are cleared before parsing, so a malformed
					// response cannot leave either stuck.
					dismissLoading();
					isLoading = false;

                    JSONObject resp = new JSONObject(response);
					// Status 0 means the session was ended by the server and 1 carries data; any
					// other value changes nothing on screen.
					int status = resp.getInt("status");
					switch (status) {
						case 0: // ログアウトする
							// Clears the stored login before showing a non-dismissible dialog that
							// leads back to login.
							AppConstants.clearLoginInfo(activity);
							// 再度ログインのアラートを表示
							alertDialog = new CompleteDialog(activity);
							alertDialog.setTitleText(getResources().getString(R.string.alert_home_been_logout))
									.setContent(getResources().getString(R.string.alert_home_been_logout_content))
									.setButtonText(getResources().getString(R.string.tools_ok))
									.setButtonBackground(R.drawable.background_btn_red_18)
									.setDismissable(false)
									.setGoLogin(true)
									.show();
							break;

						case 1: // 正常なレスポンス
							try {
								// The data object is itself a JSON string; bannerUrl, rate,
								// simCard and versions are read with getString, so if one is
								// missing the remaining updates are skipped and error 004 is
								// shown.
								JSONObject respData = new JSONObject(resp.getString("data"));

                                // ポイントを更新
                                updatePoints(respData.optInt("point", 0));

                                // バナーを更新
                                updateBanners(respData.getString("bannerUrl"));

                                // レートを更新
                                updateRate(respData.getString("rate"));

								// 処理中の送金数を更新
                                updateTransferCount(respData.optInt("transferCount", 0));

								// Sim Cardタイマーを更新
                                updateSimCardTimer(respData.getString("simCard"));
                                // The same simCard object feeds both the countdown and the SIM ad
                                // area, which read different keys from it.
                                updateSimCardAd(respData.getString("simCard"));

                                // Optional sections default to an empty string; each update method
                                // treats empty as absent.
                                updateActivity(respData.optString("activity", ""));

                                updateNews(respData.optString("news", ""));
                                // ARC認証情報を更新
                                updateArcVerification(respData.optString("arcValidationInfo"));

                                // ロードチャットセッションの有無を取得します
                                checkChatSession();

                                // ローン広告を更新
                                updateChaileaseAd(respData.optString("chaileaseInfo"));

                                // アプリのバージョンを確認
                                if (!checkVersion(respData.getString("versions"))) return;

                                // 移行、携帯電話の認証、パスワードの再設定、パスワードの設定を順に確認し、
                                // すべて問題なければイベント参加を確認
                                if (checkMigration(respData.optString("isHaveMigration", ""))
                                        && checkCellphoneVerified(JsonUtil.getBoolean(respData, "cellphoneVerified"), respData.optString("cellphoneVerifiedMsg"))
                                        && checkResetPassword(JsonUtil.getBoolean(respData, "resetPassword"), respData.optString("resetPasswordMsg"))
                                        && checkPasswordBound(JsonUtil.getBoolean(respData, "hasPassword"), activity.getString(R.string.bind_password_content))) {
                                    // The && chain short-circuits, so the checks run in order
                                    // (migration, phone verification, password reset, password
                                    // set) and only the first failing one shows its prompt; a
                                    // pending event join is handled only when all four pass.
                                    checkEventJoined();
                                }

                                // ADVERTISEMENT
                                if (!isRefresh) {
                                	// Only the first resume of this fragment and re-shows from
                                	// hiding pass false here; showAdvertisementDialog also drops
                                	// arrays identical to the last shown one.
                                	showAdvertisementDialog(respData.optJSONArray("advertisementArray"));
                                }

                                // ポリシーの再同意
                                if (JsonUtil.getBoolean(respData, "showPolicy")) {
                                    // Runs after the prompt chain and does not depend on it; a
                                    // null policyInfo throws inside showPolicyDialog and ends in
                                    // error 004.
                                    showPolicyDialog(respData.optJSONObject("policyInfo"));
                                }
							} catch (Exception e) {
                                Logger.logError(e.toString());
								// Any exception in the data branch, including from the update
								// methods, surfaces as data error 004.
								showDataError(activity, "004");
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
				try {
					// On network failure the spinner and the loading flag are cleared and a toast
					// is shown; screen content from earlier loads stays as it was.
					dismissLoading();

					isLoading = false;
					// メッセージを表示
					AppUtils.showLongToast(activity, getResources().getString(R.string.tools_data_faild));
				} catch (Exception ex) {
                    Logger.logError(ex.toString());
				}
			}
		});
	}

    /**
	 * ADVERTISEMENT
	 * 前回と異なる広告が届いたときだけダイアログを表示する
	 */
	private void showAdvertisementDialog(JSONArray advertisementList) {
    	// Advertisement
        if (advertisementList != null
                && advertisementList.length() > 0
                && (advertisementDialog == null || !advertisementDialog.isShowing())
                && !lastAdvertisementJson.equals(advertisementList.toString())) {
            // Recorded before showing, so the same array arriving on a later load is ignored even
            // if the user has closed the dialog.
            lastAdvertisementJson = advertisementList.toString();

            advertisementDialog = new PromotionDialog(activity);
            advertisementDialog.setPromotions(advertisementList)
                    .setDismissible(false)
                    .show();
        }
    }

    /**
     * ポリシー再同意ダイアログを表示
     */
    private void showPolicyDialog(final JSONObject agreeItem) {
	    // An open policy dialog from an earlier load is closed first, so a newer policy replaces
	    // it rather than stacking a second dialog.
	    if (policyDialog != null && policyDialog.isShowing()) {
	        policyDialog.dismiss();
        }

	    policyDialog = new CompleteDialog(activity);
	    // Falls back to built-in title and content strings when the policy object lacks those
	    // keys.
	    policyDialog.setTitleText(agreeItem.optString("title", getString(R.string.tools_prompt)))
                .setContent(agreeItem.optString("content", getString(R.string.home_agree_new_policy)))
                .setButtonText(activity.getString(R.string.home_agree_new_policy_view))
                .setDismissable(false)
                .setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button closes the dialog and opens the policy agreement screen in
                        // re-agree mode with this policy's agrmntID.
                        policyDialog.dismiss();
                        Intent policyIntent = new Intent();

                        // Go to policy
                        policyIntent.setClass(activity, RegistStep2PolicyAgreementAty.class);
                        policyIntent.putExtra("AGREE_POLICY_ID", agreeItem.optString("agrmntID"));
                        policyIntent.putExtra("IS_RE_AGREE_POLICY", true);
                        startActivity(policyIntent);
                        activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                    }
                })
                .show();
    }

	/**
	 * ディープリンクの処理
	 * 1. joining gather
	 * 2. join event by id
	 * 3. join friend chat
	 *
	 * @return always false
	 */
	private boolean handleDeepLink(Uri deepLink) {
		// Stores the link's parameters as preference flags and then calls the same consumers used
		// after a home load; the return value is ignored by onResume.
		try {
			// Both event flags are reset to "0" first, so a link without a recognised action
			// cannot reuse flags left from an earlier link.
			AppUtils.savePreference(activity, "hasJoinEventAttend", "0");
			AppUtils.savePreference(activity, "hasHelpGather", "0");
			// A link with no action parameter makes the switch on a null string throw; the catch
			// logs it and the chat parameters below are still stored.
			switch (deepLink.getQueryParameter("action")) {
				case "gathering":
					AppUtils.savePreference(activity, "hasHelpGather", "1");
					// A gathering link keeps the target id and the inviting user's code for
					// requestHelpGather.
					AppUtils.savePreference(activity, "hasJoinEventID", deepLink.getQueryParameter("id"));
					AppUtils.savePreference(activity, "hasJoinEventCode", deepLink.getQueryParameter("user"));
					break;

				case "event_bind": // イベントバインド
					// An event_bind link stores id, type and the attended value; checkEventJoined
					// acts on the attended value through getBooleanPreference.
					AppUtils.savePreference(activity, "hasJoinEventID", deepLink.getQueryParameter("id"));
					AppUtils.savePreference(activity, "hasJoinEventType", deepLink.getQueryParameter("type"));
					AppUtils.savePreference(activity, "hasJoinEventAttend", deepLink.getQueryParameter("attended"));
					break;

				default:
					break;
			}
		} catch (Exception e) {
            Logger.logError(e.toString());
		}

		try {
			// Chat parameters are stored in a separate try so they are kept even when the action
			// handling above fails.
			AppUtils.savePreference(activity, "chatID", deepLink.getQueryParameter("chat_id"));
			AppUtils.savePreference(activity, "chatType", deepLink.getQueryParameter("chat_type"));
		} catch (Exception e) {
            Logger.logError(e.toString());
		}

		// チェックイベントの有無を参加しました
		checkEventJoined();
        // ロードチャットセッションの有無を取得します
		checkChatSession();

		// The result carries no information, as every path reaches this line.
		return false;
	}

    /**
     * 携帯電話番号の認証状況を確認する
     *
     * @return false if the verification prompt was shown
     */
	private boolean checkCellphoneVerified(boolean isVerified, String contentText) {
		// Shows the phone verification prompt and returns false only for a logged-in user who is
		// not verified; guests and exceptions fall through to true.
		try {
			if (BaseFragment.isLoggedIn(activity) && !isVerified) {
				showVerificationPrompt("CELLPHONE", contentText);
				return false;
			}
		} catch (Exception e) {
            Logger.logError(e.toString());
		}
		return true;
	}

	/**
	 * 認証を要求するダイアログ
	 * 1. need bind cellphone
	 * 2. bind password
	 * 3. reset password(change password)
	 * 
	 * @param type verification type
	 * @param contentText content text
	 */
	private void showVerificationPrompt(String type, String contentText) {
        // An open verification dialog is closed before the guard, so a call while isPromptShowing
        // is true closes the current prompt without opening another.
        if (verificationDialog != null && verificationDialog.isShowing()) verificationDialog.dismiss();

		// Nothing in this class clears isPromptShowing, so after the first prompt of this fragment
		// instance later calls return here.
		if (isPromptShowing) {
			return;
		}

		// Each type opens a non-dismissible dialog whose button leads to the matching screen; an
		// unknown type shows nothing and leaves the flag unchanged.
		switch (type) {
			case "CELLPHONE":
				isPromptShowing = true;

				// The dialog is stored in the field so the next call can close it at the dismiss
				// check above.
				verificationDialog = new CompleteDialog(activity);
				verificationDialog.setTitleText(getString(R.string.tools_notice))
						.setContent(contentText)
						.setDismissable(false)
						.setButtonText(getString(R.string.tools_ok))
						.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								verificationDialog.dismiss();

								Intent verificationIntent = new Intent();
								verificationIntent.setClass(activity, MemberVerificationPhoneStep1Aty.class);
								activity.startActivity(verificationIntent);
							}
						})
						.show();
				break;

            case "PASSWORD_BIND":
                isPromptShowing = true;
                // Leads to the password binding screen; the message comes from the
                // bind_password_content string passed by loadHomeData.
                verificationDialog = new CompleteDialog(activity);
                verificationDialog.setTitleText(getString(R.string.tools_notice))
                        .setContent(contentText)
                        .setDismissable(false)
                        .setButtonText(getString(R.string.tools_ok))
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                verificationDialog.dismiss();

                                Intent verificationIntent = new Intent();
                                verificationIntent.setClass(activity, MainBindPasswordAty.class);
                                activity.startActivity(verificationIntent);
                            }
                        })
                        .show();
                break;

			case "PASSWORD_CHANGE":
				isPromptShowing = true;

				// Leads to the password change screen, with the server's resetPasswordMsg as the
				// body text.
				verificationDialog = new CompleteDialog(activity);
				verificationDialog.setTitleText(getString(R.string.tools_notice))
						.setContent(contentText)
						.setDismissable(false)
						.setButtonText(getString(R.string.tools_ok))
						.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								verificationDialog.dismiss();
								
								Intent changePwdAty = new Intent();
								changePwdAty.setClass(activity, MemberChangePwdAty.class);
								activity.startActivity(changePwdAty);
							}
						})
						.show();
				break;
		}
	}

    /**
     * CHECK PASSWORD BOUND
     */
	private boolean checkPasswordBound(boolean hasPassword, String msg) {
		// Returns false after showing the bind prompt for a logged-in user without a password, and
		// records isSetupPassword for other screens.
		try {
			if (BaseFragment.isLoggedIn(activity) && !hasPassword) {
                showVerificationPrompt("PASSWORD_BIND", msg);
				// Stored as "0" so other readers know no password is set; any path that reaches
				// the bottom stores "1".
				AppUtils.savePreference(activity, "isSetupPassword", "0");
				return false;
			}
		} catch (Exception e) {
			Logger.logError(e.toString());
		}

		// Guests, users with a password and exceptions all store "1", so a guest is treated as
		// having one set up.
		AppUtils.savePreference(activity, "isSetupPassword", "1");
        return true;
    }

    /**
     * CHECK APP VERSION
     */
	private boolean checkVersion(String versionJson) {
		// Returns true only when the versions JSON parses and its androidVersion string contains
		// the fixed version text; otherwise loadHomeData stops before the prompts, ad and policy.
		try {
			JSONObject versions = new JSONObject(versionJson);
			String androidVersion = versions.getString("androidVersion");
			// A substring test, so the server may list several versions in one string and this
			// build passes if its version appears anywhere in it.
			if (!androidVersion.contains("2.3.3")) {
                alertDialog = new CompleteDialog(activity);
                alertDialog.setTitleText(getResources().getString(R.string.alert_update_title))
                        .setContent(getResources().getString(R.string.alert_update_content))
                        .setButtonText(getResources().getString(R.string.alert_update_button))
                        .setDismissable(false)
                        .setOpenUpdate(true)
                        .show();
				// The update dialog cannot be dismissed; the false return stops the rest of the
				// success handling.
				return false;
			}
		} catch (Exception e) {
            Logger.logError(e.toString());
			// A missing or malformed versions object also stops the success handling, but shows no
			// dialog.
			return false;
		}
		return true;
	}

	/**
	 * リセットパスワード(パスワード変更)を処理します。
	 * @param shouldResetPassword whether the password must be changed
	 * @param resetPasswordMsg message shown in the prompt
	 */
	private boolean checkResetPassword(boolean shouldResetPassword, String resetPasswordMsg) {
		// Returns false after showing the change-password prompt when a logged-in user is flagged
		// for a reset; an exception here is logged and counts as passing.
		try {
			if (BaseFragment.isLoggedIn(activity) && shouldResetPassword) {
				String type = "PASSWORD_CHANGE";
                showVerificationPrompt(type, resetPasswordMsg);
				return false;
			}
		} catch (Exception e) {
            Logger.logError(e.toString());
		}

		return true;
	}

    /**
     * check to see if need to transfer the data
     * @param isTransfer migration flag from the server
     * @return false if the migration dialog was shown
     */
	private boolean checkMigration(String isTransfer) {
        // An empty flag means the server sent none; this returns early without touching the stored
        // migration state.
        if (isTransfer.equals("")) {
            return true;
        }

		// "1" shows a non-dismissible migration dialog and blocks the later checks; any other
		// non-empty value continues below.
		if (isTransfer.equals("1")) {
			promptDialog = new ConfirmDialog2(activity);
			promptDialog.setDialogTitle(getResources().getString(R.string.login_transfer_sucess))
					.setContent(getResources().getString(R.string.login_transfer_sucess_title))
					.setOkText(getResources().getString(R.string.login_transfer_sucess_cancle))
					.setCancelText(getResources().getString(R.string.login_transfer_sucess_keep))
					.setTransferEnabled(true)
					.setDismissible(false)
					.show();
			return false;
		}

		// When the stored ARC matches the one saved for the transfer, the migration is treated as
		// finished and its four stored values are reset.
		if (AppUtils.getDecryptedPreference(activity, "ARC").equals(AppUtils.getDecryptedPreference(activity, "transferARC"))) {
			// 移行の状態をリセット
			AppUtils.savePreference(activity, "isTransferApply", "0");
			AppUtils.savePreference(activity, "isTransferCompleted", "0");
			AppUtils.savePreference(activity, "isTransferCompletedStatus", "");
			AppUtils.savePreference(activity, "transferARC", "");
		}

        return true;
    }

	// -------------------------------------------
    // FUNCTIONS:ヘルパーファンクション-
    // -------------------------------------------

	private void resetHomeViews() {
		// Placeholder values shown until the first response arrives; resume and re-show do not
		// call this again, so later loads overwrite the real values directly.
		pointText.setText("??");
		rateText.setText("???");
		rateUnitText.setText("");
		// Starts the countdown from any pay day saved by an earlier session before the first
		// network response.
		startSimCountdown();

        // SIMカード
        simPriceText.setText(String.format(getString(R.string.home_simcard_ad_permonth), "???"));
        realtimeNumberText.setText(String.format(getString(R.string.home_processing_remit_number), "0"));
        // All optional sections begin hidden; each update method shows its own section only when
        // the response supports it.
        remitProcessingArea.setVisibility(View.GONE);

        // すべてのレイアウトを非表示にする
        simAdArea.setVisibility(View.GONE);
        simArea.setVisibility(View.GONE);
        simRenewArea.setVisibility(View.GONE);
        activityArea.setVisibility(View.GONE);
        upcomingArea.setVisibility(View.GONE);

        // Load placeholder banner
        if (bannerViews == null || !bannersLoaded) {
            // The placeholder image view and its one empty link are built once and reused, so
            // reinstalling the placeholder adapter does not decode the bitmap again.
            if (defaultBannerViews == null) {
                AutofitImageView defatultImage = new AutofitImageView(activity);
                defatultImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                defatultImage.setImageBitmap(AppUtils.decodeResourceBitmap(activity, R.drawable.home_banner_off));
                defaultBannerViews = new ArrayList<>();
                defaultBannerViews.add(defatultImage);
            }

            if (defaultBannerUrls == null) {
                defaultBannerUrls = new ArrayList<>();
                defaultBannerUrls.add("");
            }

            // Installed only until the real banners arrive; once bannersLoaded is true this branch
            // is skipped.
            bannerAdapter = new ImagePagerAdapter(activity, defaultBannerViews, defaultBannerUrls);
            adViewPager.setAdapter(bannerAdapter);
        }
    }

    /**
     * show the number of transfers in progress
     *
     * @param transferCount number of transfers in progress
     */
    private void updateTransferCount(int transferCount) {
    	// A zero count hides the section; for example 3 fills the remit-number text with "3" and
    	// shows the area.
    	if (transferCount != 0) {
            realtimeNumberText.setText(String.format(getString(R.string.home_processing_remit_number), String.valueOf(transferCount)));
            remitProcessingArea.setVisibility(View.VISIBLE);
        } else {
            remitProcessingArea.setVisibility(View.GONE);
        }
    }

    /**
     * update the rate display
     *
     * @param rateJson rate data
     */
    private void updateRate(String rateJson) {
		// The rate label and unit are set before the flag lookup, so a failure in the flag step
		// keeps the new rate and only logs.
		try {
			JSONObject rateData = new JSONObject(rateJson);
			rateText.setText(rateData.getString("rate"));
			rateUnitText.setText(rateData.getString("isoCode"));
			// Characters 3 and 4 of the language name pick the flag; for a five-character name
			// such as xx_YY the code is YY, and a shorter name throws and is logged.
			rateImage.setImageBitmap(CountryImageUtils.getFlagBitmap(activity, AppUtils.getLanguageName(activity).substring(3, 5)));
		} catch (Exception e) {
            Logger.logError(e.toString());
		} 
	}

	/**
	 * NEWS MODULE
	 *
	 * @param newsJson news data
     */
    private void updateNews(String newsJson) {
        // Null, empty or two-character input such as "{}" is skipped, leaving the news section as
        // the previous load left it.
        if (newsJson == null || newsJson.length() < 3) {
            // NO NEW DATA LOADED
            return;
        }

        try {
            // newsHaveImage
            JSONObject newsData = new JSONObject(newsJson);
            // Any value other than "0" counts as having an image; a missing key defaults to "0".
            newsHasImage = !newsData.optString("isHaveNewsImage", "0").equals("0");
            // newsList keeps every item, while upComingList is a copy that can lose the featured
            // first item without changing newsList.
            newsList = AppUtils.jsonToStringList(newsData.getString("list"));
            ArrayList<String> upComingList = new ArrayList<>(newsList);

            if (newsHasImage) {
                try {
                    // The first item becomes the featured card with a picture, title and "start -
                    // end" date line.
                    JSONObject lastNews = new JSONObject(newsList.get(0));

                    newsImageUrl = lastNews.getString("newsImage");
                    newsTitle = lastNews.getString("newsTitle");
                    newsTime = lastNews.getString("newsTimeStart") + " - " + lastNews.getString("newsTimeEnd");

                    Glide.with(activity)
						.load(newsImageUrl)
						.apply(new RequestOptions()
								.override(800))
						.into(upcomingPhoto);

                    upcomingTitleText.setText(newsTitle);
                    upcomingDateText.setText(newsTime);
                    upcomingArea.setVisibility(View.VISIBLE);

                    // Removed only after the card is filled, so if parsing the first item fails it
                    // stays in the list below instead of vanishing.
                    upComingList.remove(0);
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            } else {
                // Without an image flag every item, including the first, appears only in the list
                // below the hidden card.
                upcomingArea.setVisibility(View.GONE);
            }

            // A new adapter is set on each load, so the list always shows the latest news without
            // tracking earlier items.
            upcomingAdapter = new UpcomingInfoAdapter(activity, R.layout.item_home_upcoming, upComingList);
            upcomingListView.setAdapter(upcomingAdapter);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

	/***
	 * 活動エリアの表示を更新
	 *
	 * @param activityJson activity data
     */
    private void updateActivity(String activityJson) {
		// Provisional value: an empty string is marked hidden here, and the parse below then
		// throws and keeps it hidden.
		activityVisible = !activityJson.equals("");

        try {
			JSONObject activityData = new JSONObject(activityJson);
			activityTitle = activityData.getString("activityTitle");
			activityUrl = activityData.getString("activityUrl");
			activityImageUrl = activityData.getString("activityImg");
			activityButtonName = activityData.getString("btnName");
			// The final decision comes from hasActivity being exactly "1", whatever the
			// provisional value was.
			activityVisible = activityData.getString("hasActivity").equals("1");
		} catch (Exception e) {
            Logger.logError(e.toString());
            // On any missing key the section is hidden; fields from an earlier successful parse
            // stay set but are not shown.
            activityVisible = false;
		}

        if (activityVisible) {
			activityArea.setVisibility(View.VISIBLE);
			activityTitleText.setText(activityTitle);
            activityDetailButton.setText(activityButtonName);

            Glide.with(activity).load(activityImageUrl).apply(new RequestOptions()
					.override(800)).into(activityBgImage);
        } else {
			activityArea.setVisibility(View.GONE);
        }
    }

	/**
	 * 保存されたディープリンク情報から、集めるイベントまたはイベント参加を処理する
	 */
	private void checkEventJoined() {
		Logger.logDebug("checkHasEventJoined - Begin");
		// Flags set by handleDeepLink are handled one per call, with gathering taking priority
		// over event attendance.
		if (AppUtils.getBooleanPreference(activity, "hasHelpGather")) {
			Logger.logDebug("checkHasEventJoined - Help Gather");
			// Each flag is cleared before its request is sent, so a failed request is not retried
			// automatically on the next load.
			AppUtils.savePreference(activity, "hasHelpGather", "0");
			requestHelpGather();
		} else if (AppUtils.getBooleanPreference(activity, "hasJoinEventAttend")) {
			Logger.logDebug("checkHasEventJoined - JOIN ATTEND");
			AppUtils.savePreference(activity, "hasJoinEventAttend", "0");
			requestEventAttend();
		} else {
			Logger.logDebug("checkHasEventJoined - NOT JOIN ATTEND");
			// With no pending flag the stored event id, type and attendance are cleared so stale
			// values cannot feed a later request.
			AppUtils.savePreference(activity, "hasJoinEventID", "");
			AppUtils.savePreference(activity, "hasJoinEventType", "");
			AppUtils.savePreference(activity, "hasJoinEventAttend", "");
		}
	}

    /**
     * HANDLE ARC Validation from Home Initial.
     * @param arcValidationInfoJSON ARC validation data
     */
	private void updateArcVerification(String arcValidationInfoJSON) {
        try {
            JSONObject arcValidationInfo = new JSONObject(arcValidationInfoJSON);
            String useType = arcValidationInfo.getString("useType");
            // The mode is saved before the URL is read, so if the URL key is missing the new mode
            // is kept with the previous URL.
            AppUtils.savePreference(activity, "verificationARC", useType);

            // WEB and APP store their matching URL; NOT_USE and any unknown value store an empty
            // URL.
            switch (useType) {
                case "WEB":
                    AppUtils.savePreference(activity, "verificationUrl", arcValidationInfo.getString("webUrl"));
                    break;
                case "APP":
                    AppUtils.savePreference(activity, "verificationUrl", arcValidationInfo.getString("appUrl"));
                    break;
                case "NOT_USE":
                default:
                    AppUtils.savePreference(activity, "verificationUrl", "");
                    break;
            }
		} catch (Exception e) {
            Logger.logError(e.toString());
		}
	}


	private void checkChatSession() {
    	// Runs only when a chat id is stored, which handleDeepLink does from the chat_id query
    	// parameter.
    	if (AppUtils.getDecryptedPreference(activity, "chatID").equals("")) return;
    	chatRequest = new ChatRequest(activity);
		chatRequest.setChatType(AppUtils.getDecryptedPreference(activity, "chatType"));
		chatRequest.setChatId(AppUtils.getDecryptedPreference(activity, "chatID"));
		HttpApi.post(chatRequest.getUrl(), chatRequest.toJsonString(), new ApiCallback.StringCallback() {
			@Override
			public void onSuccess(String response) {
                // The stored chat id and type are cleared only on success, so a failed request is
                // sent again on the next home load.
                AppUtils.savePreference(activity, "chatID", "");
                AppUtils.savePreference(activity, "chatType", "");
			}

			// Failure keeps the stored chat values so a later checkChatSession call can retry.
			@Override
			public void onFailure(Call call, Exception e) {
			}
        });
    }

    /**
     * ローン広告 MODULE
     *
     * @param chaileaseJSON loan ad data
     */
    private void updateChaileaseAd(String chaileaseJSON) {
        // An empty value returns before any view change, so the loan section keeps its layout
        // default or its state from the last load.
        if (chaileaseJSON.equals("")) return;

        try {
            final JSONObject info = new JSONObject(chaileaseJSON);
			// The section is visible only when inWhiteList reads true; its texts and listeners are
			// still set when it is hidden.
			chaileaseAdArea.setVisibility(
					JsonUtil.getBoolean(info, "inWhiteList") ? View.VISIBLE : View.GONE);
			chaileaseTitleText.setText(info.optString("loanTitle"));
			chaileaseContentText.setText(info.optString("directions"));
			// Status APPLICATION selects the apply label; any other status, including a missing
			// one, selects the info label.
			chaileaseApplyButton.setText(getString(info.optString("loanStatus").equals("APPLICATION") ?
					R.string.home_chailease_apply : R.string.home_chailease_info));
			View.OnClickListener adClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The URL is read at click time, so a missing url key fails only when
						// tapped and is logged.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getString("url")));
						startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
					} catch (Exception e) {
                        Logger.logError(e.toString());
					}
				}
			};
			// The button and the whole section share one listener, so tapping either opens the
			// same page.
			chaileaseApplyButton.setOnClickListener(adClickListener);
			chaileaseAdArea.setOnClickListener(adClickListener);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    /**
     * BANNER MODULE
     *
     * @param bannerJson banner url list
     */
	private void updateBanners(String bannerJson) {
		// Banners are built once per fragment instance; after the first non-empty list, later
		// loads keep the existing pages even if the server sends new URLs.
		if (bannerViews != null && bannerViews.size() > 0) {
			return;
		}

		// Counters and lists are reset here, which matters when an earlier response held no
		// banners and left the lists empty.
		bannerCount = 0;
		currentBannerPage = 0;
		bannerImageUrls = new ArrayList<>();
        bannerViews = new ArrayList<>();
		bannerLinks = new ArrayList<>();

        // The runnable reposts itself every 5000 ms; when auto-scroll is on it moves one page
        // forward, letting the adapter handle large indexes.
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // During a drag the tick does nothing but reschedule, so the carousel resumes from
                // the user's page once the pager is idle.
                if (autoScrollEnabled) {
                    currentBannerPage += 1;
                    adViewPager.setCurrentItem(currentBannerPage);
                }
                autoScrollHandler.postDelayed(this, 5000); // loop every 5s
            }
        };

        // Each element is an image URL; links are filled with empty strings, so banners carry no
        // click target from this data.
        ArrayList<String> bannerList = AppUtils.jsonToStringList(bannerJson);

		for (int index = 0; index < bannerList.size(); index++) {
            bannerImageUrls.add(bannerList.get(index));
            bannerLinks.add("");
		}

        // Counted before duplication, so dots and the modulus in onPageSelected use the real
        // number of banners.
        bannerCount = bannerImageUrls.size();

		// バナーが2枚だけの場合は複製する
		if (bannerCount == 2) {
			// Two banners become four pages in the order A, B, A, B, while bannerCount stays 2.
			bannerImageUrls.addAll(bannerImageUrls);
			bannerLinks.addAll(bannerLinks);
		}

		// Each URL, including duplicates, gets its own image view, because one view cannot sit on
		// two pages.
		for (int i = 0; i < bannerImageUrls.size(); i++) {
            addBanner(bannerImageUrls.get(i));
		}
	}

	/** Add Banner Layout */
	private void addBanner(String urlStr) {
		// The URL is encoded before Glide loads it; while loading or on failure the off-state
		// banner drawable is shown.
		String encodedUrl = AppUtils.encodeUrl(urlStr);
		AutofitImageView bannerImage = new AutofitImageView(activity);
		bannerImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Glide.with(activity)
                .load(encodedUrl)
                .apply(new RequestOptions()
						.placeholder(R.drawable.home_banner_off)
						.error(R.drawable.home_banner_off)
						.override(800))
                .into(bannerImage);
		// The image view is added at once, before Glide finishes loading it.
		bannerViews.add(bannerImage);
        
		// Fires when the list size first equals bannerCount; with the doubled two-banner case that
		// is after the second of four additions, and the last two views are appended to the same
		// list afterwards.
		if (bannerCount == bannerViews.size()) {
			bannersLoaded = true;
			bannerAdapter = new ImagePagerAdapter(activity, bannerViews, bannerLinks);
			// Only a single banner passes its real count to the adapter; two or more keep the
			// adapter's default count.
			if (bannerCount < 2) {
				bannerAdapter.setCount(bannerCount);
			}
			adViewPager.setAdapter(bannerAdapter);
			updateBannerDots();
			
			// Gives the pager focus so it takes input ahead of other views once the real banners
			// are in place.
			adViewPager.setFocusable(true);
			adViewPager.setFocusableInTouchMode(true);
			adViewPager.requestFocus();

			// Auto-scroll starts only with more than one banner; a single banner stays still.
			if (bannerCount > 1) {
				// Removes callbacks from an earlier handler first, so two runnables never advance
				// the pager at once.
				if (autoScrollHandler != null) {
					autoScrollHandler.removeCallbacks(autoScrollRunnable);
				}

				autoScrollEnabled = true;
				autoScrollHandler = new Handler();
				autoScrollHandler.post(autoScrollRunnable);
			}
		}
	}

	/** Banner Dot Layout */
	private void updateBannerDots() {
        // One dot per distinct banner; the first starts highlighted to match page 0.
        dotViews = new ImageView[bannerCount];
		adDotLayout.removeAllViews();
		for (int i = 0; i < bannerCount; i++) {
            dotViews[i] = new ImageView(activity);
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.drawable.bg_circle_brown_8);
			} else {
                dotViews[i].setBackgroundResource(R.drawable.bg_circle_white_8);
			}

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(15, 0, 15, 10);
            // The second setLayoutParams call replaces this one, so each dot ends up wrap_content
            // with 15 px side margins and a 10 px bottom margin.
            dotViews[i].setLayoutParams(new ViewGroup.LayoutParams(3, 3));
            dotViews[i].setLayoutParams(layoutParams);
            adDotLayout.addView(dotViews[i]);
		}
	}

    /**
     * POINT MODULE
     *
     * @param points user points
     */
	private void updatePoints(int points) {
		// Stored as a string so other screens can read the latest points; a missing point value
		// shows 0.
		AppUtils.savePreference(activity, "UserPoints", String.valueOf(points));
		pointText.setText(String.valueOf(points));
	}

    /**
     * SIM CARD MODULE
     *
     * @param simCardJSON sim card data
     */
    private void updateSimCardTimer(String simCardJSON) {
		// Saves the pay day, recomputes the remaining time and, for an active user who is not on a
		// first purchase, shows the SIM area and restarts the timer.
		try {
			JSONObject simCardInfo = new JSONObject(simCardJSON);
			// Saved first and then read back below, so the countdown and startSimCountdown on
			// later resumes use the same value.
			AppUtils.savePreference(activity, "simCardPayDay", simCardInfo.optString("simDate", ""));
			Long currentStamp = new Date().getTime()/1000;
			// The pay day is treated as epoch seconds; a pay day 90061 s ahead gives 90061000 ms,
			// and a past date gives a negative value that the next line clamps to 0.
			countDownMillis = AppUtils.getDecryptedPreference(activity, "simCardPayDay").equals("") ?
					0 : ((Integer.parseInt(AppUtils.getDecryptedPreference(activity, "simCardPayDay")) - currentStamp) * 1000);

            // Countdownは0未満ではありません
            countDownMillis = countDownMillis >= 0 ? countDownMillis : 0;

			// SIMカードの利用状況を保存
			AppUtils.savePreference(activity, "simCardUseStatus", simCardInfo.getString("useStatus"));
            // Returns, leaving the SIM area hidden, unless isFirstPurchase is exactly "0" and
            // useStatus is non-empty; the timer already started by startSimCountdown keeps
            // running.
            if (!simCardInfo.getString("isFirstPurchase").equals("0") || simCardInfo.getString("useStatus").equals("")) {
                return;
			}

            // 残り時間にCountdownを更新
            simArea.setVisibility(View.VISIBLE);

			// The running timer is cancelled before a new one starts, so two timers never write to
			// the label.
			if (countDownTimer != null) countDownTimer.cancel();

			// Ticks every second; with a zero length the timer finishes at once and shows 00 days,
			// hours and minutes.
			countDownTimer = new CountDownTimer(countDownMillis, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					try {
						// Splits the remaining seconds: 90061 s gives 1 day, 1 hour, 1 minute and
						// 1 second, shown as 01, 01 and 01 (seconds are computed but not shown).
						int elapsedSeconds = (int)(millisUntilFinished/ 1000);
						int elapsedDays = elapsedSeconds / (24 * 60 * 60);
						int elapsedHours = (elapsedSeconds - (elapsedDays * (24 * 60 * 60))) / (60 * 60);
						int elapsedMinutes = (elapsedSeconds - (elapsedDays * (24 * 60 * 60)) - (elapsedHours * (60 * 60))) / (60);
						int elapsedSecondsLeft = elapsedSeconds - (elapsedDays * (24 * 60 * 60)) - (elapsedHours * (60 * 60)) - (elapsedMinutes * 60);

                        // Values under 10 get a leading zero; days of 100 or more keep all their
                        // digits.
                        dayText = String.valueOf(elapsedDays).length() < 2 ? "0" + String.valueOf(elapsedDays) : String.valueOf(elapsedDays);
                        hourText = String.valueOf(elapsedHours).length() < 2 ? "0" + String.valueOf(elapsedHours) : String.valueOf(elapsedHours);
                        minuteText = String.valueOf(elapsedMinutes).length() < 2 ? "0" + String.valueOf(elapsedMinutes) : String.valueOf(elapsedMinutes);
                        secondText = String.valueOf(elapsedSecondsLeft).length() < 2 ? "0" + String.valueOf(elapsedSecondsLeft) : String.valueOf(elapsedSecondsLeft);

						simTimeText.setText(String.format(getString(R.string.home_simcard_usetime_time_min), dayText, hourText, minuteText));
                        simTimerRunning = true;
					} catch (Exception e) {
                        Logger.logError(e.toString());
					}
				}

                @Override
				public void onFinish() {
					// On finish every part is "00", matching the label a zero-length timer would
					// show.
					dayText = "00";
					hourText = "00";
					minuteText = "00";
					secondText = "00";
					simTimeText.setText(String.format(getString(R.string.home_simcard_usetime_time_min), dayText, hourText, minuteText));
                    simTimerRunning = false;
				}
			}.start();
		} catch (Exception e) {
            Logger.logError(e.toString());
		}
	}

	/**
	 * 集めるイベントのリクエスト
	 */
	private void requestHelpGather() {
		// Sends the stored gathering id and invite code; a blocking spinner stays up until either
		// callback clears it.
		showLoading(activity);
		eventHelpGatherRequest = new GatherRequest(activity);
		eventHelpGatherRequest.setGatherId(AppUtils.getDecryptedPreference(activity, "hasJoinEventID"));
		eventHelpGatherRequest.setGatherPromoCode(AppUtils.getDecryptedPreference(activity, "hasJoinEventCode"));
		// ネットワーク
		HttpApi.post(eventHelpGatherRequest.getApiPath(), 
				eventHelpGatherRequest.toJsonString(),
				new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
				try {
					dismissLoading();

					// 保存したイベントIDとコードをクリア
					AppUtils.savePreference(activity, "hasJoinEventID", "");
					// The stored id and code are cleared on success before parsing, so the same
					// gathering is not sent twice.
					AppUtils.savePreference(activity, "hasJoinEventCode", "");

					final JSONObject eventHelpGatherJSON = new JSONObject(response);
					int status = eventHelpGatherJSON.getInt("status");
					switch (status) {
						// メッセージを表示
						case 0:
							// Status 0 shows the server's title and message as a plain message
							// dialog.
							showMessageDialog(activity, eventHelpGatherJSON.getString("alertTitle"), eventHelpGatherJSON.getString("alertMsg"));
							break;

						// 結果ダイアログを表示します
						case 1:
							try {
								// Status 1 shows a non-dismissible result dialog: its OK button
								// only closes it, and the second button opens the event page from
								// data.url.
								confirmDialog = new CollectEventDialog(activity);
								confirmDialog.setTitleText(eventHelpGatherJSON.getString("alertTitle"))
										.setContentText(eventHelpGatherJSON.getString("alertMsg"))
										.setOkListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												confirmDialog.dismiss();
											}
										})
										.setMyListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent();
												intent.setClass(activity, HomeEventWebAty.class);
												// If data is absent, optJSONObject returns null and
												// this throws when tapped, after the dialog is
												// already showing.
												intent.putExtra("WEB_URL", eventHelpGatherJSON.optJSONObject("data").optString("url"));
												startActivity(intent);
												activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);

												confirmDialog.dismiss();
											}
										})
										.setDismissible(false)
										.show();
							} catch (Exception e) {
                                Logger.logError(e.toString());
								// Error 001 means the result dialog could not be built; 002 below
								// means the response itself could not be read.
								showDataError(activity, "001");
							}
						default:
							break;
					}
				} catch (Exception e) {
                    Logger.logError(e.toString());
					showDataError(activity, "002");
				}

            }

			@Override
			public void onFailure(Call call, Exception e) {
				// On network failure the stored id and code are kept, but hasHelpGather is already
				// cleared, so nothing resends them automatically.
				dismissLoading();
				showInternetError(activity);
			}
		});
	}

	/**
	 * EVENT BIND
	 */
	private void requestEventAttend() {
		// Sends the stored event id and type, which were saved from an event_bind deep link.
		showLoading(activity);
		eventBindRequest = new EventRequest(activity);
		eventBindRequest.setEventID(AppUtils.getDecryptedPreference(activity, "hasJoinEventID"));
		eventBindRequest.setEventType(AppUtils.getDecryptedPreference(activity, "hasJoinEventType"));
		// ネットワーク
		HttpApi.post(eventBindRequest.getPath(), eventBindRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String response) {
				try {
					dismissLoading();
					
					// The three event values are cleared on success before parsing, so the bind is
					// sent once per link.
					AppUtils.savePreference(activity, "hasJoinEventID", "");
					AppUtils.savePreference(activity, "hasJoinEventType", "");
					AppUtils.savePreference(activity, "hasJoinEventAttend", "");
					
					final JSONObject eventBindJSON = new JSONObject(response);
					int status = eventBindJSON.getInt("status");
					switch (status) {
						// メッセージを表示
						case 0:
							// Status 0 shows the server's message; status 1 opens the event page
							// from data.url.
							showMessageDialog(activity, eventBindJSON.getString("alertTitle"), eventBindJSON.getString("alertMsg"));
							break;

						// イベントページを表示します
						case 1:
							try {
								Intent intent = new Intent();
								intent.setClass(activity, HomeEventWebAty.class);
								// A missing data object throws here and ends in error 005; an
								// unreadable response ends in 006.
								intent.putExtra("WEB_URL", eventBindJSON.optJSONObject("data").optString("url"));
								startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
							} catch (Exception e) {
								Logger.logError(e.toString());
								showDataError(activity, "005");
							}
						default:
							break;
					}
				} catch (Exception e) {
					Logger.logError(e.toString());
					showDataError(activity, "006");
				}
            }

			@Override
			public void onFailure(Call call, Exception e) {
				// Network failure shows the internet error; the event-attend flag was cleared by
				// checkEventJoined, so this request is not repeated automatically.
				dismissLoading();
				showInternetError(activity);
			}
		});
	}

    // SIMカード広告の表示を更新
    private void updateSimCardAd(String simCardJSON) {
        // Reads the purchase flags and fee from the simCard object; any missing key hides both the
        // ad and renewal areas.
        try {
            JSONObject simCardAdInfo = new JSONObject(simCardJSON);

            // check availability
            boolean isPurchaseAvailable = JsonUtil.getBoolean(simCardAdInfo, "purchaseAvailability");
            boolean isFirstPurchase = JsonUtil.getBoolean(simCardAdInfo, "isFirstPurchase");
            boolean isNextPaymentAvailable = JsonUtil.getBoolean(simCardAdInfo, "nextPaymentAvailability");
            String simCardPayFee = simCardAdInfo.getString("simCardPaymentFee");

            // A first purchase hides all three SIM sections and leaves the stored price unchanged.
            if (isFirstPurchase) {
                // 初回購入の場合はすべて非表示
                simAdArea.setVisibility(View.GONE);
                simRenewArea.setVisibility(View.GONE);
                simArea.setVisibility(View.GONE);
            } else {
                if (isFirstPurchase && isPurchaseAvailable) {
                    // 利用可能なシムカード広告。
                    simAdArea.setVisibility(View.VISIBLE);
                } else if (isNextPaymentAvailable) {
                    // SIMカード更新
                    simRenewArea.setVisibility(View.VISIBLE);
                }

				// Fills the per-month price text and stores the fee for the purchase screen to
				// read.
				simPriceText.setText(String.format(getString(R.string.home_simcard_ad_permonth), simCardPayFee));
                AppUtils.savePreference(activity, "simCardPrice", simCardPayFee);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
            // On error the purchase and renewal areas are hidden, while simArea keeps whatever
            // updateSimCardTimer set.
            simRenewArea.setVisibility(View.GONE);
            simAdArea.setVisibility(View.GONE);
        }
    }

    // 保存された支払日からSIMカードのカウントダウンを開始
    private void startSimCountdown() {
        // Starts the countdown from the pay day already saved in preferences, with no network
        // call, so the label updates at once on resume.
        try {
            Long currentStamp = new Date().getTime()/1000;
            Logger.logDebug("SPD:" + AppUtils.getDecryptedPreference(activity, "simCardPayDay"));
            // An empty stored pay day gives zero; otherwise the pay day in seconds minus now,
            // times 1000, gives the remaining milliseconds, and a parse failure is logged with no
            // timer started.
            countDownMillis = !AppUtils.getDecryptedPreference(activity, "simCardPayDay").equals("") ?
                    ((Long.parseLong(AppUtils.getDecryptedPreference(activity, "simCardPayDay")) - currentStamp) * 1000)
                    : 0;

            // Countdownは0未満ではありません
            countDownMillis = countDownMillis >= 0 ? countDownMillis : 0;

            // Cancelling first means this timer replaces any running one, including one started by
            // updateSimCardTimer.
            if (countDownTimer != null) countDownTimer.cancel();

            // Same per-second split as updateSimCardTimer: 3723 s remaining gives 0 days, 1 hour,
            // 2 minutes and 3 seconds, shown as 00, 01 and 02.
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    int elapsedSeconds = (int)(millisUntilFinished/ 1000);
                    int elapsedDays = elapsedSeconds / (24 * 60 * 60);
                    int elapsedHours = (elapsedSeconds - (elapsedDays * (24 * 60 * 60))) / (60 * 60);
                    int elapsedMinutes = (elapsedSeconds - (elapsedDays * (24 * 60 * 60)) - (elapsedHours * (60 * 60))) / (60);
                    int elapsedSecondsLeft = elapsedSeconds - (elapsedDays * (24 * 60 * 60)) - (elapsedHours * (60 * 60)) - (elapsedMinutes * 60);

                    dayText = String.valueOf(elapsedDays).length() < 2 ? "0" + String.valueOf(elapsedDays) : String.valueOf(elapsedDays);
                    hourText = String.valueOf(elapsedHours).length() < 2 ? "0" + String.valueOf(elapsedHours) : String.valueOf(elapsedHours);
                    minuteText = String.valueOf(elapsedMinutes).length() < 2 ? "0" + String.valueOf(elapsedMinutes) : String.valueOf(elapsedMinutes);
                    secondText = String.valueOf(elapsedSecondsLeft).length() < 2 ? "0" + String.valueOf(elapsedSecondsLeft) : String.valueOf(elapsedSecondsLeft);

                    simTimeText.setText(String.format(getString(R.string.home_simcard_usetime_time_min), dayText, hourText, minuteText));
                    simTimerRunning = true;
                }

                @Override
                public void onFinish() {
                    dayText = "00";
                    hourText = "00";
                    minuteText = "00";
                    secondText = "00";
                    simTimeText.setText(String.format(getString(R.string.home_simcard_usetime_time_min), dayText, hourText, minuteText));
                    simTimerRunning = false;
                }
            }.start();
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }
}
