package com.quadanix.eui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.ArcUploadAty;
import com.quadanix.eui.activity.LoginAty;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.MemberSafetyDeviceAty;
import com.quadanix.eui.activity.MemberSimDataAty;
import com.quadanix.eui.activity.NotifyTypeAty;
import com.quadanix.eui.activity.RemitPayeeInfoAty;
import com.quadanix.eui.home.NotifyFragment;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.request.AccountRequest2;
import com.quadanix.eui.request.BasicRequest;
import com.quadanix.eui.request.LoginIdRequest;
import com.quadanix.eui.request.MessageListRequest;
import com.quadanix.eui.request.MessageRequest;
import com.quadanix.eui.request.SessionRequest2;
import com.quadanix.eui.request.SimpleRequest;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfirmDialog2 extends MessageDialog implements View.OnClickListener {

    private MainAty mainAty;

    public TextView cancelView;
    private AccountRequest2 remitPayeeRequest;
    public Activity activity;
    public TextView contentView;
    public Button okButton;
    private boolean openMemberSim = false;
    private boolean remitPayeeFlag = false;
    private boolean deleteFlag = false;
    private boolean notifyFlag = false;
    private boolean alertFlag = false;
    private boolean submitFlag = false;
    private boolean removeFlag = false;
    private boolean transferFlag = false;
    private boolean loginFlag = false;
    private boolean arcUploadFlag = false;
    private boolean returnToMain = false;
    private String memberId;
    private int memberPosition;
    private String cancelText;
    private String okText;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private boolean finishOnOk = false;
    private boolean finishOnCancel = false;
    private boolean slideFromRight = true;
    private JSONArray selectedItems;
    private String sourcePage;
    private int itemIndex;
    private String content;
    public TextView titleView;
    private String title;
    private BasicRequest infoRequest;
    private CompleteDialog completeDialog;
    private SimpleRequest submitRequest;
    private LoginIdRequest removeMemberRequest;
    private String payeeInfo;
    private SessionRequest2 transferArcRequest;
    private MessageRequest deleteNotifyRequest;
    private MessageListRequest readNotifyRequest;
    private String notifyKey;
    private String notifyPageName;
    private NotifyFragment notifyListFragment;
    private NotifyTypeAty notifyTypeAty;

    public ConfirmDialog2(Activity activity) {
        super(activity, R.style.MyDialog);
        this.activity = activity;
    }

    public ConfirmDialog2 withMainAty(
            MainAty parent,
            boolean shouldReturnToMain) {
        this.mainAty = parent;
        this.arcUploadFlag = true;
        this.returnToMain = shouldReturnToMain;
        return this;
    }

    public ConfirmDialog2 setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public ConfirmDialog2 setCancelAction(
            String text,
            View.OnClickListener listener) {
        this.cancelText = text;
        this.cancelListener = listener;
        return this;
    }

    public ConfirmDialog2 setNotifyKeys(
            String key,
            String page) {
        this.notifyKey = key;
        this.notifyPageName = page;
        this.notifyFlag = true;
        return this;
    }

    public ConfirmDialog2 setNotifyKeysWithPage(
            String key,
            String page,
            NotifyTypeAty typeAty) {
        this.notifyKey = key;
        this.notifyPageName = page;
        this.notifyFlag = true;
        this.notifyTypeAty = typeAty;
        return this;
    }

    public ConfirmDialog2 setSelectedItems(JSONArray items,
            String source,
            int index,
            NotifyTypeAty typeAty) {
        this.selectedItems = items;
        this.sourcePage = source;
        this.itemIndex = index;
        this.deleteFlag = true;
        this.notifyTypeAty = typeAty;
        return this;
    }

    public ConfirmDialog2 setTransferEnabled(boolean enabled) {
        this.transferFlag = enabled;
        return this;
    }

    public ConfirmDialog2 setFinishOnOk(
            boolean shouldFinish,
            boolean shouldSlide) {
        this.finishOnOk = shouldFinish;
        this.slideFromRight = shouldSlide;
        return this;
    }

    public void removeMember(String memberId,
            int position) {
        this.showLoading(this.activity);
        this.removeMemberRequest = new LoginIdRequest(this.activity);
        this.removeMemberRequest.setLoginId(memberId);
        HttpApi.post(this.removeMemberRequest.getUrl(), this.removeMemberRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(str);
                    switch (json.getInt("status")) {
                        case 0:
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        case 1:
                            MemberSafetyDeviceAty.devices.remove(position);
                            MemberSafetyDeviceAty.adapter.notifyDataSetChanged();
                            ConfirmDialog2.this.showTitledMessageWithOptions(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showNetworkError(ConfirmDialog2.this.activity, e);
            }
        });
    }

    public ConfirmDialog2 setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public ConfirmDialog2 setOkAction(String info,
            View.OnClickListener infoListener) {
        this.okText = info;
        this.okListener = infoListener;
        return this;
    }

    public ConfirmDialog2 setMember(String mid,
            int indx) {
        this.removeFlag = true;
        this.memberId = mid;
        this.memberPosition = indx;
        return this;
    }

    public ConfirmDialog2 setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public ConfirmDialog2 setFinishOnCancel(
            boolean shouldFinish,
            boolean shouldSlide) {
        this.finishOnCancel = shouldFinish;
        this.slideFromRight = shouldSlide;
        return this;
    }

    protected void bindViews() {
        this.titleView.setText(this.title);
        this.contentView.setText(this.content);
        this.okButton.setText(this.okText);
        this.cancelView.setText(this.cancelText);
        if (this.okListener != null) {
            this.okButton.setOnClickListener(this.okListener);
        } else {
            this.okButton.setOnClickListener(this);
        }
        if (this.cancelListener != null) {
            this.cancelView.setOnClickListener(this.cancelListener);
        } else {
            this.cancelView.setOnClickListener(this);
        }
    }

    @Override
    public void show() {
        if (this.activity != null && !this.activity.isFinishing() && !isShowing()) {
            super.show();

            //恢复可获取焦点
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }


    @Override
    public void dismiss() {
        if (this.activity != null && isShowing()) {
            super.dismiss();
        }
    }

    public void confirmSubmit() {
        this.showLoading(this.activity);
        this.submitRequest = new SimpleRequest(this.activity);
        HttpApi.post(this.submitRequest.getUrl(), this.submitRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(str);
                    switch (json.getInt("status")) {
                        case 0:
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        case 1:
                            ConfirmDialog2.this.showTitledMessageWithOptions(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"), true, true);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showNetworkError(ConfirmDialog2.this.activity, e);
            }
        });
    }

    private void submitRemitPayee() {
        this.showLoading(this.activity);
        this.remitPayeeRequest = new AccountRequest2(this.activity);
        this.remitPayeeRequest.setAccountID(this.payeeInfo);
        HttpApi.post(this.remitPayeeRequest.getPath(), this.remitPayeeRequest.toBody(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(str);
                    switch (json.getInt("status")) {
                        case 0:
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            return;
                        case 1:
                            RemitPayeeInfoAty.setPendingPayeeIndex(0);
                            RemitPayeeInfoAty.finishCurrentActivity();
                            ConfirmDialog2.this.dismiss();
                            ConfirmDialog2.this.activity.finish();
                            ConfirmDialog2.this.activity.overridePendingTransition(0, R.anim.slide_out_right);
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showInternetErrorWithCause(ConfirmDialog2.this.activity, true, e);
            }
        });
    }

    private void deleteNotify() {
        this.showLoading(this.activity);
        this.deleteNotifyRequest = new MessageRequest(this.activity);
        this.deleteNotifyRequest.setMsgId(this.selectedItems);
        HttpApi.post(this.deleteNotifyRequest.getUrl(), this.deleteNotifyRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    String adapterBoolean;
                    JSONObject json = new JSONObject(str);
                    switch (json.getInt("status")) {
                        case 0:
                            adapterBoolean = ConfirmDialog2.this.sourcePage;
                            char c = '\uffff';
                            switch (adapterBoolean.hashCode()) {
                                case -708292391:
                                    if (adapterBoolean.equals("NotifyFragment")) {
                                        c = '\u0001';
                                        break;
                                    }
                                    break;
                                case 147098979:
                                    if (adapterBoolean.equals("NotifyTypeAty")) {
                                        c = '\u0000';
                                        break;
                                    }
                                    break;
                            }
                            switch (c) {
                                case 0:
                                    ConfirmDialog2.this.notifyTypeAty.editButton.callOnClick();
                                    break;
                            }
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        case 1:
                            AppUtils.showLongToast(ConfirmDialog2.this.activity, json.getString("alertMsg"));
                            adapterBoolean = ConfirmDialog2.this.sourcePage;
                            c = '\uffff';
                            switch (adapterBoolean.hashCode()) {
                                case -708292391:
                                    if (adapterBoolean.equals("NotifyFragment")) {
                                        c = '\u0001';
                                        break;
                                    }
                                    break;
                                case 147098979:
                                    if (adapterBoolean.equals("NotifyTypeAty")) {
                                        c = '\u0000';
                                        break;
                                    }
                                    break;
                            }
                            switch (c) {
                                case 0:
                                    NotifyFragment.needRefresh = true;
                                    ArrayList<Integer> items = ConfirmDialog2.this.notifyTypeAty.adapter.getSelectedPositions();
                                    if (items.size() != ConfirmDialog2.this.notifyTypeAty.messages.size()) {
                                        for (int j = items.size(); j > 0; j--) {
                                            ConfirmDialog2.this.notifyTypeAty.messages.remove((int) items.get(j - 1));
                                        }
                                        ConfirmDialog2.this.notifyTypeAty.adapter.notifyDataSetChanged();
                                    } else {
                                        ConfirmDialog2.this.notifyTypeAty.messages.clear();
                                        ConfirmDialog2.this.notifyTypeAty.offset = 0;
                                        ConfirmDialog2.this.notifyTypeAty.resetState();
                                    }
                                    ConfirmDialog2.this.notifyTypeAty.editButton.callOnClick();
                                    return;
                                case 1:
                                    NotifyFragment.messages.remove(ConfirmDialog2.this.itemIndex);
                                    NotifyFragment.messageAdapter.notifyDataSetChanged();
                                    if (NotifyFragment.messages.size() == 0) {
                                        NotifyFragment.needRefresh = true;
                                        if (ConfirmDialog2.this.notifyListFragment != null) {
                                            ConfirmDialog2.this.notifyListFragment.onResume();
                                        }
                                        return;
                                    }
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    boolean notifyAty;
                    String adapterBoolean = ConfirmDialog2.this.sourcePage;
                    char c2 = '\uffff';
                    switch (adapterBoolean.hashCode()) {
                        case 147098979:
                            if (adapterBoolean.equals("NotifyTypeAty")) {
                                c2 = '\u0000';
                                break;
                            }
                            break;
                    }
                    switch (c2) {
                        case 0:
                            notifyAty = true;
                            break;
                        default:
                            notifyAty = false;
                            break;
                    }
                    if (notifyAty) {
                        ConfirmDialog2.this.notifyTypeAty.editButton.callOnClick();
                    }
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showNetworkError(ConfirmDialog2.this.activity, e);
            }
        });
    }

    private void markNotifyRead() {
        this.showLoading(this.activity);
        this.readNotifyRequest = new MessageListRequest(this.activity);
        this.readNotifyRequest.setMsgType(this.notifyKey);
        HttpApi.post(this.readNotifyRequest.getApiPath(), this.readNotifyRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(str);
                    switch (json.getInt("status")) {
                        case 0:
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            break;
                        case 1:
                            String adapterBoolean = ConfirmDialog2.this.notifyPageName;
                            char c = '\uffff';
                            switch (adapterBoolean.hashCode()) {
                                case -708292391:
                                    if (adapterBoolean.equals("NotifyFragment")) {
                                        c = '\u0000';
                                        break;
                                    }
                                    break;
                                case 147098979:
                                    if (adapterBoolean.equals("NotifyTypeAty")) {
                                        c = '\u0001';
                                        break;
                                    }
                                    break;
                            }
                            switch (c) {
                                case 0:
                                    NotifyFragment.messageAdapter.setHideReadMark(true);
                                    NotifyFragment.messageAdapter.notifyDataSetChanged();
                                    NotifyFragment.readAllText.setClickable(false);
                                    NotifyFragment.readAllText.setTextColor(ConfirmDialog2.this.activity.getResources().getColor(R.color.text_regist_hint));
                                    NotifyFragment.resetUnreadCounts();
                                    return;
                                case 1:
                                    ConfirmDialog2.this.notifyTypeAty.adapter.setHideReadMark(true);
                                    ConfirmDialog2.this.notifyTypeAty.adapter.notifyDataSetChanged();
                                    ConfirmDialog2.this.notifyTypeAty.readAllButton.setClickable(false);
                                    ConfirmDialog2.this.notifyTypeAty.readAllButton.setTextColor(ConfirmDialog2.this.activity.getResources().getColor(R.color.text_regist_hint));
                                    NotifyFragment.needRefresh = true;
                                    return;
                                default:
                                    return;
                            }
                        default:
                            return;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showNetworkError(ConfirmDialog2.this.activity, e);
            }
        });
    }

    private void transferArc() {
        this.showLoading(this.activity);
        this.transferArcRequest = new SessionRequest2(this.activity);
        HttpApi.post(this.transferArcRequest.getEndpoint(), this.transferArcRequest.toPayload(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(str);
                    switch (json.getInt("status")) {
                        case 0:
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            return;
                        case 1:
                            if (AppUtils.getDecryptedPreference(ConfirmDialog2.this.activity, "ARC").equals(AppUtils.getDecryptedPreference(ConfirmDialog2.this.activity, "transferARC"))) {
                                AppUtils.savePreference(ConfirmDialog2.this.activity, "isTransferApply", "0");
                                AppUtils.savePreference(ConfirmDialog2.this.activity, "isTransferCompleted", "0");
                                AppUtils.savePreference(ConfirmDialog2.this.activity, "isTransferCompletedStatus", "");
                                AppUtils.savePreference(ConfirmDialog2.this.activity, "transferARC", "");
                            }
                            ConfirmDialog2.this.showTitledMessage(ConfirmDialog2.this.activity, json.getString("alertTitle"), json.getString("alertMsg"));
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showNetworkError(ConfirmDialog2.this.activity, e);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_ok:
                if (this.remitPayeeFlag) {
                    dismiss();
                    submitRemitPayee();
                    return;
                } else if (this.deleteFlag) {
                    dismiss();
                    deleteNotify();
                    return;
                } else if (this.notifyFlag) {
                    dismiss();
                    markNotifyRead();
                    return;
                } else if (this.alertFlag) {
                    dismiss();
                    showInfoAlert();
                    return;
                } else if (this.submitFlag) {
                    dismiss();
                    confirmSubmit();
                    return;
                } else if (this.removeFlag) {
                    dismiss();
                    removeMember(this.memberId, this.memberPosition);
                    return;
                } else if (this.transferFlag) {
                    dismiss();
                    transferArc();
                    return;
                } else if (this.loginFlag) {
                    dismiss();
                    Intent login = new Intent();
                    login.setClass(this.activity, LoginAty.class);
                    this.activity.startActivity(login);
                    this.activity.overridePendingTransition(android.R.anim.fade_in, R.anim.no_amin);
                    this.activity.finish();
                    return;
                } else if (this.arcUploadFlag) {
                    dismiss();
                    Intent upload = new Intent();
                    upload.setClass(this.activity, ArcUploadAty.class);
                    upload.putExtra("ARC_UPLOAD_TYPE", "UPLOAD_TYPE_RESEND");
                    this.activity.startActivity(upload);
                    this.activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                    return;
                } else if (this.finishOnOk) {
                    dismiss();
                    this.activity.finish();
                    if (this.slideFromRight) {
                        this.activity.overridePendingTransition(0, R.anim.slide_out_right);
                        return;
                    } else {
                        this.activity.overridePendingTransition(0, R.anim.slide_out_bottom);
                        return;
                    }
                } else {
                    dismiss();
                    return;
                }
            case R.id.tv_dialog_cancle:
                Bundle bundle;
                if (this.openMemberSim) {
                    Intent simIntent = new Intent();
                    bundle = new Bundle();
                    bundle.putBoolean("OPEN_FROM_DIALOG", true);
                    simIntent.setClass(this.activity, MemberSimDataAty.class);
                    simIntent.putExtras(bundle);
                    this.activity.startActivity(simIntent);
                    this.activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_amin);
                    dismiss();
                    this.activity.finish();
                    return;
                } else if (this.returnToMain) {
                    dismiss();
                    this.mainAty.isRemitable = true;
                    this.mainAty.selectTab(1);
                    return;
                } else if (this.finishOnCancel) {
                    this.activity.finish();
                    if (this.slideFromRight) {
                        this.activity.overridePendingTransition(0, R.anim.slide_out_right);
                        return;
                    } else {
                        this.activity.overridePendingTransition(0, R.anim.slide_out_bottom);
                        return;
                    }
                } else {
                    dismiss();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setFlags(8, 8);
        getWindow().getDecorView().setSystemUiVisibility(this.activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.dialog_confirm);
        this.okButton = (Button) findViewById(R.id.btn_dialog_ok);
        this.cancelView = (TextView) findViewById(R.id.tv_dialog_cancle);
        this.titleView = (TextView) findViewById(R.id.tv_dialog_title);
        this.contentView = (TextView) findViewById(R.id.tv_dialog_content);
        bindViews();
    }

    public void showInfoAlert() {
        this.showLoading(this.activity);
        this.infoRequest = new BasicRequest(this.activity);
        HttpApi.post(this.infoRequest.getUrl(), this.infoRequest.toJsonString(), new ApiCallback.StringCallback() {
            @Override
            public void onSuccess(String str) {
                ConfirmDialog2.this.dismissLoading();
                try {
                    JSONObject json = new JSONObject(str);
                    AppConstants.clearUserData(ConfirmDialog2.this.activity);
                    ConfirmDialog2.this.completeDialog = new CompleteDialog(ConfirmDialog2.this.activity);
                    ConfirmDialog2.this.completeDialog.setTitleText(json.getString("alertTitle")).setContent(json.getString("alertMsg")).setButtonText(ConfirmDialog2.this.activity.getResources().getString(R.string.tools_ok)).setDismissable(false).setGoLogin(true).show();
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    ConfirmDialog2.this.showDataError(ConfirmDialog2.this.activity, "002");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                ConfirmDialog2.this.dismissLoading();
                ConfirmDialog2.this.showNetworkError(ConfirmDialog2.this.activity, e);
            }
        });
    }

    public ConfirmDialog2 setContent(String content) {
        this.content = content;
        return this;
    }

    public ConfirmDialog2 setSubmitFlag(boolean flag) {
        this.submitFlag = flag;
        return this;
    }

    public ConfirmDialog2 setPayeeInfo(String payeeInfo) {
        this.payeeInfo = payeeInfo;
        this.remitPayeeFlag = true;
        return this;
    }

    public ConfirmDialog2 setAlertFlag(boolean flag) {
        this.alertFlag = flag;
        return this;
    }

    public ConfirmDialog2 setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog2 setLoginFlag(boolean flag) {
        this.loginFlag = flag;
        return this;
    }

    public ConfirmDialog2 setOpenMemberSim(boolean flag) {
        this.openMemberSim = flag;
        return this;
    }
}
