/*
 * Shows one country name per row of a list or spinner, reading it from the ArrayList at the row's
 * position. Dropdown and normal rows share buildView, which inflates a layout only when no
 * recycled view is given and otherwise reuses the holder stored in the tag. The same list is also
 * handed to ArrayAdapter, which uses it for the row count.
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

import java.util.ArrayList;

public class CountryNameAdapter extends ArrayAdapter<String> {

	private Activity activity;
	private int layoutID;
	private ArrayList<String> countries;
	
	public CountryNameAdapter(Activity activity, int layoutID, ArrayList<String> country) {
		// The id passed to super is the same text view buildView fills, though buildView sets the
		// text itself.
		super(activity, layoutID, R.id.tv_item_country_name, country);
		
		this.activity = activity;
		this.layoutID = layoutID;
		this.countries = country;
	}
	
	public View buildView(final int position, View convertView, ViewGroup parent) {
		View theCView = convertView;

	    CountryNameHolder holder = null;
		
		if (theCView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theCView = inflater.inflate(layoutID, parent, false);
			
			holder = new CountryNameHolder();
			
			//Assign to ViewHolder
			holder.nameText = (TextView) theCView.findViewById(R.id.tv_item_country_name);
			theCView.setTag(holder);
		}
		else {
			holder = (CountryNameHolder) theCView.getTag();
		}
		
		// Set on every bind, including recycled rows, so a reused row never keeps the previous
		// country's text.
		holder.nameText.setText(countries.get(position));
					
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
    
    class CountryNameHolder {
		
    	TextView nameText;
    }
}
