/*
 * Confirmation screen shown after feedback is sent; it displays the title passed in the
 * reportTitle extra and closes with a downward slide on OK or back.
 */
package com.quadanix.eui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class MemberFeedbackCompleteAty extends BaseScreenActivity {

    /**
     * Taken from the reportTitle extra; if the extra is absent it stays null and the TextView
     * shows no text.
     */
    private String reportTitle;

    // 文本
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_feedback_complete);
        resetState();
        initViews(savedInstanceState);
        showTitle();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides out to the bottom, reversing the slide-in-from-bottom that
        // MemberFeedbackContactAty uses to open this screen.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_feedback_complete_ok:
                // OK closes the screen with the same downward exit as back.
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                break;
            default:
                break;
        }
    }

    protected void resetState() {
        reportTitle = getIntent().getStringExtra("reportTitle");
    }

    protected void initViews(Bundle savedInstanceState) {
        tvTitle = (TextView) findViewById(R.id.tv_feedback_complete_title);
    }

    // 显示标题
    protected void showTitle() {
        tvTitle.setText(reportTitle);
    }

}
