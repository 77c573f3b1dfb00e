/*
 * Shows a sheet at the bottom of the screen with three looping wheels for year, month and day,
 * where years run from 1911 up to maxYear. The chained setters only store values. onCreate runs
 * when Dialog is first shown; it finds the views and calls populate, which pushes those values
 * into the wheels, so setters called after the first show never reach the screen. A listener on
 * the year and month wheels resizes the day wheel to the chosen month's length and keeps the
 * chosen day in range. getDate reads the three wheels back as numbers.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadanix.eui.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 生日選擇
 */
public class BirthdayPickerDialog extends Dialog implements View.OnClickListener {

    private com.quadanix.eui.widgets.WheelViewPackage.LoopListener wheelListener;
    public com.quadanix.eui.widgets.WheelViewPackage.LoopView monthView;
    public com.quadanix.eui.widgets.WheelViewPackage.LoopView dayView;
    public com.quadanix.eui.widgets.WheelViewPackage.LoopView yearView;
    public TextView finishView;
    public TextView titleView;
    public Activity activity;
    private View.OnClickListener finishListener;
    private String titleText;
    private Calendar calendar = Calendar.getInstance();
    /**
     * Last year on the year wheel. It starts as the current year, and setAdultLimit can lower it
     * by 16.
     */
    int maxYear = calendar.get(Calendar.YEAR);

    //年月日
    int yearIndex;
    /**
     * Both are zero-based: monthIndex 0 is January, as in Calendar.MONTH, and dayIndex 0 is day 1.
     * yearIndex counts years from 1911.
     */
    int monthIndex = 0;
    int dayIndex = 0;

    public BirthdayPickerDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        titleText = "";
        // Defaults to the last year on the wheel: index maxYear - 1911. This uses maxYear as it is
        // at construction; populate clamps it to the last year that setAdultLimit leaves.
        yearIndex=zeroPaddedRange(1911, maxYear - 1911 + 1).size() - 1;
    }

    /**
     * Builds count consecutive numbers from start as strings and pads values below 10 with a
     * leading zero. For example, (1, 3) gives 01, 02, 03 and (1911, 2) gives 1911, 1912. A count
     * of 0 gives an empty list, and a negative count makes the array allocation throw.
     */
    private List<String> zeroPaddedRange(int start, int count) {
        String[] values = new String[count];
        for (int i = start; i < start + count; i++) {
            values[i - start] = ((i < 10 ? "0" : "") + i);
        }
        return Arrays.asList(values);
    }

    /**
     * If a listener is set here, populate puts it on the finish view in place of the default
     * handler, so that listener must dismiss the dialog itself when it should close.
     */
    public BirthdayPickerDialog setFinishListener(View.OnClickListener listener) {
        this.finishListener = listener;
        return this;
    }

    public BirthdayPickerDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public BirthdayPickerDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    /**
     * Sets the initial selection
     * @param date : order is Year, Month, Day / 1 ~ 12, 1 ~ 31
     */
    public BirthdayPickerDialog setDate(int[] date) {
        // Converts the values to wheel indices without range checks: year 1990 becomes index 79,
        // month 5 becomes 4 and day 17 becomes 16. The array needs at least three entries.
        // populate pulls the year back if it is past maxYear, but it uses month and day as given.
        this.yearIndex = date[0] - 1911;
        this.monthIndex = date[1] - 1;
        this.dayIndex = date[2] - 1;

        return this;
    }

    /**
     * Returns the selected date as year, month, day
     */
    public int[] getDate() {
        // Works only after onCreate has found the wheels. Padded labels parse back to plain
        // numbers, so wheels showing 1990, 05 and 09 give {1990, 5, 9}.
        return new int[]{Integer.parseInt(yearView.getCurrentItemValue()), Integer.parseInt(monthView.getCurrentItemValue()), Integer.parseInt(dayView.getCurrentItemValue())};
    }

    public BirthdayPickerDialog setAdultLimit(boolean limit) {
        // With the limit on, the latest year offered is 16 years before the current year. Call
        // this before the first show, because maxYear is read only when the wheels are filled.
        this.maxYear = limit ? calendar.get(Calendar.YEAR) - 16 : calendar.get(Calendar.YEAR);
        return this;
    }

    protected void populate() {
        this.titleView.setText(this.titleText);
        // Keeps the initial year on the wheel. With the adult limit on, the constructor's default
        // index is 16 past the last entry, and this pulls it back to the last entry.
        yearIndex = Math.min(yearIndex, maxYear - 1911);

        // Starts at the initial month's length. The wheel listener resizes the list to the chosen
        // month's length.
        Calendar first = Calendar.getInstance();
        // Day 1 exists in every month, so setting it never spills into the next month before
        // getActualMaximum reads the length; February 1996 gives 29.
        first.set(1911 + yearIndex, monthIndex, 1);
        this.dayView.setArrayList(zeroPaddedRange(1, first.getActualMaximum(Calendar.DAY_OF_MONTH)));
        this.dayView.setCurrentItem(dayIndex);
        this.dayView.refresh();

        Calendar.getInstance();
        // The year list runs from 1911 to maxYear inclusive, so yearIndex is the chosen year minus
        // 1911.
        this.yearView.setArrayList(zeroPaddedRange(1911, maxYear - 1911 + 1));
        this.yearView.setCurrentItem(yearIndex);
        this.yearView.refresh();

        this.monthView.setArrayList(zeroPaddedRange(1, 12));
        this.monthView.setCurrentItem(monthIndex);
        this.monthView.refresh();

        // This replaces the listener attached in onCreate. Without a caller listener, the finish
        // view dismisses the dialog through onClick.
        if (this.finishListener != null) {
            this.finishView.setOnClickListener(this.finishListener);
        } else {
            this.finishView.setOnClickListener(this);
        }

        // Stretches the window across the full width at the bottom edge, removes the decor padding
        // and sets the window animation style.
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.Animation_Bottom_Rising);
    }

    @Override
    public void dismiss() {
        // Dismisses only while the dialog is showing, so a repeated call, or a call before show,
        // does nothing.
        if (activity != null && isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids only close the dialog; reading the chosen date is left to getDate.
        switch (v.getId()) {
            case R.id.tx_finish:
            case R.id.iv_dialog_sign_close: {
                dismiss();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window starts non-focusable and copies the activity's system UI visibility flags.
        // show clears that flag once the window is up, so the dialog can then take input focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.date_picker_birthday);
        titleView = (TextView) this.findViewById(R.id.tv_date_picker_title);
        finishView = (TextView) this.findViewById(R.id.tx_finish);
        dayView = (com.quadanix.eui.widgets.WheelViewPackage.LoopView) this.findViewById(R.id.loop_day);
        yearView = (com.quadanix.eui.widgets.WheelViewPackage.LoopView) this.findViewById(R.id.loop_year);
        monthView = (com.quadanix.eui.widgets.WheelViewPackage.LoopView) this.findViewById(R.id.loop_month);
        // The year and month wheels share this listener, and it ignores its argument.
        wheelListener = new com.quadanix.eui.widgets.WheelViewPackage.LoopListener() {
            @Override
            public void onItemSelect(int whichWheel) {
                Calendar c = Calendar.getInstance();
                c.set(Integer.parseInt(yearView.getCurrentItemValue()), Integer.parseInt(monthView.getCurrentItemValue()) - 1, 1);
                // Rolling the 1st back by one day wraps to the last day of the same month, and the
                // month does not change. The date read next is therefore the month's length:
                // February 1900 gives 28 and February 2000 gives 29.
                c.roll(Calendar.DATE, false);
                int days = c.get(Calendar.DATE);
                int daysNew = dayView.getCurrentItem();
                dayView.setArrayList(zeroPaddedRange(1, days));
                // Keeps the same day index while it still fits, otherwise moves to the last day.
                // For example, the 31st (index 30) followed by a switch to April becomes index 29,
                // the 30th.
                if (daysNew >= days) {
                    daysNew = days - 1;
                }
                dayView.setCurrentItem(daysNew);

            }
        };
        this.yearView.setListener(wheelListener);
        this.monthView.setListener(wheelListener);
        finishView.setOnClickListener(this);
        // Runs last, after every view is found and both listeners are attached, because populate
        // uses all of them.
        this.populate();
    }

    @Override
    public void show() {
        // Shows the dialog only if it is not already showing, then removes the non-focusable flag
        // that onCreate set.
        if (activity != null && !isShowing()) {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
