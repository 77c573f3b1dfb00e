/*
 * Fills each row of a country picker, in both the collapsed and dropdown views, from three
 * parallel arrays that share one index: a flag icon resource, a country name and a phone string.
 * The names array goes to the ArrayAdapter superclass, so its length sets the row count, and the
 * icons and phones arrays must be at least as long. getView and getDropDownView both hand off to
 * bindView. bindView inflates a row once, caches its child views in a CountryHolder tag, and
 * rebinds all three fields on every call.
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

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;

public class InternationalCountryAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    /**
     * Typed array of drawable references; entry i is the flag shown beside names[i].
     */
    private TypedArray icons;
    private String[] names;
    private String[] phones;

    public InternationalCountryAdapter(Activity activity, int row, TypedArray icons, String[] names, String[] phones) {
        // Passing names to super makes the inherited getCount equal names.length.
        super(activity, row, R.id.tv_item_international_country, names);
        this.activity = activity;
        layoutId = row;
        this.names = names;
        this.phones = phones;
        this.icons = icons;
    }

    public View bindView(final int position, View row, ViewGroup parent) {
        CountryHolder countryHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            countryHolder = new CountryHolder();
            countryHolder.nameView = (TextView) row.findViewById(R.id.tv_item_international_country);
            countryHolder.phoneView = (TextView) row.findViewById(R.id.tv_item_international_phone);
            countryHolder.flagView = (ImageView) row.findViewById(R.id.iv_item_international_country);

            // The holder is stored as the row's tag so a recycled row skips the findViewById
            // lookups.
            row.setTag(countryHolder);
        } else {
            countryHolder = (CountryHolder) row.getTag();
        }

        // getResourceId returns -1 when entry position holds no resource reference, and that -1 is
        // passed straight to decodeResourceBitmap.
        countryHolder.flagView.setImageBitmap(AppUtils.decodeResourceBitmap(activity,icons.getResourceId(position, -1)));
        countryHolder.nameView.setText(names[position]);
        countryHolder.phoneView.setText(phones[position]);

        return row;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class CountryHolder {
        TextView nameView;
        TextView phoneView;
        ImageView flagView;
    }

    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        return bindView(position, row, parent);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        return bindView(position, row, parent);
    }
}
