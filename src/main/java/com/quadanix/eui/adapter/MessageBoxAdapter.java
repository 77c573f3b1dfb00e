/*
 * Shows a message list in which each item is a JSON string that is parsed again on every bind.
 * getView and getDropDownView share createRowView, which reuses rows through a tagged view holder
 * and fills in the title, the latest content, the date and a read-state icon. Parsing and lookup
 * failures inside the fill step are caught and logged instead of thrown.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageBoxAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private int layoutResId;

    /**
     * 訊息清單，每筆為 JSON 字串
     */
    private ArrayList<String> items;

    public MessageBoxAdapter(Activity activity, int layoutResId, ArrayList<String> items) {

        // The same ArrayList also goes to the superclass, so the count and items it reports come
        // from the list this class reads.
        super(activity, layoutResId, R.id.tv_item_msgbox_title, items);

        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;
    }

    public View createRowView(int position, @Nullable View convertView, ViewGroup parent) {

        final MessageViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, // Layout
                    parent, false);

            holder = new MessageViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_item_msgbox_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_item_msgbox_content);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_item_msgbox_date);
            holder.readIcon = (ImageView) convertView.findViewById(R.id.iv_item_msgbox_read);

            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // Nothing is cleared before filling, so when an exception stops this block partway, a
        // recycled row keeps the remaining fields from the item it showed before.
        try {
            JSONObject itemData = new JSONObject(items.get(position));
            holder.titleText.setText(CountryImageUtils.getReportTypeName(activity, itemData.getString("reportType")));

            // The content field holds a list of JSON strings that forms the send history, and only
            // its last entry is shown; with three entries, index 2 supplies the text and date. An
            // empty history makes get(-1) throw, which goes to the catch below.
            ArrayList<String> sentHistoryList = AppUtils.toStringList(itemData.getString("content"));
            JSONObject sentHistoryItem = new JSONObject(sentHistoryList.get(sentHistoryList.size()-1));
            holder.contentText.setText(sentHistoryItem.getString("content"));
            holder.dateText.setText(sentHistoryItem.getString("date"));

            String readStatus = itemData.getString("readStatus"); // UNREAD/READ/UNREPLIED
            // Each known status picks a different mail icon; an unrecognised status leaves the
            // icon the recycled view already had.
            switch (readStatus) {
                case "UNREAD":
                    holder.readIcon.setImageBitmap(AppUtils.decodeBitmap(activity, R.drawable.icon_close_mail));
                    break;
                case "UNREPLIED":
                    holder.readIcon.setImageBitmap(AppUtils.decodeBitmap(activity, R.drawable.icon_meil_close_off));
                    break;
                case "READ":
                    holder.readIcon.setImageBitmap(AppUtils.decodeBitmap(activity, R.drawable.icon_open_mail));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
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

    class MessageViewHolder {
        TextView titleText;
        TextView contentText;

        TextView dateText;
        ImageView readIcon;
    }
}
