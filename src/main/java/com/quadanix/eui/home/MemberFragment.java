/*
 * Shows the member-center screen and keeps it in step with the server's profile data. `onResume`
 * and `onHiddenChanged` call `fetchMemberInfo`, which requests the profile and copies most of its
 * fields into app preferences. It also keeps the reward badge flags and the ARC status in fields,
 * then calls `refreshUi`, which rebuilds every label and visibility from those preferences and
 * fields. Profile and banner images follow their own path: `loadProfileImage` downloads the URL
 * with Glide, writes the bitmap to a local file and sets an upload flag, and `refreshAvatars` then
 * decodes that file into the views. `onCreate` must set `activity` and `onActivityCreated` must
 * bind the views before any refresh can touch them. `onClick` sends taps to the matching screens
 * and makes most of them wait on a login check.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.MemberAboutAty;
import com.quadanix.eui.activity.MemberDataEditAty;
import com.quadanix.eui.activity.MemberFAQActivity;
import com.quadanix.eui.activity.MemberFeedbackAty;
import com.quadanix.eui.activity.MemberInvitationAty;
import com.quadanix.eui.activity.MemberInvitationCodeAty;
import com.quadanix.eui.activity.MemberLanguageAty;
import com.quadanix.eui.activity.MemberMileageAty;
import com.quadanix.eui.activity.MemberPointRecordAty;
import com.quadanix.eui.activity.MemberSafetyAty;
import com.quadanix.eui.activity.MemberSecurityVerifyAty;
import com.quadanix.eui.activity.MemberSimDataAty;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.SettingsRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.RatioImageView;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Serves as its own click listener: `initViews` registers this instance on every tappable view,
 * and `onClick` dispatches on the view id.
 */
public class MemberFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The view references below are null until `initViews` runs from `onActivityCreated`, so
     * `refreshMemberView` and the network callback write to them only after that point.
     */
    private TextView tvMemberName;
    private TextView tvPoints;
    private TextView tvInvitationCode;
    private TextView tvInvitationText;
    private TextView tvEditData;
    private TextView tvPointRecord;
    private TextView tvMileage;
    private TextView tvSim;
    private TextView tvLanguage;
    private TextView tvSecurity;
    private TextView tvFeedback;
    private TextView tvFaq;
    private TextView tvAbout;
    private TextView tvPhoneVerify;
    private TextView tvArcStatus;
    private TextView appVersionText;
    private RatioImageView bannerView;
    private ImageView avatarView;
    private ImageView invitationAwardNew;
    private ImageView mileageNew;
    private ImageView feedbackNewIcon;

    private ImageView pointRecordNew;
    /**
     * Set once in `onCreate` through `initActivity`. Every preference read or write, Glide
     * request, dialog and `startActivity` call in this class uses it as its context.
     */
    private Activity activity;
    /**
     * Rebuilt from preferences on each `refreshMemberView` call while logged in; they hold no data
     * of their own between refreshes.
     */
    private String userDisplayName, userPoints;
    private String invitationCode;
    private Button btnInvitationAward, btnInvitationCode, btnLogin;
    private RelativeLayout rlFeedback, rlMileage, rlEwallet, rlPointRecord;

    /**
     * `hasSalesCode` starts as true so the enter-invitation-code button stays hidden until a
     * successful fetch reports `isHaveSalesCode` other than "1". The three reward flags start
     * false, which keeps their badges invisible.
     */
    private boolean hasSalesCode = true, hasReward, hasOtherReward, hasMilestoneReward;
    private LinearLayout llInvitation, llPhotoArea;
    private LinearLayout llInvitationAwardArea;
    private LinearLayout llLoginFunctionArea, llLoginTopArea, llUnloginTopArea, llArcVerify;

    /**
     * An empty status matches no case in `refreshMemberView`'s switch, so the ARC row stays hidden
     * until the server sends a status. The logout branch resets it to empty again.
     */
    private String arcStatus = "";

    /**
     * Places the code on the system clipboard as plain text under a fixed label. It is called only
     * after the login check passes, with the code `refreshMemberView` last read from preferences.
     */
    private void copyToClipboard(String codeNumber) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", codeNumber);
        clipboardManager.setPrimaryClip(clip);
    }

    /**
     * Both URLs are updated before the download finishes. A URL whose download fails is therefore
     * skipped on later fetches until the logout branch of `refreshMemberView` resets these to
     * empty.
     */
    private String avatarUrl = "";//存上一次圖片的url, 相同就不下載
    private String bannerUrl = "";//存上一次圖片的url, 相同就不下載
    /**
     * An empty URL records that no image was uploaded and shows the built-in default right away. A
     * non-empty URL is downloaded only if it differs from the last one seen for that slot, and the
     * view is updated later, once the bitmap has been saved to a file and `refreshAvatars` decodes
     * it. For example, an unchanged avatar URL on the next resume returns at the comparison below,
     * without any network request.
     */
    private void loadProfileImage(String photoUrl, final boolean isBanner) {
        if (photoUrl.equals("")) {
            try {
                if (isBanner) {
                    // The "0" flag makes `refreshAvatars` ignore any banner file left over from an
                    // earlier upload.
                    AppUtils.savePreference(activity, "isHaveUploadBG", "0");
                    Glide.with(activity).load(R.drawable.icon_setting_background)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.icon_setting_background)
                                    .error(R.drawable.icon_setting_background))
                            .into(bannerView);
                } else {
                    AppUtils.savePreference(activity, "isHaveUploadHead", "0");
                    // Any gender value other than exactly "female", including an empty one,
                    // selects the men icon.
                    boolean isFemale = AppUtils.getDecryptedPreference(activity, "UserGender").equals("female"); // male, female
                    avatarView.setImageBitmap(AppUtils.decodeResourceBitmap(activity,
                            isFemale ? R.drawable.icon_gender_women : R.drawable.icon_gender_men));
                }
            } catch (Exception e) {
                // A failure here only logs, so the view keeps whatever image it showed before.
                Logger.logError(e.toString());
            }

        } else {
            if (isBanner) {
                if (photoUrl.equals(bannerUrl)) {
                    return;
                } else {
                    bannerUrl = photoUrl;
                }
            } else {
                if (photoUrl.equals(avatarUrl)) {
                    return;
                } else {
                    avatarUrl = photoUrl;
                }
            }
            // `preload()` fetches into Glide without a view target, so the listener below is the
            // only place the bitmap is used. The 800 size matches the scale `refreshAvatars` uses
            // when it decodes the saved file.
            Glide.with(activity)
                    .asBitmap()
                    .load(photoUrl)
                    .apply(new RequestOptions().override(800))
                    .addListener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // The flag is written before the file, and `refreshAvatars` needs both
                            // the flag and an existing file before it shows the custom banner.
                            if (isBanner) {
                                AppUtils.savePreference(activity, "isHaveUploadBG", "1");
                                ImageFileUtil.saveBitmap(bitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BANNER")));
                            } else {
                                AppUtils.savePreference(activity, "isHaveUploadHead", "1");
                                ImageFileUtil.saveBitmap(bitmap, Uri.fromFile(ImageFileUtil.getPhotoFileByType(activity, "PERSON_PROFILE")));
                            }
                            // Redraws both images from their saved files, not only the one that
                            // just finished loading.
                            refreshAvatars();
                            // Returning false lets Glide finish its normal handling of the
                            // resource after this callback.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed download leaves the views and files unchanged, and the
                            // cached URL above still blocks a retry of the same address.
                            return false;
                        }
                    })
                    .preload();
        }
    }

    private SettingsRequest infoRequest;
    /**
     * Set to true before the request is sent, so the loading indicator appears only on the first
     * fetch made by this fragment instance, whether that fetch succeeds or fails.
     */
    private boolean dataLoaded = false;
    private boolean pendingRefresh = false;
    private boolean pendingCheck = false;

    /**
     * Does nothing when logged out, so a logged-out user sees only the defaults from
     * `refreshMemberView`. Otherwise it builds a `SettingsRequest` and sends its JSON with
     * `HttpApi.get`. If building the request throws, it hides the loader, shows data error "001"
     * and returns before any network call.
     */
    private void fetchMemberInfo() {
        if (!isLoggedIn(activity)) {
            return;
        }
        try {
            if (!dataLoaded) {
                showLoading(activity);

                dataLoaded = true;
            }
            infoRequest = new SettingsRequest(activity);
        } catch (Exception e) {
            try {
                Logger.logError(e.toString());
                dismissLoading();
                showDataError(activity, "001");
            } catch (Exception e1) {
                Logger.logError(e1.toString());
            }
            return;
        }

        HttpApi.get(infoRequest.getEndpoint(), infoRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    // The loader is dismissed before parsing, so a malformed response or a status
                    // other than 0 or 1 still clears it without changing the screen.
                    dismissLoading();
                    JSONObject jsonObjectAll = new JSONObject(jsonString);
                    int status = jsonObjectAll.getInt("status");
                    switch (status) {
                        case 0:
                            // Status 0 shows the server's own title and message and leaves every
                            // stored value as it was.
                            showMessageDialog(activity,
                                    jsonObjectAll.getString("alertTitle"),
                                    jsonObjectAll.getString("alertMsg"));
                            break;
                        case 1:
                            // `data` is read as a string and parsed again. With org.json,
                            // `getString` returns the text of a nested object as well, so both an
                            // embedded object and a JSON-encoded string parse here.
                            JSONObject jsonObject = new JSONObject(jsonObjectAll.getString("data"));
                            // The images are handled before the preferences below are updated, so
                            // `loadProfileImage` sees the gender stored by the previous fetch when
                            // it chooses a default avatar.
                            loadProfileImage(jsonObject.getString("displayPhoto"), false);
                            loadProfileImage(jsonObject.getString("backgroundImg"), true);

                            // Fields read with `optString` fall back to their default when
                            // missing. Fields read with `getString` throw if missing, which jumps
                            // to the catch below and skips the rest of this case, including
                            // `refreshUi`.
                            AppUtils.savePreference(activity, "UserPoints", jsonObject.optString("point", "0"));
                            AppUtils.savePreference(activity, "InvitationCode", jsonObject.optString("promotionCode", ""));

                            //決定是否顯示簡訊驗證碼登入
                            AppUtils.savePreference(activity, "UseLoginSMS", jsonObject.optString("loginSms"));
                            //反饋是否有最近有新回覆
                            AppUtils.savePreference(activity, "ReportHaveNew", jsonObject.optString("isHaveUnreadReply", "0"));
                            //全部資料有保存
                            AppUtils.savePreference(activity, "UserName", jsonObject.getString("userName"));
                            AppUtils.savePreference(activity, "UserFirstName", jsonObject.getString("firstName"));
                            AppUtils.savePreference(activity, "UserLastName", jsonObject.getString("lastName"));
                            AppUtils.savePreference(activity, "UserNickName", jsonObject.getString("nickName"));
                            AppUtils.savePreference(activity, "UserGender", jsonObject.getString("gender"));
                            AppUtils.savePreference(activity, "UserBirthday", jsonObject.getString("birthday"));
                            AppUtils.savePreference(activity, "UserPhone", jsonObject.getString("cellphone"));
                            AppUtils.savePreference(activity, "UserCounrtyCode", jsonObject.getString("countryCode"));
                            AppUtils.savePreference(activity, "UserCountry", jsonObject.optString("country", ""));
                            AppUtils.savePreference(activity, "VerificationPhone", jsonObject.optString("cellphoneVerified", "0")); // 是否驗證電話

                            AppUtils.savePreference(activity, "isSupportChinese", jsonObject.optString("isSupportChinese", "0"));

                            //0:無獎勵, 1:有獎勵提醒
                            hasSalesCode = jsonObject.getString("isHaveSalesCode").equals("1"); // 已輸入邀請碼
                            hasReward = jsonObject.getString("isHaveReward").equals("1"); // 有被邀請的獎勵
                            hasOtherReward = jsonObject.getString("isHaveOtherReward").equals("1"); // 其他獎勵
                            hasMilestoneReward = jsonObject.getString("isHaveMilestoneReward").equals("1"); // 里程獎勵


                            pendingRefresh = false;
                            pendingCheck = false;

                            // Shows the feedback badge right away from the stored string.
                            // `refreshMemberView` sets it again through the boolean preference
                            // read.
                            if (AppUtils.getDecryptedPreference(activity, "ReportHaveNew").equals("1")) {
                                feedbackNewIcon.setVisibility(View.VISIBLE);
                            } else {
                                feedbackNewIcon.setVisibility(View.GONE);
                            }

                            // Clears the ARC text before `refreshUi`. The switch there sets the
                            // text again only for the two overdue statuses.
                            tvArcStatus.setText("");

                            // A missing `arcStatus` gives an empty string, which keeps the ARC row
                            // hidden.
                            arcStatus = jsonObject.optString("arcStatus");

                            // Runs only on a full parse of status 1, and redraws the screen from
                            // the values just stored.
                            refreshUi();
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }

            @Override
            public void onFailure(Call call, final Exception exception) {
                try {
                    dismissLoading();
                    AppUtils.showLongToast(activity, getResources().getString(R.string.tools_data_faild));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }
        });
    }

    private ConfirmDialog2 loginDialog;

    /**
     * Returns true when logged in. Otherwise it shows a confirm dialog that cannot be dismissed
     * and has the login flag set, and returns false. Callers skip their navigation on false. Each
     * call builds a new dialog and keeps only the latest one in `loginDialog`.
     */
    private boolean checkLoginOrPrompt() {
        if (!isLoggedIn(activity)) {
            loginDialog = new ConfirmDialog2(activity);
            loginDialog.setDialogTitle(getResources().getString(R.string.tools_notice))
                    .setContent(getResources().getString(R.string.alert_home_not_login))
                    .setOkText(getResources().getString(R.string.alert_home_not_login_ok))
                    .setCancelText(getResources().getString(R.string.tools_cancle))
                    .setLoginFlag(true)
                    .setDismissible(false)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Each of the avatar and banner blocks shows its saved file only when four things hold: the
     * user is logged in, the file exists, its upload flag preference is set, and the view is
     * bound. In every other case, and whenever decoding throws, it falls back to the gender icon
     * or the default banner. Only the avatar is cropped to a circle; the banner shows the decoded
     * bitmap as is.
     */
    private void refreshAvatars() {
        //個人(頭像)
        try {
            final File file = ImageFileUtil.getPhotoFileByType(activity, "PERSON_PROFILE");
            // Passing this check still decodes a file written on an earlier run whenever the flag
            // has not been reset by an empty URL.
            if (isLoggedIn(activity) && file.exists() && AppUtils.getBooleanPreference(activity, "isHaveUploadHead") && avatarView != null) {
                final Bitmap headPhotoBitmap = AppUtils.decodeFileScaled(file, 800);
                final Bitmap roundBitmap = AppUtils.toCircleBitmap(headPhotoBitmap, true);
                avatarView.setImageBitmap(roundBitmap);
            } else {
                boolean isFemale = AppUtils.getDecryptedPreference(activity, "UserGender").equals("female");
                avatarView.setImageBitmap(AppUtils.decodeResourceBitmap(activity,
                        isFemale ? R.drawable.icon_gender_women : R.drawable.icon_gender_men));
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
            boolean isFemale = AppUtils.getDecryptedPreference(activity, "UserGender").equals("female");
            avatarView.setImageBitmap(AppUtils.decodeResourceBitmap(activity,
                    isFemale ? R.drawable.icon_gender_women : R.drawable.icon_gender_men));
        }

        //背景
        try {
            final File file = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_BANNER");
            if (isLoggedIn(activity) && file.exists() && AppUtils.getBooleanPreference(activity, "isHaveUploadBG") && bannerView != null) {
                final Bitmap headPhotoBitmap = AppUtils.decodeFileScaled(file, 800);
                bannerView.setImageBitmap(headPhotoBitmap);
            } else {
                // The default banner goes through Glide with the same drawable as placeholder and
                // error image, so the banner never ends up blank.
                Glide.with(activity).load(R.drawable.icon_setting_background)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.icon_setting_background)
                                .error(R.drawable.icon_setting_background))
                        .into(bannerView);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
            Glide.with(activity).load(R.drawable.icon_setting_background)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_setting_background)
                            .error(R.drawable.icon_setting_background))
                    .into(bannerView);
        }
    }

    /**
     * Redraws the screen only from preferences and this fragment's fields, with no network call.
     * It therefore shows the cached profile at once and is run again after each successful fetch.
     */
    private void refreshMemberView() {
        tvInvitationText.setVisibility(isLoggedIn(activity) ? View.VISIBLE : View.GONE);
        // `Logger.verboseEnabled` chooses which of the two version labels goes into the formatted
        // string.
        appVersionText.setText(String.format(getString(R.string.member_about_eui_version), Logger.verboseEnabled ? "2.3.3(20221011)" : "2.3.3"));
        if (isLoggedIn(activity)) {
            invitationCode = AppUtils.getDecryptedPreference(activity, "InvitationCode");

            // Prefers the nickname, then the user name, then the app name. For example, an empty
            // nickname and a user name of "abc" show "abc", and both empty show the app name.
            userDisplayName = (AppUtils.getDecryptedPreference(activity, "UserNickName").equals(""))
                    ? (AppUtils.getDecryptedPreference(activity, "UserName").equals(""))
                    ? getString(R.string.app_name)
                    : AppUtils.getDecryptedPreference(activity, "UserName")
                    : AppUtils.getDecryptedPreference(activity, "UserNickName");
            userPoints = AppUtils.getDecryptedPreference(activity, "UserPoints");
            tvPoints.setText(userPoints);

            tvMemberName.setText(userDisplayName);
            tvInvitationCode.setText(invitationCode);
            // The enter-code button appears only while the server has not reported an entered
            // invitation code.
            btnInvitationCode.setVisibility(
                    (hasSalesCode) ? View.GONE : View.VISIBLE
            );
            llInvitationAwardArea.setVisibility(View.GONE);
            // The badges use INVISIBLE rather than GONE, so they keep their space and the rows do
            // not shift when a badge turns on.
            invitationAwardNew.setVisibility(
                    hasReward ? View.VISIBLE : View.INVISIBLE
            );
            pointRecordNew.setVisibility(
                    hasOtherReward ? View.VISIBLE : View.INVISIBLE
            );
            mileageNew.setVisibility(
                    hasMilestoneReward ? View.VISIBLE : View.INVISIBLE);
            feedbackNewIcon.setVisibility(
                    AppUtils.getBooleanPreference(activity, "ReportHaveNew") ? View.VISIBLE : View.GONE);

            // The phone verification hint shows while the stored verification flag is not set.
            tvPhoneVerify.setVisibility(AppUtils.getBooleanPreference(activity, "VerificationPhone") ? View.GONE : View.VISIBLE);

        } else {
            tvPhoneVerify.setVisibility(View.GONE);
            invitationAwardNew.setVisibility(View.INVISIBLE);
            pointRecordNew.setVisibility(View.INVISIBLE);
            mileageNew.setVisibility(View.INVISIBLE);
            btnInvitationCode.setVisibility(View.GONE);
            tvMemberName.setText(getString(R.string.app_name));
            tvInvitationCode.setText(getString(R.string.member_center_unlogin));
            // Clearing the URL caches makes the next logged-in fetch download both images again,
            // even when their URLs have not changed.
            avatarUrl = "";
            bannerUrl = "";
            arcStatus = "";
        }

        // Runs on both branches, so logging out also swaps any custom images back to the defaults.
        refreshAvatars();
        llLoginFunctionArea.setVisibility(isLoggedIn(activity) ? View.VISIBLE : View.GONE);
        llInvitationAwardArea.setVisibility(View.GONE);

        tvEditData.setVisibility(isLoggedIn(activity) ? View.VISIBLE : View.GONE);

        // The SIM row needs both a login and a non-empty `simCardUseStatus` preference.
        tvSim.setVisibility(isLoggedIn(activity) && !AppUtils.getDecryptedPreference(activity, "simCardUseStatus").equals("") ? View.VISIBLE : View.GONE);
        tvSecurity.setVisibility(isLoggedIn(activity) ? View.VISIBLE : View.GONE);
        rlFeedback.setVisibility(isLoggedIn(activity) ? View.VISIBLE : View.GONE);

        llLoginTopArea.setVisibility(isLoggedIn(activity) ? View.VISIBLE : View.GONE);
        llUnloginTopArea.setVisibility(isLoggedIn(activity) ? View.GONE : View.VISIBLE);
        // Hidden first so that only the three matching statuses below show the row. For example,
        // "ARC_AUTHENTICATING", "INCOMPLETE_DATA", an empty string or any unknown value all leave
        // it hidden.
        llArcVerify.setVisibility(View.GONE);

        Logger.logDebug("strArcVerifyStatus:" + arcStatus);
        switch(arcStatus){
            // "OK" shows the row with no status text, while the two overdue statuses show it with
            // their warning text.
            case "OK":
                llArcVerify.setVisibility(View.VISIBLE);
                tvArcStatus.setText("");
                break;
            case "ARC_OVERDUE":
                llArcVerify.setVisibility(View.VISIBLE);
                tvArcStatus.setText(getString(R.string.member_update_arc_status_overdue));
                break;
            case "ARC_OVERDUE_SOON":
                llArcVerify.setVisibility(View.VISIBLE);
                tvArcStatus.setText(getString(R.string.member_update_arc_status_overdue_soon));
                break;
            case "INCOMPLETE_DATA":
            case "ARC_AUTHENTICATING":
                break;
        }
    }

    public MemberFragment() {
        // Required empty public constructor
    }

    /**
     * Calls `getView()` for every lookup, so it must run after `onCreateView` has returned the
     * inflated layout. `onActivityCreated` meets that order. Every tappable view registers this
     * fragment as its listener, and `onClick` tells them apart by id.
     */
    protected void initViews(final Bundle savedInstanceState) {
        tvMemberName = (TextView) getView().findViewById(R.id.tv_member_name);
        tvPoints = (TextView) getView().findViewById(R.id.tv_member_point);
        tvInvitationCode = (TextView) getView().findViewById(R.id.tv_member_invitation);
        tvInvitationText = (TextView) getView().findViewById(R.id.tv_member_invitation_text);
        feedbackNewIcon = (ImageView) getView().findViewById(R.id.iv_member_feedback_new);
        pointRecordNew = (ImageView) getView().findViewById(R.id.iv_member_point_record_new);
        mileageNew = (ImageView) getView().findViewById(R.id.iv_member_mileage_new);

        bannerView = (RatioImageView) getView().findViewById(R.id.iv_member_photo_banner);
        avatarView = (ImageView) getView().findViewById(R.id.iv_member_photo_person);
        invitationAwardNew = (ImageView) getView().findViewById(R.id.iv_member_invitation_award_new);
        llInvitation = (LinearLayout) getView().findViewById(R.id.ll_member_invitation);
        llInvitationAwardArea = (LinearLayout) getView().findViewById(R.id.ll_member_invitation_award_area);
        llLoginFunctionArea = (LinearLayout) getView().findViewById(R.id.ll_member_login_function_area);
        llPhotoArea = (LinearLayout) getView().findViewById(R.id.ll_member_photo_area);
        llLoginTopArea = (LinearLayout) getView().findViewById(R.id.ll_member_login_top_area);
        llUnloginTopArea = (LinearLayout) getView().findViewById(R.id.ll_member_unlogin_top_area);

        btnInvitationAward = (Button) getView().findViewById(R.id.btn_member_invitation_award);
        btnInvitationCode = (Button) getView().findViewById(R.id.btn_member_invitation_code);
        btnLogin = (Button) getView().findViewById(R.id.btn_member_unlogin_top_area_login);

        tvEditData = (TextView) getView().findViewById(R.id.tv_member_edit_data);
        tvPointRecord = (TextView) getView().findViewById(R.id.tv_member_point_record);
        tvMileage = (TextView) getView().findViewById(R.id.tv_member_mileage);
        tvSim = (TextView) getView().findViewById(R.id.tv_member_sim);
        tvLanguage = (TextView) getView().findViewById(R.id.tv_member_language);
        tvSecurity = (TextView) getView().findViewById(R.id.tv_member_security);
        tvFeedback = (TextView) getView().findViewById(R.id.tv_member_feedback);
        tvPhoneVerify = (TextView) getView().findViewById(R.id.tv_member_verification_phone_yet);
        tvFaq = (TextView) getView().findViewById(R.id.tv_member_faq);
        tvAbout = (TextView) getView().findViewById(R.id.tv_member_about);
        tvArcStatus = (TextView) getView().findViewById(R.id.tv_member_arc_verify_status);

        rlFeedback = (RelativeLayout) getView().findViewById(R.id.rl_member_feedback);
        rlMileage = (RelativeLayout) getView().findViewById(R.id.rl_member_mileage);
        rlEwallet = (RelativeLayout) getView().findViewById(R.id.rl_member_ewallet);
        rlPointRecord = (RelativeLayout) getView().findViewById(R.id.rl_member_point_record);

        llArcVerify = (LinearLayout) getView().findViewById(R.id.ll_member_arc_verify);
        RelativeLayout rlInvitationAward = (RelativeLayout) getView().findViewById(R.id.rl_member_invitation_award);

        appVersionText = (TextView) getView().findViewById(R.id.tv_member_app_version);

        llInvitation.setOnClickListener(this);
        btnInvitationAward.setOnClickListener(this);
        btnInvitationCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        tvEditData.setOnClickListener(this);
        rlPointRecord.setOnClickListener(this);
        tvPointRecord.setOnClickListener(this);
        rlMileage.setOnClickListener(this);
        tvMileage.setOnClickListener(this);
        rlEwallet.setOnClickListener(this);
        tvSim.setOnClickListener(this);

        tvLanguage.setOnClickListener(this);
        tvSecurity.setOnClickListener(this);

        rlFeedback.setOnClickListener(this);
        llArcVerify.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvFaq.setOnClickListener(this);
        tvAbout.setOnClickListener(this);

        bannerView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // Moves the photo area down by the status bar height on API 19 and above. The lower bound
        // is checked with `Build.VERSION_CODES.KITKAT`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = AppUtils.getStatusBarHeight(activity);
            AppUtils.setMargins2(llPhotoArea, 0, statusBarHeight, 0, 0);
        }
    }

    /**
     * Runs in `onCreate`, before any view or network work, because every other method reads
     * `activity`.
     */
    protected void initActivity() {
        activity = (Activity) getActivity();
    }

    /**
     * Acts as the single redraw entry point, used by `onActivityCreated` and by the fetch callback
     * after it stores new data.
     */
    protected void refreshUi() {
        refreshMemberView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views must be bound before `refreshUi` writes to them. The first draw uses only
        // cached preferences; fresh data arrives later through `onResume`.
        initViews(savedInstanceState);
        refreshUi();
    }

    /**
     * Cases that start their own screen slide it in from the bottom and return. Cases that only
     * set the target class break to the shared `startActivity` at the end, which slides in from
     * the right. Language, FAQ, About and ARC verification open without a login check. The default
     * case returns, so a tap on an unlisted id never starts an intent with no class set.
     */
    @Override
    public void onClick(View view) {
        final Intent intent = new Intent();
        final Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.rl_member_mileage:
            case R.id.tv_member_mileage://里程數
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberMileageAty.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }

                return;
            case R.id.rl_member_ewallet://我的錢包
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberSecurityVerifyAty.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }
                return;
            case R.id.ll_member_invitation://複製邀請碼
                if(checkLoginOrPrompt()){
                    copyToClipboard(invitationCode);
                    AppUtils.showShortToast(activity, getResources().getString(R.string.invitation_copy_notice));
                }
                return;
            case R.id.btn_member_unlogin_top_area_login:
                // Only shows the login prompt when logged out; when logged in, the call returns
                // true and nothing else happens.
                checkLoginOrPrompt();
                return;
            case R.id.btn_member_invitation_award://我的邀请
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberInvitationAty.class);
                }else{
                    return;
                }
                break;
            case R.id.btn_member_invitation_code:// 輸入邀請碼
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberInvitationCodeAty.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }

                return;
            case R.id.rl_member_point_record://積分記錄
            case R.id.tv_member_point_record:
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberPointRecordAty.class);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                }
                return;
            case R.id.iv_member_photo_banner://背景
            case R.id.iv_member_photo_person://頭像
            case R.id.tv_member_edit_data://編輯介面
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberDataEditAty.class);
                }else{
                    return;
                }
                break;
            case R.id.tv_member_security://安全設置
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberSafetyAty.class);
                }else{
                    return;
                }
                break;
            case R.id.tv_member_sim://外網卡
                if(checkLoginOrPrompt()){
                    // This is the only case that fills `bundle`; it passes `OPEN_FROM_DIALOG` as
                    // false to `MemberSimDataAty`.
                    bundle.putBoolean("OPEN_FROM_DIALOG", false);
                    intent.setClass(activity, MemberSimDataAty.class);
                    intent.putExtras(bundle);
                }else{
                    return;
                }
                break;
            case R.id.tv_member_language://切換語言
                intent.setClass(activity, MemberLanguageAty.class);
                break;
            case R.id.rl_member_feedback://反饋
            case R.id.tv_member_feedback:
                if(checkLoginOrPrompt()){
                    intent.setClass(activity, MemberFeedbackAty.class);
                }else{
                    return;
                }
                break;
            case R.id.tv_member_faq:// FAQ
                intent.setClass(activity, MemberFAQActivity.class);
                break;
            case R.id.tv_member_about:// 關於
                intent.setClass(activity, MemberAboutAty.class);
                break;
            case R.id.ll_member_arc_verify:
                intent.setClass(activity, ArcUploadAty.class);
                // Opens the upload screen in its resend mode, and the ARC row is shown only for
                // the three statuses matched in `refreshMemberView`.
                intent.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RESEND");
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                return;
            default:
                return;
        }
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passes false for attach, since the fragment framework adds the returned view to
        // `container` itself.
        return inflater.inflate(R.layout.fragment_member, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            Logger.logInfo("onHiddenChanged-true");
        } else {
            Logger.logInfo("onHiddenChanged-false");
            fetchMemberInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logInfo("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo("onResume");
        // Fetches on every resume. `fetchMemberInfo` returns early when logged out, and after the
        // first call it no longer shows the loader.
        fetchMemberInfo();
    }

}
