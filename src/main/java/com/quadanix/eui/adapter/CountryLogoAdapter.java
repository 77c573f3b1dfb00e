/*
 * Binds each row of a list or spinner to a country name and logo. Both getView and getDropDownView
 * go through buildView, which inflates a row only when no recycled view is passed and otherwise
 * reuses the holder kept in the view's tag. Each row shows countryName[position] and has Glide
 * load the drawable resource at the same index of the TypedArray. The row count comes from the
 * name array, so the TypedArray needs at least as many entries.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;

public class CountryLogoAdapter extends ArrayAdapter<String> {

	private Activity activity;
	private int layoutID;
	private String[] countryName;
	private TypedArray countryLogo;
	
	public CountryLogoAdapter(Activity activity, int layoutID, String[] countryName, TypedArray countryLogo) {
		// ArrayAdapter would fill tv_store_name itself only in its own view creation, which
		// buildView replaces, so the superclass mainly uses the array for getCount and getItem.
		super(activity, layoutID, R.id.tv_store_name, countryName);

		this.activity = activity;
		this.layoutID = layoutID;
		this.countryName = countryName;
		this.countryLogo = countryLogo;
	}
	
	public View buildView(final int position, View convertView, ViewGroup parent) {
		View theCView = convertView;

	    CountryLogoHolder holder = null;
		
		// A null convertView means the list has no row to recycle, so the layout is inflated and
		// its child views are cached once.
		if (theCView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			theCView = inflater.inflate(layoutID, parent, false);
			
			holder = new CountryLogoHolder();
			
			//Assign to ViewHolder
			holder.logoImage = (ImageView) theCView.findViewById(R.id.iv_store_logo);
			holder.nameText = (TextView) theCView.findViewById(R.id.tv_store_name);
			theCView.setTag(holder);
		}
		else {
			holder = (CountryLogoHolder) theCView.getTag();
		}
		
		// getResourceId returns the -1 fallback when the entry at position holds no resource, and
		// that value is handed to Glide unchanged.
		Glide.with(activity).load(countryLogo.getResourceId(position, -1)).into(holder.logoImage);
		holder.nameText.setText(countryName[position]);	
		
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
    
    /**
     * Cached in the row's tag so recycled rows skip findViewById on every bind.
     */
    class CountryLogoHolder {
		
    	ImageView logoImage;
		TextView nameText;
    }
}
