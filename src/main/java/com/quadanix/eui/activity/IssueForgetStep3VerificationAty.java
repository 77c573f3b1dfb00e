/*
 * Runs the third step of the password reset: it shows a grid of photos built from the photoList
 * JSON passed by step 2, lets the user pick some, and posts the chosen IDs with the photo group
 * ID. Status 1 goes on to step 4 and closes step 1. Status 0 shows an alert whose OK button loads
 * the new photo list and group ID from the response and rebuilds the grid through initData. Both
 * back and the cancel button open the same leave-confirmation dialog.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.VerificationImageAdapter;
import com.quadanix.eui.dialog.CompleteDialog;
import com.quadanix.eui.dialog.ConfirmDialog2;
import com.quadanix.eui.request.PhotoChooseRequest;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback.StringCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 描述：忘记密码，第三步：比照片。
 * 提交选择的照片，返回码为1进入第四步；为0则提示后重新加载照片列表。
 */
public class IssueForgetStep3VerificationAty extends BaseScreenActivity {
    private Activity activity;
    private GridView photoGrid;
    private VerificationImageAdapter photoAdapter;
    private PhotoChooseRequest photoParams;
    /**
     * Filled together with photoIds, so the URL at index i belongs to the ID at index i.
     */
    private ArrayList<String> photoUrls; //照片链接地址。
    private ArrayList<String> photoIds; //照片ID。
    private ConfirmDialog2 leaveDialog;
    private CompleteDialog alertDialog2;

    /**
     * Read from the intent at first and replaced by the server's values after a rejected attempt.
     */
    private String photoArray, photoGroupId; //照片数组和照片组ID。

    /**
     * function 功能 提交选择的照片。
     */
    private void submitPhotos() {
        // An empty selection from the adapter shows a notice and sends nothing.
        if (photoAdapter.getSelectedItems().length() == 0) {
            //不能无任何选择。
            showNotice(activity, getString(R.string.issue_forget_step3_selectphoto));
        } else {
            showProgress(activity);
            photoParams = new PhotoChooseRequest(activity);
            photoParams.setPhotoGroupID(photoGroupId);
            // The selection object's string form is sent as the chosen photo IDs.
            photoParams.setChoosePhotoID(photoAdapter.getSelectedItems().toString());
            HttpApi.post(photoParams.getPath(), photoParams.toBody(), new StringCallback() {
                @Override
                public void onFailure(Call call, Exception e) {
                    dismissProgress();
                    showNetworkError(activity, e);
                }

                @Override
                public void onSuccess(String response) {
                    dismissProgress();
                    try {
                        JSONObject allObject = new JSONObject(response);
                        int status = allObject.getInt("status");
                        switch (status) {
                            case 0:
                                // The dialog cannot be dismissed by tapping outside, so the user
                                // has to press OK, which loads the new photo set.
                                alertDialog2 = new CompleteDialog(activity);
                                alertDialog2.setTitleText(allObject.getString("alertTitle"))
                                        .setContent(allObject.getString("alertMsg"))
                                        .setButtonText(getResources().getString(R.string.tools_ok))
                                        .setDismissable(false)
                                        .setOkListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    // The response object captured when the alert was
                                                    // built is parsed again when OK is pressed.
                                                    JSONObject dataObject = new JSONObject(allObject.getString("data"));
                                                    photoArray = dataObject.getString("photoList");
                                                    photoGroupId = dataObject.getString("photoGroupID");
                                                    // initData rebuilds both lists and sets a fresh
                                                    // adapter, which drops the previous selection.
                                                    initData();
                                                    alertDialog2.dismiss();
                                                } catch (Exception e) {
                                                    // If parsing fails here the error is only logged and
                                                    // the dialog stays open with the old photos.
                                                    Logger.logError(e.toString());
                                                }

                                            }
                                        })
                                        .show();
                                break;
                            case 1:
                                JSONObject dataObject = new JSONObject(allObject.getString("data"));
                                final Intent intent = new Intent();
                                // The group ID passed to step 4 comes from this response, not from
                                // the value sent.
                                intent.putExtra("photoGroupID", dataObject.getString("photoGroupID"));
                                intent.setClass(activity, IssueForgetStep4PwdAty.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                                finish();
                                //请求验证码前的页面退出。
                                IssueForgetStep1PhoneAty.closeActivity();
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.logError(e.toString());
                        showDataError(activity, "002");
                    }
                }
            });
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        //控件的绑定。
        photoGrid = findViewById(R.id.gv_forget_step3_verification);
    }

    protected void resetState() {
        //成员变量重置，属性读取等
        activity = this;

        //上一页面传入的参数获取。
        photoArray = getIntent().getStringExtra("photoArray");
        photoGroupId = getIntent().getStringExtra("photoGroupID");
    }

    protected void initData() {
        // Each element of photoArray becomes a string, and each string is then parsed as an object
        // holding photoUrl and photoID.
        ArrayList<String> list = AppUtils.jsonToStringList(photoArray);

        photoUrls = new ArrayList<>();
        photoIds = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            try {
                JSONObject photoObject = new JSONObject(list.get(i));
                photoUrls.add(photoObject.getString("photoUrl"));
                photoIds.add(photoObject.getString("photoID"));
            } catch (Exception e) {
                Logger.logError(e.toString());
                // On the first bad element the method returns before the adapter is set, so the
                // grid keeps its previous adapter, or has none on first load.
                showDataErrorDialog(activity, "001", false);
                return;
            }
        }
        // The adapter receives the two lists in parallel order.
        photoAdapter = new VerificationImageAdapter(activity, R.layout.item_verification_photo, photoUrls, photoIds);
        photoGrid.setAdapter(photoAdapter);
    }

    public void showLeaveDialog() {
        leaveDialog = new ConfirmDialog2(activity);
        leaveDialog.setDialogTitle(getResources().getString(R.string.alert_confirm_leave))
                .setContent(getResources().getString(R.string.alert_comfirm_verification_lost))
                .setOkText(getResources().getString(R.string.alert_confirm_ok))
                .setCancelText(getResources().getString(R.string.alert_confirm_cancel))
                .setFinishOnOk(true, false)
                .setDismissible(true)
                .show();
    }

    @Override
    public void onBackPressed() {
        // super is not called; leaving is left to the confirmation dialog.
        showLeaveDialog();
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.btn_forget_step3_cancle: //确认是否离开。
                showLeaveDialog();
                break;
            case R.id.btn_forget_step3_ok: //提交选择的照片。
                submitPhotos();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ui
        setContentView(R.layout.activity_login_issue_forget_step3_verification);

        // initViews must run before initData because initData sets the adapter on photoGrid.
        resetState();
        //controlbinding,controlsetting
        initViews(savedInstanceState);
        //load data
        initData();
    }

}
