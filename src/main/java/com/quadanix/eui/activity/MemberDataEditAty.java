/*
 * Lets the signed-in member view and edit their profile: first, last and nick name, gender,
 * birthday, a profile photo and a banner photo. Stored values are copied into the string fields
 * and the views by bindUserData, and a shared TextWatcher keeps the fields in step with typing
 * through refreshViewState. The edit button toggles the editing flag. A second press posts the
 * fields through ProfileRequest, and only a status 1 reply saves them and leaves edit mode. New
 * photos come from the camera or a gallery crop flow and are read back from per-type files in
 * onActivityResult and onResume.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.camera.PhotoCropBannerAty;
import com.quadanix.eui.camera.PhotoCropHeadAty;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.request.ProfileRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.FilePathUtils;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.euicv.widget.ClickImageView;
import com.quadanix.eui.widgets.RatioImageView;
import com.quadanix.eui.widgets.WheelViewPackage.WheelPicker;

import java.io.File;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Every click target on this screen routes through onClick below; the birthday field has its own
 * listener set in initViews.
 */
public class MemberDataEditAty extends BaseScreenActivity implements View.OnClickListener{

    /**
     * Rebuilt on each submit; it holds the values being sent and supplies validation, endpoint and
     * JSON body.
     */
    private ProfileRequest profileRequest;
    /**
     * Set to this by resetState and used as the Context in every call, so it must be assigned
     * before initViews and applyStatusBarPadding run.
     */
    private Activity hostActivity;
    private ClickImageView cancelButton, editButton, personPhoto;
    private RatioImageView bannerPhoto;
    private EditText firstNameEdit, lastNameEdit, nickNameEdit, birthdayEdit, phoneEdit;
    private TextView genderText, verificationPhoneText, arcText;
    private ImageView firstNameIcon, lastNameIcon, nicknameIcon, birthdayIcon, arcIcon;
    private LinearLayout firstNameLayout, lastNameLayout, nicknameLayout, genderLayout, birthdayLayout, arcLayout;
    private RelativeLayout actionBarLayout;
    /**
     * False while only viewing; each flip is paired with swapping the edit icon and showing or
     * hiding the cancel button.
     */
    private boolean editing = false;
    /**
     * Working copies of the profile: bindUserData loads them from storage, refreshViewState
     * overwrites the name and birthday copies from the EditTexts, and the gender picker writes
     * gender directly. refreshViewState dereferences them, so bindUserData must run before the
     * first refresh.
     */
    private String firstName, lastName, nickName, gender, genderLabel, birthday, phone, arc;
    /**
     * One watcher instance shared by the four editable fields, so it can be detached and
     * reattached as a group in bindUserData.
     */
    private TextWatcher textWatcher;
    private AlertDialog dialog;
    /**
     * Kept as a field so the picker's finish listener can read the chosen date back from the same
     * instance.
     */
    private BirthdayPickerDialog birthdayPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: hostActivity is set first, views are looked up next, and only then
        // can the data be bound to them.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_member_edit_data);
        this.resetState();
        this.initViews(savedInstanceState);
        this.applyStatusBarPadding();
        this.bindUserData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera, gallery or crop returns a result other than RESULT_OK and changes
        // nothing.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            // 225 is the gallery pick for the profile photo; the chosen image is handed to the
            // head crop screen.
            case 225:
                try {
                    Uri uri = intent.getData();
                    // Turns the returned content Uri into a file path; any exception here or below
                    // is printed and no crop screen opens.
                    String fileName = FilePathUtils.getPath(hostActivity, uri);
                    File sourceCropFile = new File(fileName);
                    Intent intent_edit = new Intent();
                    intent_edit.setClass(hostActivity, PhotoCropHeadAty.class);
                    intent_edit.putExtra("PHOTO_FILE", sourceCropFile);
                    // Started without a result code, so the cropped image is picked up from its
                    // type file in onResume, not here.
                    startActivity(intent_edit);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // 226 is the gallery pick for the banner; it follows the same path as 225 but opens
            // the banner crop screen.
            case 226:
                try {
                    Uri uri = intent.getData();
                    String fileName = FilePathUtils.getPath(hostActivity, uri);
                    File sourceCropFile = new File(fileName);
                    Intent intent_edit = new Intent();
                    intent_edit.setClass(hostActivity, PhotoCropBannerAty.class);
                    intent_edit.putExtra("PHOTO_FILE", sourceCropFile);
                    startActivity(intent_edit);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;

            case 227:
                // 227 is the camera screen, which sends back the CameraType it was started with,
                // so the matching photo file and view can be chosen.
                String photoType = intent.getExtras().getString("CameraType");
                switch (photoType) {
                    case "PERSON_PROFILE":
                        File photoFile = ImageFileUtil.getPhotoFileByType(this, "PERSON_PROFILE");
                        if (photoFile.exists()) {

                            Bitmap bitmap = AppUtils.decodeFileScaled(photoFile, 800);
                            personPhoto.setImageBitmap(AppUtils.toCircleBitmap(bitmap, true));
                        }
                        break;
                    case "PHOTO_TYPE_BANNER":

                        File photoFileBN = ImageFileUtil.getPhotoFileByType(this, "PHOTO_TYPE_BANNER");
                        if (photoFileBN.exists()) {

                            // Memory cache is skipped because the banner file keeps the same path
                            // each time, and a cached copy would show the previous photo.
                            Glide.with(hostActivity).load(photoFileBN).apply(new RequestOptions().skipMemoryCache(true)).into(bannerPhoto);
                        }
                        break;

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {

            // Runs on every return to this screen, including after the crop screens close, and
            // reloads both photos from their per-type files.
            File photoFile = ImageFileUtil.getPhotoFileByType(this, "PERSON_PROFILE");

            // The saved photo is shown only when the file exists and the upload flag is set;
            // otherwise a default icon is chosen by the stored gender, where "female" picks the
            // women icon and any other value picks the men icon.
            if (photoFile.exists() && AppUtils.getBooleanPreference(hostActivity, "isHaveUploadHead")) {

                Bitmap bitmap = AppUtils.decodeFileScaled(photoFile, 800);
                personPhoto.setImageBitmap(AppUtils.toCircleBitmap(bitmap, true));
            } else {

                String gender = AppUtils.getDecryptedPreference(hostActivity, "UserGender");

                if (gender.equals("female")) {

                    personPhoto.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_gender_women));
                } else {

                    personPhoto.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_gender_men));
                }
            }

            // -- Apply banner photo
            File photoFileBN = ImageFileUtil.getPhotoFileByType(this, "PHOTO_TYPE_BANNER");

            if (photoFileBN.exists() && AppUtils.getBooleanPreference(hostActivity, "isHaveUploadBG")) {

                // Both caches are skipped, so a re-cropped banner at the same path is read fresh
                // from disk.
                Glide.with(hostActivity).load(photoFileBN).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(bannerPhoto);
            } else {

                Glide.with(hostActivity).load(R.drawable.icon_setting_background).into(bannerPhoto);
            }

            // A verified phone hides the verification prompt and shows the country code and number
            // joined by one space; an unverified one keeps the prompt visible.
            if (AppUtils.getBooleanPreference(hostActivity, "VerificationPhone")) {

                verificationPhoneText.setVisibility(View.GONE);
                phone = getStoredValue("UserCounrtyCode") + " " + getStoredValue("UserPhone");
                phoneEdit.setText(phone);
                phoneEdit.setText(phone);
            } else {

                verificationPhoneText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            Logger.logError(e.toString());
        }
    }

    @Override
    public void onClick(View clickView) {
        // Created for every click but only the phone verification case uses it.
        Intent intent = new Intent();
        switch (clickView.getId()) {

            case R.id.iv_member_edit_back:

                this.finish();
                this.overridePendingTransition(0, R.anim.slide_out_right);
                break;
            // The photo image and its caption open the same source dialog for the profile photo.
            case R.id.iv_member_edit_photo_person:
            case R.id.tv_member_edit_photo_person:

                this.showPhotoSourceDialog("PERSON_PROFILE");
                break;
            case R.id.iv_member_edit_photo_banner:
            case R.id.iv_member_edit_take_banner:

                this.showPhotoSourceDialog("PHOTO_TYPE_BANNER");
                break;
            case R.id.iv_member_edit_data:

                // The first press enters edit mode; a press while editing submits. Edit mode is
                // left only when the server replies with status 1.
                if (editing) {

                    this.submitMemberData();
                } else {

                    editButton.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_data_editing_completed));
                    cancelButton.setVisibility(View.VISIBLE);
                    editing = !editing;
                    this.refreshViewState();
                }
                break;
            // Cancel leaves edit mode and rebinds from storage, which discards unsaved typing and
            // gender picks.
            case R.id.iv_member_edit_cancle:

                if (editing) {

                    editing = !editing;
                    editButton.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_editing_28));
                    cancelButton.setVisibility(View.GONE);
                    this.bindUserData();
                }
                break;
            case R.id.tv_member_edit_gender:

                // Gender can be changed only in edit mode; the picker opens on the current value
                // and writes the choice straight into gender and its label.
                if (editing) {
                    try {

                        WheelPicker.PickerDialog picker = new WheelPicker.PickerDialog(hostActivity);
                        picker.setOnWheelSelectedListener(new WheelPicker.OnWheelSelectedListener() {
                            @Override
                            public void onSelected(String value) {

                                gender = value;
                                genderText.setText(CountryImageUtils.getGenderLabel(hostActivity, value));
                            }
                        });
                        picker.setSelectedValue(gender).show();
                    } catch (Exception e) {

                        Logger.logError(e.toString());
                    }
                }
                break;
            case R.id.tv_member_edit_verification_phone:

                intent.setClass(hostActivity, com.quadanix.eui.activity.MemberVerificationPhoneStep1Aty.class);
                this.startActivity(intent);
                hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same slide-out animation as the back button in the action bar.
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    /* --- Private Methods --- */
    private void showPhotoSourceDialog(final String cameraType) {

        CharSequence[] items = {getResources().getString(R.string.alert_photo_take), getResources().getString(R.string.alert_photo_album)};
        dialog = new AlertDialog.Builder(hostActivity).setTitle(getResources().getString(R.string.alert_photo_title)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {

                if (index == 0) {
                    // -- Take Photo
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // CameraFrom tells the camera screen which screen launched it.
                    data.putString("CameraType", cameraType);
                    data.putString("CameraFrom", "MEMBER_DATA_EDIT");
                    intent.setClass(hostActivity, com.quadanix.eui.camera.CameraTakeAty.class);
                    intent.putExtras(data);
                    startActivityForResult(intent, 227);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                } else {
                    // -- From Album
                    Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
                    getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
                    getAlbum.setType("image/jpeg");
                    switch (cameraType) {
                        case "PERSON_PROFILE":

                            startActivityForResult(getAlbum, 225);
                            break;
                        case "PHOTO_TYPE_BANNER":

                            startActivityForResult(getAlbum, 226);
                            break;
                    }
                }
            }
        }).create();
        dialog.show();
    }

    private void submitMemberData() {

        // Progress is shown first, so every exit path below dismisses it: a failed validation, a
        // network failure, or any server reply.
        this.showProgress(hostActivity);
        profileRequest = new ProfileRequest(hostActivity);
        profileRequest.setFirstName(firstName);
        profileRequest.setLastName(lastName);
        profileRequest.setNickName(nickName);
        profileRequest.setBirthday(birthday);
        profileRequest.setGender(gender);

        // validate returns 0 when the values pass and otherwise a string resource id, which is
        // passed to getString for the notice. It is called a second time for that message.
        if (profileRequest.validate() != 0) {

            this.dismissProgress();
            this.showNotice(hostActivity, getResources().getString(profileRequest.validate()));
        } else {

            HttpApi.post(profileRequest.getEndpoint(), profileRequest.toJsonString(), new ApiCallback.StringCallback() {
                @Override
                public void onFailure(Call call, Exception exception) {

                    dismissProgress();
                    showNetworkError(hostActivity, exception);
                }

                @Override
                public void onSuccess(String contentJSONString) {

                    dismissProgress();
                    try {
                        JSONObject jsonObject = new JSONObject(contentJSONString);
                        // Status 0 only shows the server's alert and stays in edit mode; status 1
                        // saves and leaves edit mode; any other status does nothing after the
                        // progress is dismissed.
                        switch (jsonObject.getInt("status")) {

                            case 0:

                                showAlert(hostActivity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg"));
                                return;
                            case 1:

                                // Saved under the same keys that bindUserData reads through
                                // getStoredValue, so the rebind below shows the submitted values.
                                AppUtils.savePreference(hostActivity, "UserBirthday", birthday);
                                AppUtils.savePreference(hostActivity, "UserFirstName", firstName);
                                AppUtils.savePreference(hostActivity, "UserLastName", lastName);
                                AppUtils.savePreference(hostActivity, "UserNickName", nickName);
                                AppUtils.savePreference(hostActivity, "UserGender", gender);

                                // editing is true here, since a submit starts only from edit mode,
                                // so the flip returns the screen to view mode before the rebind
                                // refreshes the styling.
                                editing = !editing;
                                editButton.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_editing_28));
                                cancelButton.setVisibility(View.GONE);
                                bindUserData();

                                showAlert(hostActivity, jsonObject.getString("alertTitle"), jsonObject.getString("alertMsg")
                                );

                                return;
                        }
                    } catch (Exception e) {

                        Logger.logError(e.toString());
                        // Reached when the reply is not JSON or lacks the status, alertTitle or
                        // alertMsg keys.
                        showDataError(hostActivity, "002");
                    }
                }
            });
        }
    }

    /**
     * Loads every stored profile value into the fields and views, then restyles. It is used at
     * start-up, on cancel and after a successful save.
     */
    private void bindUserData() {

        // The watchers are detached first because each setText below would otherwise call
        // refreshViewState. That call would copy a field's still-old EditText text back over the
        // value just loaded, so on cancel the discarded edits would return.
        firstNameEdit.removeTextChangedListener(textWatcher);
        lastNameEdit.removeTextChangedListener(textWatcher);
        nickNameEdit.removeTextChangedListener(textWatcher);
        birthdayEdit.removeTextChangedListener(textWatcher);

        firstName = getStoredValue("UserFirstName");
        lastName = getStoredValue("UserLastName");
        nickName = getStoredValue("UserNickName");
        gender = getStoredValue("UserGender");
        genderLabel = CountryImageUtils.getGenderLabel(hostActivity, gender);
        birthday = getStoredValue("UserBirthday");
        // The phone is shown as country code, a space, then the number; it is read-only and not
        // part of the submit.
        phone = getStoredValue("UserCounrtyCode") + " " + getStoredValue("UserPhone");
        arc = getStoredValue("ARC");
        firstNameEdit.setText(firstName);
        lastNameEdit.setText(lastName);
        nickNameEdit.setText(nickName);
        genderText.setText(genderLabel);
        birthdayEdit.setText(birthday);
        phoneEdit.setText(phone);
        arcText.setText(arc);
        // Reattached only after every EditText holds its loaded value, so that from here on each
        // keystroke syncs the fields and restyles.
        firstNameEdit.addTextChangedListener(textWatcher);
        lastNameEdit.addTextChangedListener(textWatcher);
        nickNameEdit.addTextChangedListener(textWatcher);
        birthdayEdit.addTextChangedListener(textWatcher);
        this.refreshViewState();
    }

    /**
     * Called by the watcher after every text change and by bindUserData and the edit toggle. It
     * first pulls the EditText text into the name and birthday fields, which is how typed values
     * reach submitMemberData, and then styles each row.
     */
    private void refreshViewState() {
        if( !firstName.equals(firstNameEdit.getText().toString()) ){

            firstName = firstNameEdit.getText().toString();
        }
        if( !lastName.equals(lastNameEdit.getText().toString()) ){

            lastName = lastNameEdit.getText().toString();
        }
        if( !nickName.equals(nickNameEdit.getText().toString()) ){

            nickName = nickNameEdit.getText().toString();
        }
        if( !birthday.equals(birthdayEdit.getText().toString()) ){

            birthday = birthdayEdit.getText().toString();
        }

        // An empty ARC value gets the gray icon and a gray underline; any other value gets the red
        // icon and no background.
        boolean hasARC = !arc.equals("");

        Glide.with(hostActivity).load((hasARC) ? R.drawable.icon_arc_data_red : R.drawable.icon_arc_data_gray).into(arcIcon);
        arcLayout.setBackgroundResource((hasARC) ? R.color.no_color : R.drawable.background_under_gray_light_line);

        // Every icon is reset to red first; the branches below switch the empty fields to gray.
        lastNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_last_name_red));
        firstNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_first_name_red));
        nicknameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_nickname_red));
        birthdayIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_birthday_rad));

        if (editing)
        {
            // Both flags are set because setFocusable(false) in view mode also clears
            // focusable-in-touch-mode, so without the second call the fields could not be tapped
            // into. The birthday field is never made focusable; it changes only through its
            // picker.
            firstNameEdit.setFocusable(true);
            lastNameEdit.setFocusable(true);
            nickNameEdit.setFocusable(true);
            firstNameEdit.setFocusableInTouchMode(true);
            lastNameEdit.setFocusableInTouchMode(true);
            nickNameEdit.setFocusableInTouchMode(true);

            firstNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_first_name_red));
            lastNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_last_name_red));
            nicknameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_nickname_red));
            birthdayIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_birthday_rad));

            // In edit mode every row gets a red underline, and then each empty field is switched
            // to a gray line and a gray icon. For example, a first name of "" shows gray, while
            // "Ann" keeps red.
            lastNameLayout.setBackgroundResource(R.drawable.background_under_red_line);
            firstNameLayout.setBackgroundResource(R.drawable.background_under_red_line);
            nicknameLayout.setBackgroundResource(R.drawable.background_under_red_line);
            birthdayLayout.setBackgroundResource(R.drawable.background_under_red_line);
            genderLayout.setBackgroundResource(R.drawable.background_under_red_line);

            if (firstName.length() == 0) {

                firstNameLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
                firstNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_first_name_gray));
            }
            if (lastName.length() == 0) {

                lastNameLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
                lastNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_last_name_gray));
            }
            if (nickName.length() == 0) {

                nicknameLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
                nicknameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_nick_name_gray));
            }
            if (birthday.length() == 0) {

                birthdayLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
                birthdayIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_birthday_gray));
            }
        }
        else
        {
            // View mode blocks typing and clears the row backgrounds, but empty fields still get
            // the gray underline and icon, so missing data stays visible.
            firstNameEdit.setFocusable(false);
            lastNameEdit.setFocusable(false);
            nickNameEdit.setFocusable(false);

            firstNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_first_name_red));
            lastNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_last_name_red));
            nicknameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_nickname_red));
            birthdayIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_birthday_rad));

            lastNameLayout.setBackgroundResource(R.color.no_color);
            firstNameLayout.setBackgroundResource(R.color.no_color);
            nicknameLayout.setBackgroundResource(R.color.no_color);
            birthdayLayout.setBackgroundResource(R.color.no_color);
            genderLayout.setBackgroundResource(R.color.no_color);

            if (firstName.length() == 0) {

                firstNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_first_name_gray));
                firstNameLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
            }
            if (lastName.length() == 0) {

                lastNameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_last_name_gray));
                lastNameLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
            }
            if (nickName.length() == 0) {

                nicknameIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_user_nick_name_gray));
                nicknameLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
            }
            if (birthday.length() == 0) {

                birthdayIcon.setImageBitmap(AppUtils.decodeResourceBitmap(hostActivity, R.drawable.icon_birthday_gray));
                birthdayLayout.setBackgroundResource(R.drawable.background_under_gray_light_line);
            }
        }
    }

    /**
     * Looks up the views, builds the shared watcher and wires the birthday picker. It does not
     * bind data, so the string fields stay null until bindUserData runs.
     */
    protected void initViews(Bundle savedInstanceState) {
        bannerPhoto = (RatioImageView) findViewById(R.id.iv_member_edit_photo_banner);
        personPhoto = (ClickImageView) findViewById(R.id.iv_member_edit_photo_person);
        editButton = (ClickImageView) findViewById(R.id.iv_member_edit_data);
        cancelButton = (ClickImageView) findViewById(R.id.iv_member_edit_cancle);
        firstNameIcon = (ImageView) findViewById(R.id.iv_member_edit_firstname);
        lastNameIcon = (ImageView) findViewById(R.id.iv_member_edit_lastname);
        nicknameIcon = (ImageView) findViewById(R.id.iv_member_edit_nickname);
        ImageView genderIcon = (ImageView) findViewById(R.id.iv_member_edit_gender);
        birthdayIcon = (ImageView) findViewById(R.id.iv_member_edit_birthday);
        ImageView phoneIcon = (ImageView) findViewById(R.id.iv_member_edit_cellphone);
        arcIcon = (ImageView) findViewById(R.id.iv_member_edit_arc);
        firstNameEdit = (EditText) findViewById(R.id.edt_member_edit_firstname);
        lastNameEdit = (EditText) findViewById(R.id.edt_member_edit_lastname);
        nickNameEdit = (EditText) findViewById(R.id.edt_member_edit_nickname);
        genderText = (TextView) findViewById(R.id.tv_member_edit_gender);
        birthdayEdit = (EditText) findViewById(R.id.edt_member_edit_birthday);
        phoneEdit = (EditText) findViewById(R.id.edt_member_edit_cellphone);
        verificationPhoneText = (TextView) findViewById(R.id.tv_member_edit_verification_phone);
        arcText = (TextView) findViewById(R.id.tv_member_edit_arc);
        firstNameLayout = (LinearLayout) findViewById(R.id.ll_member_edit_firstname);
        lastNameLayout = (LinearLayout) findViewById(R.id.ll_member_edit_lastname);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_member_edit_nickname);
        genderLayout = (LinearLayout) findViewById(R.id.ll_member_edit_gender);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_member_edit_birthday);
        LinearLayout phoneLayout = (LinearLayout) findViewById(R.id.ll_member_edit_cellphone);
        arcLayout = (LinearLayout) findViewById(R.id.ll_member_edit_arc);
        actionBarLayout = (RelativeLayout) findViewById(R.id.rl_member_edit_actionbar);
        textWatcher = (new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only afterTextChanged acts, so styling and the field copies update once per edit
                // with the final text.
                refreshViewState();
            }
        });

        birthdayEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The birthday opens a picker, and only in edit mode, rather than taking typed
                // input.
                if (!editing) return;
                birthdayPicker = new BirthdayPickerDialog(hostActivity);
                // A non-empty birthday is expected in the year/month/day form the finish listener
                // writes; for example "1990/03/07" splits and parses to {1990, 3, 7} and presets
                // the picker.
                if (!birthdayEdit.getText().toString().equals("")) {

                    String[] dateParts = birthdayEdit.getText().toString().split("/");
                    int[] date = {Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2])};
                    birthdayPicker.setDate(date);
                }
                birthdayPicker.setTitleText(getResources().getString(R.string.date_picker_birthday))
                        .setDismissible(true)
                        .setAdultLimit(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Builds year/month/day with month and day padded to two digits:
                                // {1990, 3, 7} becomes "1990/03/07" and {1990, 12, 25} becomes
                                // "1990/12/25".
                                String birthday = "";
                                int[] date = birthdayPicker.getDate();
                                birthday += String.valueOf(date[0]) + "/";
                                birthday += (date[1] > 9) ? String.valueOf(date[1]) : "0" + String.valueOf(date[1]);
                                birthday += "/";
                                birthday += (date[2] > 9) ? String.valueOf(date[2]) : "0" + String.valueOf(date[2]);
                                // setText fires the attached watcher, which copies the new text
                                // into birthday and restyles the row.
                                birthdayEdit.setText(birthday);
                                birthdayPicker.dismiss();
                            }
                        }).show();
            }
        });

        // The banner is registered with this activity's onClick, which opens the photo dialog for
        // the banner type.
        bannerPhoto.setOnClickListener(this);
    }

    protected void applyStatusBarPadding() {
        // On API 19 and later the action bar is padded at the top by the status bar height, so its
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {

            Logger.logDebug("loadData");
            actionBarLayout.setPadding(0, AppUtils.getStatusBarHeight(hostActivity), 0, 0);
        }
    }

    /**
     * Must run first in onCreate; the other setup steps use hostActivity as their Context.
     */
    protected void resetState() {
        hostActivity = this;
    }

}
