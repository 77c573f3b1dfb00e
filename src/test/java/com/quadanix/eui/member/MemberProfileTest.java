package com.quadanix.eui.member;

import static com.quadanix.eui.AppDriver.confirmDialog;
import static com.quadanix.eui.AppDriver.dialog;
import static com.quadanix.eui.AppDriver.nextScreen;
import static com.quadanix.eui.AppDriver.tapToNext;
import static com.quadanix.eui.AppDriver.text;
import static com.quadanix.eui.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.HelpARCInfoAty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberAboutAty;
import com.quadanix.eui.activity.MemberFAQActivity;
import com.quadanix.eui.activity.MemberLanguageAty;
import com.quadanix.eui.activity.MemberDataEditAty;
import com.quadanix.eui.camera.PhotoCropHeadAty;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.widgets.WheelViewPackage.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import standin.State;

/** M1 overview, M2 profile, M3 photos, M35 language, M36 pages, M37 ARC row. */
@RunWith(RobolectricTestRunner.class)
public class MemberProfileTest extends MemberScreens {

    @Test
    public void overviewShowsNamePointsCodeAndBadgesFromTheServer() throws Exception {
        State.Account account = account("0933000001", "pass1234");
        account.points = 120;
        member.member(account).nickName = "Rin";
        standin.CommunityCalls community = standin.StandInServer.start().community;
        community.grant(account.phone, "Birthday gift", 30);
        MainAty main = memberTab(account);
        assertEquals("Rin", text(main, R.id.tv_member_name));
        assertEquals("120", text(main, R.id.tv_member_point));
        assertEquals(community.codeOf(account), text(main, R.id.tv_member_invitation));
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_member_point_record_new).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_member_invitation_award_new).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_member_invitation_code).getVisibility());
    }

    @Test
    public void profileEditSavesNamesGenderAndBirthdayAndAnEmptyFirstNameShowsTheMessage() throws Exception {
        State.Account account = account("0933000002", "pass1234");
        member.member(account).birthday = "1990/05/07";
        MainAty main = memberTab(account);
        MemberDataEditAty edit = tapToNext(main, R.id.tv_member_edit_data);
        AppDriver.tap(edit, R.id.iv_member_edit_data);
        type(edit, R.id.edt_member_edit_firstname, "Sari");
        type(edit, R.id.edt_member_edit_nickname, "Sar");
        AppDriver.tap(edit, R.id.tv_member_edit_gender);
        ViewGroup wheel = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) wheel.getChildAt(0);
        ((LoopView) root.getChildAt(1)).setCurrentItem(1);
        root.getChildAt(0).performClick();
        AppDriver.tap(edit, R.id.edt_member_edit_birthday);
        BirthdayPickerDialog picker = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        picker.yearView.setCurrentItem(1991 - 1911);
        picker.finishView.performClick();
        assertEquals("1991/05/07", text(edit, R.id.edt_member_edit_birthday));

        AppDriver.tap(edit, R.id.iv_member_edit_data);
        assertTrue(dialog("Your profile has been saved."));
        assertEquals("Sari", account.firstName);
        assertEquals("Sar", member.member(account).nickName);
        assertEquals("female", member.member(account).gender);
        assertEquals("1991/05/07", member.member(account).birthday);
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.tap(edit, R.id.iv_member_edit_data);
        type(edit, R.id.edt_member_edit_firstname, "");
        AppDriver.tap(edit, R.id.iv_member_edit_data);
        assertTrue(dialog(string(R.string.regist_step3_data_firstname_null)));
        assertEquals("Sari", account.firstName);
    }

    @Test
    public void birthdayOnTheThirtyFirstIsKeptWhenThePickerIsOpenedAndFinished() throws Exception {
        State.Account account = account("0933000007", "pass1234");
        member.member(account).birthday = "1990/05/31";
        MemberDataEditAty edit = tapToNext(memberTab(account), R.id.tv_member_edit_data);
        AppDriver.tap(edit, R.id.iv_member_edit_data);
        AppDriver.tap(edit, R.id.edt_member_edit_birthday);
        ((BirthdayPickerDialog) ShadowDialog.getLatestDialog()).finishView.performClick();
        assertEquals("1990/05/31", text(edit, R.id.edt_member_edit_birthday));
    }

    @Test
    public void photosFromTheGalleryAreCroppedUploadedAndShown() throws Exception {
        State.Account account = account("0933000003", "pass1234");
        MemberDataEditAty edit = tapToNext(memberTab(account), R.id.tv_member_edit_data);
        for (int id : new int[]{R.id.tv_member_edit_photo_person, R.id.iv_member_edit_take_banner}) {
            AppDriver.tap(edit, id);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent album = shadowOf(edit).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
            shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(1200, 900))));
            PhotoCropHeadAty crop = nextScreen();
            AppDriver.tap(crop, R.id.btn_photo_crop_ok);
            AppDriver.until(crop::isFinishing);
        }
        Bitmap head = BitmapFactory.decodeByteArray(member.member(account).displayPhoto, 0, member.member(account).displayPhoto.length);
        Bitmap banner = BitmapFactory.decodeByteArray(member.member(account).backgroundImg, 0, member.member(account).backgroundImg.length);
        assertEquals(400, head.getWidth());
        assertEquals(400, head.getHeight());
        assertEquals(1080, banner.getWidth());
        assertEquals(540, banner.getHeight());
        assertEquals("1", AppUtils.getDecryptedPreference(edit, "isHaveUploadHead"));
        assertEquals("1", AppUtils.getDecryptedPreference(edit, "isHaveUploadBG"));
        assertTrue(ImageFileUtil.getPhotoFileByType(edit, "PERSON_PROFILE").exists());
        assertTrue(ImageFileUtil.getPhotoFileByType(edit, "PHOTO_TYPE_BANNER").exists());
        edit.onResume();
        assertEquals(400, ((ImageView) edit.findViewById(R.id.iv_member_edit_photo_person)).getDrawable().getIntrinsicWidth());
    }

    @Test
    public void languageChoiceIsSavedAndTheScreensAndRequestsAfterItUseIt() throws Exception {
        State.Account account = account("0933000004", "pass1234");
        MemberLanguageAty language = tapToNext(memberTab(account), R.id.tv_member_language);
        ListView list = language.findViewById(R.id.lv_member_language);
        assertEquals(2, list.getCount());
        assertEquals("in", LanguageUtil.getCurrentLanguage(language));
        assertEquals(new Locale("zh", "TW").getDisplayName(new Locale("zh", "TW")), list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        MainAty main = nextScreen();
        assertEquals("0", AppUtils.getDecryptedPreference(main, "language_setup"));
        assertEquals(new Locale("zh", "TW"), main.getResources().getConfiguration().getLocales().get(0));
        main.findViewById(R.id.main_tab_member).performClick();
        AppDriver.until(() -> member.member(account).lang.equals("zh-TW"));
        assertEquals("zh-TW", member.member(account).lang);
    }

    @Test
    public void faqTransferInformationAndAboutLoadTheirPagesFromTheServer() throws Exception {
        MainAty main = memberTab(account("0933000005", "pass1234"));
        MemberFAQActivity faq = tapToNext(main, R.id.tv_member_faq);
        assertTrue(page(faq.findViewById(R.id.wv_member_faq), AppConstants.faqUrl + "id-ID").contains("<h1>FAQ</h1>"));
        MemberAboutAty about = tapToNext(main, R.id.tv_member_about);
        assertTrue(page(about.findViewById(R.id.wv_member_about), AppConstants.getAboutUrl("id-ID")).contains("<h1>About EUI</h1>"));

        Activity login = AppDriver.launch(LoginAty.class, new Intent());
        MemberFAQActivity info = tapToNext(tapToNext(login, R.id.ll_login_issue), R.id.tv_issue_help);
        assertEquals(string(R.string.issue_transfer_info), text(info, R.id.tv_member_faq_title));
        assertTrue(page(info.findViewById(R.id.wv_member_faq), AppConstants.transferInfoUrl + "id-ID").contains("<h1>Transfer information</h1>"));
    }

    @Test
    public void arcRowOpensTheUploadAndItsDataScreenShowsTheHelp() throws Exception {
        MainAty main = memberTab(account("0933000006", "pass1234"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_member_arc_verify).getVisibility());
        ArcUploadAty upload = tapToNext(main, R.id.ll_member_arc_verify);
        assertEquals("UPLOAD_TYPE_RESEND", upload.getIntent().getStringExtra("ARC_UPLOAD_TYPE"));
        Activity data = tapToNext(upload, R.id.tv_arc_upload_take_skip);
        HelpARCInfoAty help = tapToNext(data, R.id.ll_arc_data_confirm_endstay_help);
        assertTrue(help.findViewById(R.id.tv_arc_help_front).isShown());
    }

    /** The URL the web view loaded, checked against the expected one, and the page the server gives for it. */
    static String page(WebView webView, String url) throws Exception {
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A JPEG file as a gallery would hand back. */
    static File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        File file = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
