package com.quadanix.eui.widgets.WheelViewPackage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gender wheel picker: a bottom dialog with a LoopView of the gender labels. The values handed
 * back are the stored ones, "male" and "female".
 */
public class WheelPicker {

    /** Gets the chosen value when the user confirms. */
    public interface OnWheelSelectedListener {
        void onSelected(String value);
    }

    /** Bottom dialog holding the wheel and an OK button that reports the choice. */
    public static class PickerDialog extends Dialog {

        private static final String[] VALUES = {"male", "female"};
        private static final int[] LABELS = {R.string.regist_step3_data_gender_male, R.string.regist_step3_data_gender_female};

        private final Activity activity;
        private LoopView loopView;
        private OnWheelSelectedListener wheelListener;
        private int selectedIndex = 0;

        public PickerDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        public void setOnWheelSelectedListener(OnWheelSelectedListener listener) {
            this.wheelListener = listener;
        }

        /** Starts the wheel on value; an unknown or null value starts it on the first one. */
        public PickerDialog setSelectedValue(String value) {
            selectedIndex = 0;
            for (int i = 0; i < VALUES.length; i++) {
                if (VALUES[i].equals(value)) {
                    selectedIndex = i;
                }
            }
            if (loopView != null) {
                loopView.setCurrentItem(selectedIndex);
            }
            return this;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
            root.setPadding(padding, padding, padding, padding);

            TextView okView = new TextView(activity);
            okView.setText(android.R.string.ok);
            okView.setTextSize(16);
            okView.setGravity(Gravity.END);
            okView.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wheelListener != null) {
                        wheelListener.onSelected(VALUES[loopView.getCurrentItem()]);
                    }
                    dismiss();
                }
            });
            root.addView(okView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            loopView = new LoopView(activity);
            List<String> labels = new ArrayList<>();
            for (int label : LABELS) {
                labels.add(activity.getString(label));
            }
            loopView.setArrayList(labels);
            loopView.setCurrentItem(selectedIndex);
            root.addView(loopView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setContentView(root);

            Window window = getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
