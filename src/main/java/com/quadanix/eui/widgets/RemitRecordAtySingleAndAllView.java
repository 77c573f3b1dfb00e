package com.quadanix.eui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;

/**
 * Two-way switch on the remittance record screen: one payee ("single") or all payees. The
 * single side starts selected; each tap on a side selects it and tells the listener.
 */
public class RemitRecordAtySingleAndAllView extends LinearLayout {

    /** isSingle is true for the one-payee side, false for all payees. */
    public interface OnChooseListener {
        void onSelected(boolean isSingle);
    }

    private final TextView singleView;
    private final TextView allView;
    private OnChooseListener listener;

    public RemitRecordAtySingleAndAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        singleView = addOption(context, R.string.remit_record_payee_select, true);
        allView = addOption(context, R.string.remit_record_payee_select_all, false);
        showSelected(true);
    }

    public void setOnItemClickListener(OnChooseListener listener) {
        this.listener = listener;
    }

    private TextView addOption(Context context, int textRes, final boolean isSingle) {
        TextView option = new TextView(context);
        option.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        option.setGravity(Gravity.CENTER);
        option.setText(textRes);
        option.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelected(isSingle);
                if (listener != null) {
                    listener.onSelected(isSingle);
                }
            }
        });
        addView(option);
        return option;
    }

    private void showSelected(boolean isSingle) {
        singleView.setSelected(isSingle);
        allView.setSelected(!isSingle);
        singleView.setTextColor(isSingle ? Color.BLACK : Color.GRAY);
        allView.setTextColor(isSingle ? Color.GRAY : Color.BLACK);
    }
}
