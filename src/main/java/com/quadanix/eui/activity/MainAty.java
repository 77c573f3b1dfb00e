package com.quadanix.eui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.home.CouponFragment;
import com.quadanix.eui.home.HomeFragment;
import com.quadanix.eui.home.MemberFragment;
import com.quadanix.eui.home.NotifyFragment;
import com.quadanix.eui.home.RemitFragment;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.widgets.BaseScreenActivity;

/**
 * The home of the app: five tabs (home, remit, coupon, notify, member), each a fragment in
 * main_container; all five are added when it opens and one is shown at a time. It runs logged
 * out too; the tabs themselves deal with that.
 */
public class MainAty extends BaseScreenActivity implements View.OnClickListener {

    private static final int TAB_HOME = 0;
    private static final int TAB_REMIT = 1;
    private static final int TAB_COUPON = 2;
    private static final int TAB_NOTIFY = 3;
    private static final int TAB_MEMBER = 4;

    /** Fragment classes by tab index; each class name is also the fragment's tag. */
    private static final Class<?>[] TAB_FRAGMENTS = {HomeFragment.class, RemitFragment.class,
            CouponFragment.class, NotifyFragment.class, MemberFragment.class};

    /** The live home screen, or null when none is open; other screens test it before starting one. */
    public static Activity currentActivity;

    /** Cleared by RemitMoneyStep4PaymentAty when it moves on to the records. */
    public static boolean shouldRefresh = false;
    /** True while the payee list was opened from the remit tab; RemitPayeeListAty reads and clears it. */
    public static boolean isFromRemit = false;
    /** Set by RemitMoneyStep1FillinAty when the payee list is opened because the payee limit was hit. */
    public static boolean payeeLimitReached = false;
    /** True while the points screen was opened from the coupon tab; MemberPointRecordAty reads and clears it. */
    public static boolean isFromCoupon = false;

    /**
     * False after a registration that skipped the ARC photos: the remit tab then asks for them
     * first. The dialogs' "later" choice sets it back to true before selecting the tab.
     */
    public boolean isRemitable = true;

    private final Fragment[] fragments = new Fragment[TAB_FRAGMENTS.length];
    private int currentTab = -1;

    private final View[] tabViews = new View[TAB_FRAGMENTS.length];
    private final ImageView[] tabIcons = new ImageView[TAB_FRAGMENTS.length];
    private final TextView[] tabTexts = new TextView[TAB_FRAGMENTS.length];
    private TextView notifyBadge;

    /** Finishes the live home screen, if any (logout, account deletion). */
    public static void finishCurrent() {
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    /**
     * Shows the unread count stored under "NotifyNotRead" (written by NotifyFragment) on the notify
     * tab of the live home screen. Does nothing when there is none.
     */
    public static void refreshNotifyBadge() {
        if (currentActivity != null) {
            ((MainAty) currentActivity).showNotifyBadge();
        }
    }

    /** Records this instance as the live home screen. */
    public void resetState() {
        currentActivity = this;
    }

    /**
     * Shows the given tab (0 home, 1 remit, 2 coupon, 3 notify, 4 member) and hides the one shown
     * before. While isRemitable is false the remit tab first offers the ARC upload instead.
     */
    public void selectTab(int index) {
        if (index == TAB_REMIT && !isRemitable) {
            showArcUploadDialog(true);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab != -1 && currentTab != index) {
            transaction.hide(fragments[currentTab]);
        }
        transaction.show(fragments[index]).commit();
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            int color = getResources().getColor(i == index ? R.color.text_euimoney_blue : R.color.text_gray_777777);
            tabTexts[i].setTextColor(color);
            tabIcons[i].setColorFilter(color);
        }
    }

    private Fragment newTabFragment(int index) {
        switch (index) {
            case TAB_REMIT:
                return new RemitFragment();
            case TAB_COUPON:
                return new CouponFragment();
            case TAB_NOTIFY:
                return new NotifyFragment();
            case TAB_MEMBER:
                return new MemberFragment();
            default:
                return new HomeFragment();
        }
    }

    private void showNotifyBadge() {
        String stored = AppUtils.getDecryptedPreference(this, "NotifyNotRead");
        int count = stored.equals("") ? 0 : Integer.parseInt(stored);
        if (count > 0 && isLoggedIn(this)) {
            notifyBadge.setText(String.valueOf(count));
            notifyBadge.setVisibility(View.VISIBLE);
        } else {
            notifyBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Offers uploading the skipped ARC photos. OK opens ArcUploadAty; the other button only
     * closes the dialog, or, when toRemit is set, lets the user into the remit tab.
     */
    private void showArcUploadDialog(boolean toRemit) {
        new ConfirmDialog2(this)
                .setDialogTitle(getString(R.string.tools_notice))
                .setContent(getString(R.string.main_arc_photo_skip))
                .setOkText(getString(R.string.dialog_regist_notice_without_messenger_upload))
                .setCancelText(getString(R.string.main_arc_photo_later))
                .withMainAty(this, toRemit)
                .setDismissible(false)
                .show();
    }

    /**
     * Opened by RegistStep4CodeAty after a registration: a skipped ARC photo step leads to the
     * upload offer, otherwise a notice whose OK goes to the remit tab.
     */
    private void showRegistNotice() {
        if (getIntent().getBooleanExtra("DATA_ARC_PHOTO_SKIP", false)) {
            isRemitable = false;
            showArcUploadDialog(false);
        } else {
            new CompleteDialog(this)
                    .setTitleText(getString(R.string.tools_notice))
                    .setContent(getString(R.string.main_regist_complete))
                    .setButtonText(getString(R.string.tools_ok))
                    .setMainTarget(this, true)
                    .setDismissable(false)
                    .show();
        }
    }

    private void initViews() {
        int[] tabIds = {R.id.main_tab_home, R.id.main_tab_remit, R.id.main_tab_coupon,
                R.id.main_tab_notify, R.id.main_tab_member};
        int[] iconIds = {R.id.main_tab_home_icon, R.id.main_tab_remit_icon, R.id.main_tab_coupon_icon,
                R.id.main_tab_notify_icon, R.id.main_tab_member_icon};
        int[] textIds = {R.id.main_tab_home_text, R.id.main_tab_remit_text, R.id.main_tab_coupon_text,
                R.id.main_tab_notify_text, R.id.main_tab_member_text};
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = findViewById(tabIds[i]);
            tabIcons[i] = (ImageView) findViewById(iconIds[i]);
            tabTexts[i] = (TextView) findViewById(textIds[i]);
            tabViews[i].setOnClickListener(this);
        }
        notifyBadge = (TextView) findViewById(R.id.main_tab_notify_badge);
    }

    /**
     * Adds the five tabs' fragments, or takes back those that the fragment manager restored, all
     * but the home tab's hidden, so each does its work (the notify tab's unread count, the member
     * tab's saved settings) from the start.
     */
    private void addTabs() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_FRAGMENTS[i].getName());
            if (fragments[i] == null) {
                fragments[i] = newTabFragment(i);
                transaction.add(R.id.main_container, fragments[i], TAB_FRAGMENTS[i].getName());
            }
            if (i != TAB_HOME) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        selectTab(TAB_HOME);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_tab_home) {
            selectTab(TAB_HOME);
        } else if (id == R.id.main_tab_remit) {
            selectTab(TAB_REMIT);
        } else if (id == R.id.main_tab_coupon) {
            selectTab(TAB_COUPON);
        } else if (id == R.id.main_tab_notify) {
            selectTab(TAB_NOTIFY);
        } else if (id == R.id.main_tab_member) {
            selectTab(TAB_MEMBER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resetState();
        initViews();
        addTabs();
        if (getIntent().getBooleanExtra("DATA_OPEN_FROM_REGIST", false)) {
            showRegistNotice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetState();
        showNotifyBadge();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only this instance clears the field, so a newer home screen stays recorded.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }
}
