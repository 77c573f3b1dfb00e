/*
 * Shows the last screen of the transfer flow; back presses are swallowed, so the screen can only
 * be left through its index button or its close icon.
 */
package com.quadanix.eui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class IssueTransferStep5CompleteAty extends BaseScreenActivity {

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

    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            // Both ids take the same path: this screen slides out to the bottom and
            // IssueAty.finishIssue() is called to close the issue screen.
            case R.id.btn_transfer_step5_index:
            case R.id.iv_transfer_step5_close:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                IssueAty.finishIssue();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_issue_transfer_step5_complete);
        resetState();
        initViews(savedInstanceState);
        loadData();
    }
}
