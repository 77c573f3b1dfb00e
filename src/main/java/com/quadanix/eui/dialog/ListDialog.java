/*
 * Shows a titled list with a close button, choosing the row adapter and data source from a
 * list-type string. Callers chain setters for title, type, data and item listener, then call
 * show(); onCreate, run on the first show, finds the views and calls bindList to build the
 * adapter. Each type reads a different field: "Country" and "PaymentStatus" use items and
 * subItems, "Software" uses the list from setData, "Store" uses subItems with icons, and "Purpose"
 * uses the JSON array.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.CountryAdapter;
import com.quadanix.eui.adapter.CountryAdapter2;
import com.quadanix.eui.adapter.CountryLogoAdapter;
import com.quadanix.eui.adapter.CountryNameAdapter;
import com.quadanix.euicv.widget.ClickImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ListDialog extends Dialog implements View.OnClickListener {
	public Activity activity;
	public TextView titleView;

	private String[] items;
	private String[] subItems;
	private String title;
	private String listType;
	private TypedArray icons;
	private JSONArray jsonData;
	private ArrayList data;
	private ListView listView;
	private ClickImageView closeButton;

    private AdapterView.OnItemClickListener itemClickListener;

	private CountryAdapter countryAdapter;
	private CountryNameAdapter softwareAdapter;
	private CountryLogoAdapter storeAdapter;
	private CountryAdapter2 paymentStatusAdapter;


	public ListDialog(Activity a) {
		super(a);
		this.activity = a;
	}

	public ListDialog setIcons(TypedArray a) {
		this.icons = a;
		return this;
	}

    public ListDialog setOnItemClickListener(AdapterView.OnItemClickListener a){
        this.itemClickListener =a;
        return this;
    }

	public ListDialog setListType(String a) {
		this.listType = a;
		return this;
	}

	/**
	 * b becomes the data of the "Software" adapter.
	 */
	public ListDialog setData(ArrayList a, ArrayList b){
		this.data = b;
		return this;
	}

	public ListDialog setJsonData(JSONArray a){
		this.jsonData = a;
		return this;
	}

	public ListDialog setDismissable(boolean d) {
		this.setCancelable(d);
		this.setCanceledOnTouchOutside(d);
		return this;
	}

	public ListDialog setItems(String[] i, String[] j) {
		this.items = i;
		this.subItems = j;
		return this;
	}

	protected void bindList() {
		this.titleView.setText(title);

		this.closeButton.setOnClickListener(this);

		int type = -1;
		// A switch on a null String throws NullPointerException, so a missing type is mapped to ""
		// and, like any unknown name, leaves type at -1.
		switch (listType == null ? "" : listType) {
			case "Country": type=0; break;
			case "PaymentStatus" : type=1; break;
			case "Software" : type = 2; break;
			case "Store" : type=3; break;
			case "Purpose" : type=4; break;
		}

		// With type -1 no adapter is set and the list stays empty; for example, "country" in lower
		// case matches nothing because the string switch is case-sensitive.
		switch (type) {
			case 0:
				this.countryAdapter = new CountryAdapter(activity, R.layout.item_remit_country, items, subItems);
				this.listView.setAdapter(countryAdapter);
				break;
			// Uses the same adapter class as "Country", differing only in the row layout.
			case 1:
				this.countryAdapter = new CountryAdapter(activity, R.layout.item_remit_payment_status, items, subItems);
				this.listView.setAdapter(countryAdapter);
				break;
			case 2:
				this.softwareAdapter = new CountryNameAdapter(activity, R.layout.item_remit_payment_status, data);
				this.listView.setAdapter(softwareAdapter);
				break;
			case 3:
				this.storeAdapter = new CountryLogoAdapter(activity, R.layout.item_remit_store, subItems, icons);
				this.listView.setAdapter(storeAdapter);
				break;
			case 4:
				this.paymentStatusAdapter = new CountryAdapter2(activity, R.layout.item_remit_payment_status, jsonData);
				this.listView.setAdapter(paymentStatusAdapter);
				break;
		}

		// Without a listener, row taps have no effect.
		if(itemClickListener!=null){
			this.listView.setOnItemClickListener(itemClickListener); 
		}

	}

	public ListDialog setTitleText(String t) {
		this.title = t;
		return this;
	}

	@Override
	public void dismiss() {
		if (activity == null || !isShowing()) {
			return;
		}

		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The close icon is the only view wired to this handler; tapping it dismisses the
			// dialog.
			case R.id.iv_dialog_list_close:
				dismiss();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				);

		// Copies the host's system UI visibility so showing the list keeps the bars state
		// unchanged.
		this.getWindow().getDecorView().setSystemUiVisibility(
				this.activity.getWindow().getDecorView().getSystemUiVisibility()
				);
		this.setContentView(R.layout.dialog_listview);

		this.closeButton = (ClickImageView) findViewById(R.id.iv_dialog_list_close);
		this.titleView = (TextView) findViewById(R.id.tv_dialog_list_title);
		this.listView = (ListView) findViewById(R.id.lv_dialog_list);

		// bindList runs only here, so setters called after the first show() do not update the
		// list.
		this.bindList();
	}

	@Override
	public void show() {
		if (activity == null || isShowing()) {
			return;
		}

		super.show();
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}


}
