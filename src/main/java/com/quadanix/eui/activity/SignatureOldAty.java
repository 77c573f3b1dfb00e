/*
 * Captures a signature drawn on a SignatureNewView and saves it as an image file for the caller.
 * onCreate runs resetState, bindViews and loadData, which sets the title from the tvTitle extra
 * and loads a centre-cropped background. On OK the drawing is checked, written to the
 * PHOTO_TYPE_SIGN file and reported with a DATA_SIGNATURE_REUTNR flag and RESULT_OK. Clear wipes
 * the view, and leave or back close the screen.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.util.ImageFileUtil;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.widgets.BaseScreenActivity;
import com.quadanix.eui.widgets.SignatureNewView;

import java.io.File;

/**
 * 提交签名
 */
public class SignatureOldAty extends BaseScreenActivity {

    private SignatureNewView signView;

    //标题容器
    private TextView titleView;//标题

    private ImageView signBg;

    //更新标题
    private String title;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_signature_old);
        resetState();
        bindViews(savedInstanceState);
        loadData();
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        signBg = (ImageView) findViewById(R.id.iv_sign_bg);
        titleView = (TextView) findViewById(R.id.tv_sign_title);
        signView = (SignatureNewView) findViewById(R.id.sign_view);
    }

    @Override
    protected void resetState() {
        activity = this;
        // The launching intent must carry extras; a missing tvTitle gives an empty title.
        title = getIntent().getExtras().getString("tvTitle", "");
    }

    @Override
    protected void loadData() {
        //标题
        titleView.setText(title);

        //背景
        Glide.with(activity).load(R.drawable.background_signature).apply(new RequestOptions().centerCrop()).into(signBg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also restores portrait before the slide-out exit.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btn_sign_clean:
                //清楚重置
                signView.clear();
                break;
            //点击确定的话,会将输入的文字返回上个页面
            case R.id.btn_sign_ok:
                //签名为空或未完成时提示
                if (signView.isEmpty()) {
                    showNotice(activity, getResources().getString(R.string.policy_signature_null));
                    return;
                } else if (signView.isBelowLimit()) {
                    showNotice(activity, getResources().getString(R.string.policy_signature_unfinish));
                    return;
                }
                File signFile = ImageFileUtil.getPhotoFileByType(activity, "PHOTO_TYPE_SIGN");
                // Removes any earlier signature at that path before the new drawing is saved
                // there.
                if (signFile.exists()) signFile.delete();
                ImageFileUtil.saveBitmap(signView.getCachebBitmap(), Uri.fromFile(signFile));
                // The result carries only a boolean; the image itself is in the PHOTO_TYPE_SIGN
                // file.
                bundle.putBoolean("DATA_SIGNATURE_REUTNR", true);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                // fall through
            case R.id.tv_sign_leave:
                //点击离开的话,只是关闭该页面
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // Reached by leave directly or by OK through fall-through; leave alone sets no
                // result, so the caller then gets RESULT_CANCELED.
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            default:
                break;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);//只写这一句就可以啦,不要去修改什么屏幕横竖屏的;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved app language each time the page resumes.
        LanguageUtil.applyLocale(getApplicationContext(), LanguageUtil.getCurrentLanguage(getApplicationContext()));
    }
}
