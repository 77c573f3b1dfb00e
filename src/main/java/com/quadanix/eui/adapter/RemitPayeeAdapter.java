/*
 * Lists payees stored as JSON strings on a remittance screen and supports text filtering over
 * them. getView parses each item to fill bank and country images, names, account and arrival time.
 * RemitPayeeFilter builds a filtered list on the filter's worker thread, and publishResults swaps
 * it into items, the list that getCount, getItem and getView read. The first filter pass copies
 * items into originalItems, and every later pass filters that copy rather than the current
 * display.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.BankIconLoader;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 匯款 - 選擇收款人
 */
public class RemitPayeeAdapter extends BaseAdapter implements Filterable {

    private Activity activity;
    private int layoutResId;

    /**
     * 收款人清單，每筆為 JSON 字串
     */
    private ArrayList<String> items;

    /**
     * Created once from the activity in the constructor and reused for every row inflation.
     */
    private LayoutInflater inflater;

    private RemitPayeeFilter filter;
    /**
     * Copy of the full list, taken on the first filter pass and not refreshed afterwards.
     */
    private ArrayList<String> originalItems;
    /**
     * Result of the latest filter pass; publishResults shows results.values, not this field.
     */
    ArrayList<String> filteredItems;

    /**
     * 匯款 - 選擇收款人 - 收款人清單視窗
     * @param layoutResId row view 的排版id
     * @param items 收款人列表
     */
    public RemitPayeeAdapter(Activity activity, int layoutResId, ArrayList<String> items) {
        super();
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused after that, so all filter passes share the snapshot
        // held on the adapter.
        if (filter == null)
            filter = new RemitPayeeFilter();

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the first index of an equal string, so duplicate payee strings share one id.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PayeeViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, // Layout
                    parent, false);

            holder = new PayeeViewHolder();
            holder.countryImage = (ImageView) convertView.findViewById(R.id.iv_item_remit_payee_country);
            holder.bankImage = (ImageView) convertView.findViewById(R.id.iv_item_remit_payee_bank);
            holder.accountName = (TextView) convertView.findViewById(R.id.tv_item_remit_payee_name);
            holder.nickName = (TextView) convertView.findViewById(R.id.tv_item_remit_payee_nick);
            holder.account = (TextView) convertView.findViewById(R.id.tv_item_remit_payee_account);
            holder.bankName = (TextView) convertView.findViewById(R.id.tv_item_remit_payee_bank);
            holder.arrivalTime = (TextView) convertView.findViewById(R.id.tv_item_remit_payee_arrival);
            holder.arrivalLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_remit_payee_arrival);
            convertView.setTag(holder);
        } else {
            holder = (PayeeViewHolder) convertView.getTag();
        }

        // Fields are not cleared first, so if a key is missing the exception is logged and the
        // rest of the row keeps the text of its previous item.
        try {
            JSONObject itemData = new JSONObject(items.get(position)); // 清單項目為json字串

            Bitmap bankImage = BankIconLoader.getBankIcon(activity, itemData.getString("country"), itemData.getString("bank"));
            holder.bankImage.setImageBitmap(bankImage);
            holder.bankImage.setVisibility((bankImage == null) ? View.GONE : View.VISIBLE);
            holder.countryImage.setImageBitmap(
                    CountryImageUtils.getCountryImage(activity, itemData.getString("country")));
            holder.accountName.setText(itemData.getString("accountName"));
            holder.nickName.setText(itemData.getString("nickName"));
            holder.account.setText(itemData.getString("account"));
            holder.bankName.setText(itemData.getString("bankName"));
            // A missing toAccountTime defaults to -1, and any value of zero or less hides the
            // arrival row; 30 shows as 30 followed by the seconds unit string.
            int valueArrivalTime = itemData.optInt("toAccountTime", -1);
            Logger.logDebug("valueArrivalTime:" + valueArrivalTime);
            holder.arrivalTime.setText(valueArrivalTime + activity.getResources().getString(R.string.home_simcard_usetime_time_sec));
            holder.arrivalLayout.setVisibility((valueArrivalTime <= 0) ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
    }

    private class RemitPayeeFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String list = constraint == null ? null : constraint.toString();
            FilterResults result = new FilterResults();

            // Only the first pass copies items, and it does so before any filtering, so the
            // snapshot holds the unfiltered list.
            if (originalItems == null) {
                synchronized (this) {
                    originalItems = new ArrayList<>(items);
                }
            }

            // An empty or null constraint restores every payee, with filteredItems pointing at the
            // snapshot itself.
            if (list == null || list.toString().length() <= 0) {
                synchronized (this) {
                    ArrayList<String> list2 = new ArrayList<>(originalItems);
                    filteredItems = originalItems;
                    result.values = list2;
                    result.count = list2.size();
                }
            } else {
                // Matching is a case-insensitive substring test over the whole JSON text of each
                // payee, so key names count as well as values; "nick" matches any item that has a
                // nickName key.
                list = list.toString().toLowerCase();
                filteredItems = new ArrayList<>();

                for (int i = 0, l = originalItems.size(); i < l; i++) {
                    String m = originalItems.get(i);
                    if (m.toLowerCase().contains(list))
                        filteredItems.add(m);
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }


            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list becomes the list returned by this pass, which after an empty
            // constraint is a copy of the snapshot.
            items = (ArrayList<String>) results.values;

            // When nothing matches, the adapter reports its data as invalidated rather than
            // changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    class PayeeViewHolder {
        ImageView countryImage;
        ImageView bankImage;
        TextView accountName;
        TextView nickName;
        TextView account;
        TextView bankName;
        TextView arrivalTime;
        LinearLayout arrivalLayout;
    }
}
