/*
 * Shows each object of a JSONArray as a one-line row in a list or spinner, using the object's
 * "purposeContent" text. getView and getDropDownView both delegate to createRowView, which
 * inflates a row once and reuses it through a view holder kept in the view's tag.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadanix.eui.R;

import org.json.JSONArray;

public class CountryAdapter2 extends ArrayAdapter<String> {

    private Activity activity;
    private int layoutResId;
    private JSONArray countries;

    public CountryAdapter2(Activity activity, int layoutResId, JSONArray countries) {
        // No backing list is passed to the superclass, so the row count comes only from the
        // getCount override below and the JSONArray is the sole data source.
        super(activity, layoutResId, R.id.tv_item_country_name);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.length();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createRowView(position, convertView, parent);
    }

    public View createRowView(final int position, @Nullable View convertView, ViewGroup parent) {
        final CountryViewHolder holder;

        // Get reference of the GUI for this row
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, // Layout
                    parent, false);

            holder = new CountryViewHolder();
            // The holder keeps the looked-up TextView so recycled rows skip findViewById; the else
            // branch relies on every inflated row carrying this tag.
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_country_name);

            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView
                    .getTag();
        }

        // optString returns an empty string for a missing key rather than throwing.
        holder.nameText.setText(countries.optJSONObject(position).optString("purposeContent"));

        return convertView;
    }

    class CountryViewHolder {
        TextView nameText;
    }
}
