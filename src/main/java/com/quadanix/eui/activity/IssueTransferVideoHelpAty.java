/*
 * Displays a help page for the transfer flow; leaving through the close icon or the back key plays
 * the same slide-out-to-bottom animation.
 */
package com.quadanix.eui.activity;

import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class IssueTransferVideoHelpAty extends BaseScreenActivity {

    @Override
    protected void initViews(Bundle savedInstanceState) {

    }

    @Override
    protected void resetState() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed() has finished the activity, so the exit uses the
        // slide-out instead of the default transition.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_issue_video_help_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_video_help);
        resetState();
        initViews(savedInstanceState);
        loadData();
    }
}
