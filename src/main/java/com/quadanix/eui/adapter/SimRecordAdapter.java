/*
 * Lists payment records, each a JSON string, showing the payment date and the next payment date.
 * Tapping the more icon opens the detail screen and passes it the raw record string. buildView
 * inflates a row only when no recycled view is given, reuses the cached holder otherwise, and
 * serves both dropdown and normal rows.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.MemberSimRecordDetailAty;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class SimRecordAdapter extends ArrayAdapter<String> {

	private Activity activity;
	private int layoutID;
	private ArrayList<String> records;
	
	public SimRecordAdapter(Activity activity, int layoutID, ArrayList<String> record) {
		// The id passed to super is the more icon, not a text view. It is only used by
		// ArrayAdapter's default view creation, which buildView replaces.
		super(activity, layoutID, R.id.iv_item_sim_record_more, record);
		this.activity = activity;
		this.layoutID = layoutID;
		this.records = record;		
	}
		
	public View buildView(final int position, View convertView, ViewGroup parent) {
		View theCView = convertView;

	    SimRecordHolder holder = null;
		
		if (theCView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theCView = inflater.inflate(layoutID, parent, false);
			
			holder = new SimRecordHolder();

			//Assign to ViewHolder
			holder.startText = (TextView) theCView.findViewById(R.id.tv_item_sim_record_start);
			holder.endText = (TextView) theCView.findViewById(R.id.tv_item_sim_record_end);
			holder.moreImage = (ImageView) theCView.findViewById(R.id.iv_item_sim_record_more);
			theCView.setTag(holder);
		}
		else {
			holder = (SimRecordHolder) theCView.getTag();
		}
		
		try {

			// If paymentDate or nextPaymentDate is missing, the catch logs it, and the icon's
			// listener is then not reset for this position.
			JSONObject itemObj = new JSONObject(records.get(position));
			holder.startText.setText(itemObj.getString("paymentDate"));
			holder.endText.setText(itemObj.getString("nextPaymentDate"));

			// Reset on every bind so a recycled row's icon opens the record now at that position,
			// not the one it showed before.
			holder.moreImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The detail screen receives the record as the unparsed JSON string under
					// simData.
					bundle.putString("simData", records.get(position));
					intent.setClass(activity, MemberSimRecordDetailAty.class);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
				}
			});
		}
		catch (Exception e) {
			Logger.logError(e.toString());
		}
			
		return theCView;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent);
    }
    
    class SimRecordHolder {
		
    	TextView startText;
    	TextView endText;
		ImageView moreImage;
    	
    }
}
