/*
 * Renders one row per month from a JSON string holding month, year, a people total and a nested
 * list of people. Under each row, a grid shows at most six people until that month is expanded.
 * expandedFlags keeps the open or closed state per position; the more icon's click toggles it and
 * calls notifyDataSetChanged, which rebinds the rows through buildView. The people grid gets a new
 * InvitationPersonAdapter on every bind, built from the people that are visible.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.AutoHightGridView;
import com.quadanix.euicv.widget.ClickImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class InvitationMonthAdapter extends ArrayAdapter<String> {

	private Activity activity;
	private int layoutID;
	private ArrayList<String> months;
	/**
	 * allPeople, visiblePeople and peopleAdapter are reassigned on every buildView call, so they
	 * only ever hold the data of the row bound most recently.
	 */
	private ArrayList<String> allPeople; //所有朋友
	private ArrayList<String> visiblePeople;
	
	/**
	 * One flag per month, in the same order as months. All start false (collapsed), and the list
	 * is sized once, in the constructor.
	 */
	private ArrayList<Boolean> expandedFlags; 
	
	private InvitationPersonAdapter peopleAdapter;
	
	public InvitationMonthAdapter(Activity activity, int layoutID, ArrayList<String> month) {
		super(activity, layoutID, R.id.tv_item_invitation_title, month);
		
		this.activity = activity;
		this.layoutID = layoutID;
		this.months = month;
		
		this.expandedFlags = new ArrayList<Boolean>();
		
		for (int i = 0; i < months.size(); i++) {
			this.expandedFlags.add(false);
		}
		
	}
	
	public View buildView(final int position, View convertView, ViewGroup parent) {
		View theCView = convertView;

		InvitationMonthHolder holder = null;
		
		if (theCView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theCView = inflater.inflate(layoutID, parent, false);
			
			holder = new InvitationMonthHolder();
			
			//Assign to ViewHolder
			holder.monthText = (TextView) theCView.findViewById(R.id.tv_item_invitation_people_month);
			holder.yearText = (TextView) theCView.findViewById(R.id.tv_item_invitation_people_year);
			holder.totalText = (TextView) theCView.findViewById(R.id.tv_item_invitation_people_number);
			holder.peopleGrid = (AutoHightGridView) theCView.findViewById(R.id.gv_item_invitation_people_month);
			holder.moreImage = (ClickImageView) theCView.findViewById(R.id.iv_item_invitation_people_more);
			
			theCView.setTag(holder);
		}
		else {
			holder = (InvitationMonthHolder) theCView.getTag();
		}
		
		try {
			Logger.logDebug("MONTH:" + position);
			
			// A missing key makes getString throw. The catch below then logs it, and the rest of
			// the row keeps whatever the recycled view last showed.
			JSONObject itemObj = new JSONObject(months.get(position));
			
			holder.monthText.setText(itemObj.getString("month"));
			holder.yearText.setText(itemObj.getString("year"));
			
			// The invitation_list_people string is a format pattern, and totalPeople fills its
			// placeholder.
			holder.totalText.setText(String.format(activity.getResources().getString(R.string.invitation_list_people), itemObj.getString("totalPeople")));
		
			//多行顯示設定
			holder.peopleGrid.setExpanded(true);
			
			allPeople = AppUtils.jsonToStringList(itemObj.getString("list"));
			visiblePeople = new ArrayList<>();
			
			//disclose開關
			if (allPeople.size() > 6 && !expandedFlags.get(position)) {
				Logger.logDebug("Large than 6 Close");
				holder.moreImage.setVisibility(View.VISIBLE);
				
				for (int i = 0; i < 6; i++) {
					visiblePeople.add(allPeople.get(i));
				}
			} else if (allPeople.size() > 6 && expandedFlags.get(position)) {
				Logger.logDebug("More than 6 show all");
				holder.moreImage.setVisibility(View.VISIBLE);
				
				visiblePeople.addAll(allPeople);
			} else {
				Logger.logDebug("Small than 6");
				holder.moreImage.setVisibility(View.GONE);
				
				visiblePeople.addAll(allPeople);
			}
			
			peopleAdapter = new InvitationPersonAdapter(activity, R.layout.item_invitation_month_person, visiblePeople);
			holder.peopleGrid.setAdapter(peopleAdapter);
			
			//設定listener
			holder.moreImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final and captured here, so each row's icon flips its own flag.
					// The adapter-wide refresh then rebuilds the grid at its new size.
					expandedFlags.set(position, !expandedFlags.get(position));
					notifyDataSetChanged();
					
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
    
    class InvitationMonthHolder {
		
    	TextView monthText;
    	TextView yearText;
    	TextView totalText;
    	ClickImageView moreImage;
    	AutoHightGridView peopleGrid;
    }
}
