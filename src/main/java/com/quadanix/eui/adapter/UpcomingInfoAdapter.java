/*
 * Lists news items, each a JSON string, showing the title and a start-to-end date range. One click
 * listener is shared by the whole row and its go button. It opens the news detail screen with the
 * raw record and the newsID pulled from it. Rows are inflated only when no recycled view is given,
 * and dropdown and normal rows share buildView.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.HomeUpComingInfoAty;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpcomingInfoAdapter extends ArrayAdapter<String> {

	private Activity activity;
	private int layoutID;
	private ArrayList<String> records;
	
	public UpcomingInfoAdapter(Activity activity, int layoutID, ArrayList<String> record) {
		// This id is only used by ArrayAdapter's default view creation, which buildView replaces.
		super(activity, layoutID, R.id.tv_item_international_country, record);
		
		this.activity = activity;
		this.layoutID = layoutID;
		this.records = record;
		
	}
	
	public View buildView(final int position, View convertView, ViewGroup parent) {
		View theCView = convertView;

	    UpcomingInfoHolder holder = null;
		
		if (theCView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theCView = inflater.inflate(layoutID, parent, false);
			
			holder = new UpcomingInfoHolder();
			
			//Assign to ViewHolder
			holder.titleText = (TextView) theCView.findViewById(R.id.tv_item_upcoming_title); 
			holder.dateText = (TextView) theCView.findViewById(R.id.tv_item_upcoming_date);
			holder.goButton = (Button) theCView.findViewById(R.id.btn_item_upcoming_go);
			theCView.setTag(holder);
		}
		else {
			holder = (UpcomingInfoHolder) theCView.getTag();
		}
		
		try {

			JSONObject itemObj = new JSONObject(records.get(position));
			holder.titleText.setText(itemObj.getString("newsTitle"));
			// A missing newsTitle, newsTimeStart or newsTimeEnd throws here. The catch then leaves
			// the row without a new listener for this position.
			holder.dateText.setText(itemObj.getString("newsTimeStart") + " - " + itemObj.getString("newsTimeEnd"));
			
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					
					// The raw record string is passed as NEWS_CONTENT, and the record is parsed
					// again below only to extract the id.
					intent.putExtra("NEWS_CONTENT", records.get(position));
					
					try {
						// optString yields "" when newsID is absent. If parsing fails, the error
						// is logged and the screen still opens without NEWS_ID.
						intent.putExtra("NEWS_ID", new JSONObject(records.get(position)).optString("newsID"));

					} catch (Exception e) {
						Logger.logError(e.toString());
					}
					
					intent.setClass(activity, HomeUpComingInfoAty.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
				}
			}; 
		 
			// Setting the same listener on the row and the button makes a tap anywhere on the row
			// act like pressing go.
			theCView.setOnClickListener(listener);
			holder.goButton.setOnClickListener(listener);
			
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
    
    class UpcomingInfoHolder {
		
    	TextView titleText;
    	TextView dateText;
    	
    	Button goButton;
    }
}
