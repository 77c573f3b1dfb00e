/*
 * Shows a full-width wheel picker of year strings that rises from the bottom of the screen.
 * Callers set the items first, then optionally a selected item and a confirm listener, all before
 * the first show. onCreate inflates the layout, and setupWindow loads the list into the wheel,
 * moves it to the chosen index and places the window. getSelectedItem reads the wheel itself, so
 * it only works once the dialog has been created. Unlike the sibling dialogs, this one uses the
 * default dialog theme.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.widgets.WheelViewPackage.LoopView;

import java.util.ArrayList;

public class YearPickerDialog extends Dialog implements View.OnClickListener {
    public Activity activity;
    public TextView confirmView;
    public LoopView yearPicker;
    private ArrayList<String> items;
    private View.OnClickListener clickListener;
    /**
     * Index the wheel starts on; it defaults to the first item.
     */
    private int selectedIndex = 0;

	public YearPickerDialog(Activity a) {
		super(a);
		this.activity = a;
	}
	
	public YearPickerDialog setOnConfirmClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
		return this;
	}
	
	/**
	 * Needs setItems first, since it scans items. The last equal entry wins, and a value not in
	 * the list keeps the previous index. Example: items 2020, 2021, 2022 with item 2021 set
	 * selectedIndex to 1.
	 */
	public YearPickerDialog setSelectedItem(String item) {
		if (item == null) return this;
	
		for (int i=0; i<this.items.size(); i++) {
			if (this.items.get(i).equals(item)) {
				selectedIndex = i;
			}
		}
		
		return this;
	}
	
	public YearPickerDialog setItems(ArrayList<String> items) {
		this.items = items;
		return this;
	}

	public YearPickerDialog setDismissible(boolean dismissible) {
		this.setCancelable(dismissible);
		this.setCanceledOnTouchOutside(dismissible);
		return this;
	}
	
	/**
	 * Returns the value under the wheel at call time, not selectedIndex, so it reflects scrolling
	 * done by the user.
	 */
	public String getSelectedItem() {
		return yearPicker.getCurrentItemValue();
	
	}

    protected void setupWindow() {
		yearPicker.setArrayList(items);
		yearPicker.setCurrentItem(selectedIndex);
		yearPicker.refresh();
		
		// A caller listener replaces this dialog's onClick on the confirm view, so that listener
		// must dismiss the dialog itself.
		if (clickListener != null) {
			confirmView.setOnClickListener(clickListener);
		} else {
			confirmView.setOnClickListener(this);
		}
		
		Window window = this.getWindow();
		// Removing the decor padding lets the MATCH_PARENT width reach the screen edges.
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);

		// Bottom gravity plus the rising animation make the picker slide up from the lower edge.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.Animation_Bottom_Rising);
	}

	@Override
	public void dismiss() {
        if (this.activity != null && this.isShowing()) {
            super.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Both ids only dismiss; the chosen value is read through getSelectedItem.
			case R.id.iv_dialog_sign_close:
			case R.id.tv_date_picker_ok:
				this.dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// A transparent window background lets the picker layout's own background show.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		setContentView(R.layout.date_picker_year);

		confirmView = (TextView) findViewById(R.id.tv_date_picker_ok);
		yearPicker = (LoopView) findViewById(R.id.loop_year);
		
		setupWindow();
	}
	
	@Override
	public void show() {
        // The first super.show runs onCreate and setupWindow, so the wheel is filled before the
        // window becomes focusable.
        if (this.activity != null && !this.isShowing()) {
	        super.show();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
	}
}
