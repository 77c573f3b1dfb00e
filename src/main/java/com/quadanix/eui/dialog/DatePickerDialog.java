/*
 * Uses the birthday picker's wheel layout at the bottom of the screen, but for dates from the
 * current year to 20 years ahead. The chained setters store the initial selection, title and
 * finish listener. onCreate, which Dialog runs on the first show, finds the wheels, attaches a
 * listener to the year and month wheels and calls populate to fill them, so the setters must come
 * before the first show. The listener resizes the day wheel to the chosen month's length, and
 * getDate reads the three wheels back as numbers.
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
 * 日期選擇
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener {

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
     * First year on the wheel, fixed when the dialog is constructed.
     */
    private final int currentYear = calendar.get(Calendar.YEAR);
    /**
     * Last year on the wheel. The year list holds maxYear - currentYear + 1 entries, which is 21
     * by default.
     */
    int maxYear = calendar.get(Calendar.YEAR) + 20;
    private com.quadanix.eui.widgets.WheelViewPackage.LoopListener wheelListener;

    //年月日
    int yearOffset = 0;
    /**
     * Zero-based: monthIndex 0 is January, as in Calendar.MONTH, and dayIndex 0 is day 1.
     * yearOffset counts years from currentYear and also serves as the year wheel's index.
     */
    int monthIndex = 0;
    int dayIndex = 0;

    public DatePickerDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        titleText = "";
    }

    /**
     * Builds count consecutive numbers from start as strings and pads values below 10 with a
     * leading zero. For example, (1, 3) gives 01, 02, 03, and (currentYear, 21) gives every year
     * on the wheel. A count of 0 gives an empty list.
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
     * handler, so that listener must close the dialog itself.
     */
    public DatePickerDialog setFinishListener(View.OnClickListener listener) {
        this.finishListener = listener;
        return this;
    }

    public DatePickerDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public DatePickerDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }

    public DatePickerDialog setDate(int[] date) {
        // Stores the year as an offset from the current year, which is also its wheel index: two
        // years ahead becomes 2. Month and day become zero-based, so 12 and 31 give 11 and 30.
        // There are no range checks, and the array needs at least three entries.
        this.yearOffset = date[0] - calendar.get(Calendar.YEAR);
        this.monthIndex = date[1] - 1;
        this.dayIndex = date[2] - 1;
        return this;
    }

    /**
     * Returns the selected date as year, month, day
     */
    public int[] getDate() {
        // Works only after onCreate has found the wheels. Padded labels parse back to plain
        // numbers, so wheels showing 05 and 09 give 5 and 9.
        return new int[]{Integer.parseInt(yearView.getCurrentItemValue()), Integer.parseInt(monthView.getCurrentItemValue()), Integer.parseInt(dayView.getCurrentItemValue())};
    }

    protected void populate() {
        this.titleView.setText(this.titleText);

        // The day wheel starts at the initial month's length. The listener set in onCreate resizes
        // it when the year or month wheel reports a selection.
        Calendar first = Calendar.getInstance();
        // Uses the same year the year wheel will select, so the first day list matches the initial
        // year and month; February of a leap year gives 29 entries. Day 1 exists in every month,
        // so the date never spills into the next month.
        first.set(currentYear + yearOffset, monthIndex, 1);
        this.dayView.setArrayList(zeroPaddedRange(1, first.getActualMaximum(Calendar.DAY_OF_MONTH)));
        this.dayView.setCurrentItem(dayIndex);
        this.dayView.refresh();

        // Wheel index 0 is currentYear, so yearOffset can be used directly as the selected index.
        this.yearView.setArrayList(zeroPaddedRange(currentYear, maxYear - currentYear + 1));
        this.yearView.setCurrentItem(yearOffset);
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
        // Both ids only close the dialog; the chosen date is read through getDate.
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
        // show clears the flag once the window is up.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        setContentView(R.layout.date_picker_birthday);
        titleView = (TextView) this.findViewById(R.id.tv_date_picker_title);
        finishView = (TextView) this.findViewById(R.id.tx_finish);
        dayView = (com.quadanix.eui.widgets.WheelViewPackage.LoopView) this.findViewById(R.id.loop_day);
        yearView = (com.quadanix.eui.widgets.WheelViewPackage.LoopView) this.findViewById(R.id.loop_year);
        monthView = (com.quadanix.eui.widgets.WheelViewPackage.LoopView) this.findViewById(R.id.loop_month);
        // The year and month wheels share this listener, and it ignores the index it receives.
        wheelListener = new com.quadanix.eui.widgets.WheelViewPackage.LoopListener() {
            @Override
            public void onItemSelect(int index) {
                Calendar c = Calendar.getInstance();
                c.set(Integer.parseInt(yearView.getCurrentItemValue()), Integer.parseInt(monthView.getCurrentItemValue()) - 1, 1);
                // Rolling the 1st back by one day wraps to the last day of the same month, and the
                // month does not change. The date read next is therefore the month's length: 30
                // for April and 28 for February in a common year.
                c.roll(Calendar.DATE, false);
                int days = c.get(Calendar.DATE);
                int daysNew = dayView.getCurrentItem();
                dayView.setArrayList(zeroPaddedRange(1, days));
                // Keeps the same day index while it still fits, otherwise moves to the last day.
                // For example, the 31st (index 30) followed by a switch to February in a common
                // year becomes index 27, the 28th.
                if (daysNew >= days) {
                    daysNew = days - 1;
                }
                dayView.setCurrentItem(daysNew);
            }
        };
        this.yearView.setListener(wheelListener);
        this.monthView.setListener(wheelListener);
        finishView.setOnClickListener(this);
        // Runs last, after every view is found and the listeners are attached, because populate
        // uses all of them.
        this.populate();
    }

    @Override
    public void show() {
        // Shows the dialog only if it is not already showing, then removes the non-focusable flag
        // so the window can take input focus.
        if (activity != null && !isShowing()) {
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
