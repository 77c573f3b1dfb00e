/*
 * Fills a spinner or list with rows showing a country name and an image looked up by its logo
 * code, using one row builder for both the closed view and the drop-down.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.CountryImageUtils;

public class CountryAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int itemLayoutRes;
    /**
     * Runs parallel to countryNames: row i uses countryLogoCodes[i], so this array must be at
     * least as long, because the row count comes from countryNames through the superclass.
     */
    private String[] countryLogoCodes;
    private String[] countryNames;

    public CountryAdapter(Activity activity, int itemLayoutRes, String[] countryLogoCodes, String[] countryNames) {
        super(activity, itemLayoutRes, countryNames);
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.countryLogoCodes = countryLogoCodes;
        this.countryNames = countryNames;
    }

    class CountryRowHolder {
        ImageView logoImage;
        TextView nameText;
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {
        CountryRowHolder holder;

        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // the view's tag saves the findViewById lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(itemLayoutRes, parent, false);

            holder = new CountryRowHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_country_name);
            holder.logoImage = (ImageView)convertView.findViewById(R.id.iv_item_country_logo);

            convertView.setTag(holder);
        } else {
            holder = (CountryRowHolder) convertView.getTag();
        }

        holder.nameText.setText(countryNames[position]);
        holder.logoImage.setImageBitmap(CountryImageUtils.getCountryImage(activity, countryLogoCodes[position]));

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }
}
