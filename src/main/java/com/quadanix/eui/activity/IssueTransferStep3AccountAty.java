/*
 * Offers two ways to continue, a normal account screen or Facebook login, and both carry the
 * tempID and ARC extras from the launching intent. onCreate must run resetState, which initializes
 * the Facebook SDK and reads the extras, then create the CallbackManager, then register the login
 * callback on it. The Facebook path logs out, starts a read-permission login, and the login result
 * returns through onActivityResult to the CallbackManager. On success, a Graph "me" request
 * fetches profile fields, and its callback starts IssueTransferStep3FacebookAty with them.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 转证选择登陆方式
 */
public class IssueTransferStep3AccountAty extends BaseScreenActivity {

    /**
     * Static so closeActivity can finish the screen from elsewhere; set in resetState.
     */
    public static Activity activity;
    private CallbackManager callbackManager;
    private String tempId;
    private String arcId;

    //用户头像链接
    private String facebookPhotoUrl;
    /** * Facebook数据*/
    private AccessToken accessToken;
    //用户token
    private String facebookToken;
    //用户APPID
    private String facebookId;
    //用户名字
    private String userName;
    //用户first name
    private String firstName;
    //用户last name
    private String lastName;
    //用户性别
    private String gender;
    //用户邮箱
    private String email;

    /**
     * Must run before registerFacebookCallback, which registers on this manager.
     */
    protected void initCallbackManager(Bundle savedInstanceState) {
        callbackManager = CallbackManager.Factory.create();
    }

    protected void resetState() {
        activity = this;
        tempId = getIntent().getStringExtra("tempID");
        arcId = getIntent().getStringExtra("ARC");

        // The SDK is initialized here, before any LoginManager use in registerFacebookCallback or
        // onClick.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * 注册facebook登陆回调
     */
    protected void registerFacebookCallback() {
        // 回调注册
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onError(FacebookException error) {
                // Errors and cancels are only logged, and the user stays on this screen.
                Logger.logInfo("Facebook login Error");
            }

            @Override
            public void onCancel() {
                Logger.logInfo("Facebook login Cancle");
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                // The token string is kept to pass to the next screen, while the AccessToken
                // itself authorizes the Graph request below.
                facebookToken = accessToken.getToken();
                GraphRequest request = GraphRequest.newMeRequest(accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object,
                                                    GraphResponse response) {
                                // With no object, the callback returns without starting the next
                                // screen.
                                if (object == null) {
                                    return;
                                }
                                // optString returns an empty string for a missing field, so an
                                // absent email or gender reaches the next screen as an empty
                                // string.
                                email = object.optString("email");
                                gender = object.optString("gender");
                                facebookId = object.optString("id");
                                userName = object.optString("name");
                                firstName = object.optString("first_name");
                                lastName = object.optString("last_name");
                                // The photo URL is set only when a current Profile exists;
                                // otherwise it keeps its earlier value, which is null until it is
                                // first set.
                                if(Profile.getCurrentProfile()!=null) {
                                    Logger.logDebug("ProfilePic" + Profile.getCurrentProfile().getProfilePictureUri(200, 200));
                                    facebookPhotoUrl = Profile.getCurrentProfile().getProfilePictureUri(400, 400).toString();
                                }

                                Intent intent = new Intent();
                                intent.putExtra("tempID", tempId);
                                intent.putExtra("ARC", arcId);
                                intent.putExtra("facebookPhotoUrl", facebookPhotoUrl);
                                intent.putExtra("facebookID", facebookId);
                                intent.putExtra("facebookToken", facebookToken);
                                intent.putExtra("name", userName);
                                intent.putExtra("lastName", lastName);
                                intent.putExtra("firstName", firstName);
                                intent.putExtra("gender", gender);
                                intent.putExtra("email", email);

                                intent.setClass(activity, IssueTransferStep3FacebookAty.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                            }

                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "gender,first_name,last_name,birthday,email,id,name,link");
                request.setParameters(parameters);
                request.executeAsync();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook登陆请求码
        if (requestCode == 64206) {
            if (resultCode != RESULT_OK) {
                String errorMsg = String.format(getResources().getString(R.string.tools_data_error), ":004");
                AppUtils.showLongToast(activity, errorMsg);
            }else {
                // 回调执行
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * 默认onClick属性处理
     *
     * @param v
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The normal path forwards the same tempID and ARC extras to
            // IssueTransferStep3NormalAty.
            case R.id.btn_transfer_Step3_normal:
                intent.putExtra("tempID", tempId);
                intent.putExtra("ARC", arcId);

                intent.setClass(activity, IssueTransferStep3NormalAty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                break;
            case R.id.iv_transfer_step3_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.ll_transfer_Step3_facebook:
                // Logging out first drops any earlier Facebook session before a new login starts,
                // and the login result comes back through onActivityResult.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_birthday"));//这里传入的是你想要得到的信息
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step3_account);
        resetState();
        initCallbackManager(savedInstanceState);
        registerFacebookCallback();
    }

    /**
     * Does nothing when no instance has run resetState.
     */
    public static void closeActivity() {
        if (activity != null) {
            activity.finish();
        }
    }
}
