/*
 * Backs a filterable payee list where each item is a JSON string and only its name field is shown.
 * getView reuses the Holder stored in a recycled row's tag. getFilter lazily creates one
 * PayeeFilter. On its first run the filter snapshots the current items into allItems. Each query
 * then rebuilds a matching list from that snapshot, and publishResults swaps it in as items, so
 * getCount, getItem and getView read the filtered list afterwards.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemitPayeeAdapter2 extends BaseAdapter implements Filterable {
    private ArrayList<String> items;
    ArrayList<String> filteredItems;
    private ArrayList<String> allItems;
    private int layoutId;
    private LayoutInflater inflater;
    private PayeeFilter payeeFilter;

    class Holder {
        TextView nameView;
    }

    /**
     * The second argument is used as the layout resource id for every row.
     */
    public RemitPayeeAdapter2(Activity activity, int context, ArrayList<String> items) {
        inflater = LayoutInflater.from(activity);
        layoutId = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal string, so duplicate items share the id of their first
        // occurrence.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        Holder holder;
        if (row == null) {
            row = inflater.inflate(layoutId, parent, false);
            holder = new Holder();
            holder.nameView = (TextView) row.findViewById(R.id.item_tv_remit_payee_relationship);

            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        try {
            JSONObject json = new JSONObject(items.get(position));
            holder.nameView.setText(json.getString("name"));
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return row;
    }

    @Override
    public Filter getFilter() {
        if (payeeFilter == null)
            payeeFilter = new PayeeFilter();

        return payeeFilter;
    }

    private class PayeeFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Keep a copy of the unfiltered list on first use
            if (allItems == null) {
                // Because the snapshot is taken only once, items added to the caller's list after
                // the first filter are not seen by later queries.
                synchronized (this) {
                    allItems = new ArrayList<>(items);
                }
            }

            // A null or empty query restores the full snapshot; results get a copy so later
            // changes to items do not alter allItems.
            if (prefix == null || prefix.toString().length() <= 0) {
                synchronized (this) {
                    ArrayList<String> list = new ArrayList<>(allItems);
                    filteredItems = allItems;
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Matching is a case-insensitive substring test on the whole JSON text of each
                // item, not only the name value; query 'ann' matches an item if any part of its
                // text contains 'Ann'.
                String prefixLowercase = prefix.toString().toLowerCase();

                filteredItems = new ArrayList<>();
                int count = allItems.size();

                for (int i = 0; i < count; i++) {
                    String item = allItems.get(i);
                    if (item.toLowerCase().contains(prefixLowercase)) {
                        filteredItems.add(item);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both branches of performFiltering store an ArrayList<String> in results.values, so
            // the cast holds; items now points at the filtered list instead of the caller's.
            items = (ArrayList<String>) results.values;

            // An empty result calls notifyDataSetInvalidated, telling the attached view the data
            // is no longer valid, instead of a plain change notice.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
