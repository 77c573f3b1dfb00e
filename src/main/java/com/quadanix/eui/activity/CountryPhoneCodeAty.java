/*
 * Presents a picker of countries and dial codes and returns the tapped row's position to the
 * caller. The DATA_COUNTRY_CODE_FROM_PAYEE extra chooses between two sets of name, number and icon
 * resource arrays, so the returned position is an index into whichever set was shown. A row tap
 * sets RESULT_OK with DATA_COUNTRY_CODE_ID and closes with a slide-down animation. The close icon
 * and the back button exit the same way but leave the result as canceled.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.InternationalCountryAdapter;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.widgets.BaseScreenActivity;

public class CountryPhoneCodeAty extends BaseScreenActivity {

	private Activity activity;

	private InternationalCountryAdapter adapter;
	private ListView listView;
	private String[] countryNames, phoneNumbers;
	private TypedArray countryIcons;

	private boolean fromPayee = false;

	protected void initView(Bundle savedInstanceState) {
		listView = (ListView) findViewById(R.id.lv_phone_code);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				Bundle extras = new Bundle();
				// Returns the position, not the dial code string; for example, tapping the third
				// row returns 2.
				extras.putInt("DATA_COUNTRY_CODE_ID", position);
				i.putExtras(extras);
				setResult(RESULT_OK, i);
				finish();

				// Set the animation of screen close
				overridePendingTransition(0, R.anim.slide_out_bottom);
			}
		});
	}

	protected void resetState() {
		activity = this;

		// Defaults to false when the extra is absent, which selects the non-payee arrays.
		fromPayee = getIntent().getBooleanExtra("DATA_COUNTRY_CODE_FROM_PAYEE", false);

		if (fromPayee) {
			countryNames = activity.getResources().getStringArray(R.array.phone_code_country_id);
			phoneNumbers = activity.getResources().getStringArray(R.array.phone_code_number_id);
			countryIcons = activity.getResources().obtainTypedArray(R.array.phone_code_icon_id);
		} else {
			countryNames = activity.getResources().getStringArray(R.array.phone_code_country);
			phoneNumbers = activity.getResources().getStringArray(R.array.phone_code_number);
			countryIcons = activity.getResources().obtainTypedArray(R.array.phone_code_icon);
		}
	}

	/**
	 * Depends on resetState having loaded the arrays and initView having found listView, which is
	 * the order onCreate calls them in.
	 */
	protected void initAdapter() {
		adapter = new InternationalCountryAdapter(activity, R.layout.item_international_phone_code,
				countryIcons, countryNames, phoneNumbers);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_international_code);

		resetState();
		initView(savedInstanceState);
		initAdapter();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Set the animation of screen close
		overridePendingTransition(0, R.anim.slide_out_bottom);
	}

	public void onClick(View v) {
		// Repeated taps within the debounce window are dropped before any view id is checked.
		if (ClickDebouncer.isRapidClick()) {
			return;
		}
		Intent i = new Intent();

		int vId = v.getId();
		if (vId == R.id.iv_country_code_close) {
			onBackPressed();
			return;
		}
	}

}
