/*
 * Lists banks from rows that are JSON strings, showing a logo looked up by country code and bank
 * code next to the bank name, and narrows the list with a text filter. getCount, getItem and
 * getView all read items, which the filter replaces with each published result. originalItems
 * keeps the full list captured on the first filter pass. An empty or null constraint brings back
 * the full list; any other text keeps only the rows whose whole JSON text contains it, ignoring
 * case.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class BankListAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    private int itemLayoutRes;
    private String countryCode;
    /**
     * The list on screen; once a filter result has been published it is that result, not the list
     * passed to the constructor.
     */
    private ArrayList<String> items;
    /**
     * Snapshot of items taken on the first filter pass and searched by every later pass.
     */
    private ArrayList<String> originalItems;
    ArrayList<String> filteredItems;

    // define a filter
    private BankFilter bankFilter;

    class BankRowHolder {
        ImageView logoImage;
        TextView nameText;
    }

    /**
     * Constructor with 4 arguments
     * @param activity parent activity
     * @param itemLayoutRes item layout resource
     * @param countryCode code used to load the bank icons
     * @param items bank list items
     */
    public BankListAdapter(final Activity activity, int itemLayoutRes, String countryCode, ArrayList<String> items) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.itemLayoutRes = itemLayoutRes;
        this.countryCode = countryCode;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if(bankFilter == null) {
            bankFilter = new BankFilter();
        }

        return bankFilter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding an equal string, so duplicates share an id: for [a, b,
        // a], position 2 gets id 0.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankRowHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutRes, parent, false);

            holder = new BankRowHolder();
            holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_item_bank_logo);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_bank_name);

            convertView.setTag(holder);
        } else {
            holder = (BankRowHolder) convertView.getTag();
        }

        // bind data to view
        try {
            // A row that fails to parse only logs, so a recycled view keeps whatever it showed
            // before.
            JSONObject bank = new JSONObject(items.get(position));
            holder.logoImage.setImageBitmap(BankIconLoader.getBankIcon(activity, countryCode, bank.getString("code")));
            holder.nameText.setText(bank.getString("bankName"));
        } catch (Exception ex) {
            Logger.logError(ex.toString());
        }

        return convertView;
    }

    private class BankFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint == null ? null : constraint.toString();
            FilterResults result = new FilterResults();
            // Taken only once, so changes made later to the list passed in are never seen by a
            // search.
            if(originalItems == null) {
                synchronized (this) {
                    originalItems = new ArrayList<>(items); // saves the original data in originalItems
                }
            }

            if(constraint != null && constraint.toString().length() > 0) {
                // We perform filtering operation
                String searchText = constraint.toString().toLowerCase();
                filteredItems = new ArrayList<>();

                int count = originalItems.size();
                for (int i = 0; i < count; i++) {
                    String item = originalItems.get(i);
                    if (item.toLowerCase().contains(searchText)) {
                        filteredItems.add(item);
                    }
                }

                result.count = filteredItems.size();
                result.values = filteredItems;

            } else { // no filter, adds all original values to be ready to show in listview
                synchronized(this) {
                    // A copy is published, so later changes to items leave originalItems
                    // untouched.
                    ArrayList<String> list = new ArrayList<String>(originalItems);
                    filteredItems = originalItems;
                    result.values = list;
                    result.count = list.size();
                }
            }

            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Reads results.values, so items becomes the list produced by the pass being published.
            items = (ArrayList<String>) results.values;
            // Zero matches invalidate the data set instead of just refreshing it.
            if(results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }
}
