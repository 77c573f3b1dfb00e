/*
 * Binds notification rows from JSON strings with title, content, creation time, read status and
 * message type, and opens a detail screen when a row is tapped. The list is shared with the
 * ArrayAdapter superclass, which supplies the row count. bindView reuses the NotifyHolder from
 * recycled rows and sets the unread dot from readStatus unless hideReadMark is on. It also
 * attaches a click listener that launches the detail activity and then calls markRead. markRead
 * rewrites the stored JSON and refreshes the list, so the next bind hides the dot.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.activity.NotifyMessageInfoAty;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotifyAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    private ArrayList<String> items;
    /**
     * When true, bindView hides the unread dot on every row regardless of readStatus;
     * setHideReadMark changes it without refreshing, so it shows on the next bind.
     */
    private boolean hideReadMark = false;

    public NotifyAdapter(Activity activity, int row, ArrayList<String> items) {
        super(activity, row, R.id.tv_item_notify_title, items);
        this.activity = activity;
        layoutId = row;
        this.items = items;
    }

    public View bindView(final int position, View row, ViewGroup parent) {
        NotifyHolder cardHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            cardHolder = new NotifyHolder();
            cardHolder.titleView = (TextView) row.findViewById(R.id.tv_item_notify_title);
            cardHolder.contentView = (TextView) row.findViewById(R.id.tv_item_notify_content);
            cardHolder.dateView = (TextView) row.findViewById(R.id.tv_item_notify_date);
            cardHolder.readIcon = (ImageView) row.findViewById(R.id.iv_item_notify_readed);
            cardHolder.typeIcon = (ImageView) row.findViewById(R.id.iv_item_notify_type);
            cardHolder.rowLayout = (LinearLayout) row.findViewById(R.id.ll_item_notify_main);

            row.setTag(cardHolder);
        } else {
            cardHolder = (NotifyHolder) row.getTag();
        }

        try {
            final JSONObject json = new JSONObject(items.get(position));
            cardHolder.titleView.setText(json.getString("title"));
            cardHolder.contentView.setText(json.getString("content"));
            cardHolder.dateView.setText(json.getString("createTime"));
            // readStatus is compared as a string: '0' shows the unread dot and '1' hides it; any
            // other value leaves the visibility a recycled row already had.
            switch (json.getString("readStatus")) {
                case "0":
                    cardHolder.readIcon.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    cardHolder.readIcon.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

            // Applied after the switch so it overrides a dot made visible for '0'.
            if (hideReadMark) {
                cardHolder.readIcon.setVisibility(View.GONE);
            }

            // The type icon bitmap is looked up from msgType by CountryImageUtils on each bind.
            cardHolder.typeIcon.setImageBitmap(CountryImageUtils.getMessageTypeIcon(activity, json.getString("msgType")));

            cardHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newIntent = new Intent();
                    newIntent.putExtra("notifyData", items.get(position));
                    newIntent.putExtra("notifyFrom", "NotifyFragment");
                    // optString does not throw when msgID is absent, so the launch still proceeds.
                    newIntent.putExtra("NOTIFY_MSG_ID", json.optString("msgID"));
                    newIntent.setClass(activity, NotifyMessageInfoAty.class);
                    activity.startActivity(newIntent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
                    // Marking read after the launch updates the list behind the new screen.
                    markRead(position);
                }
            });
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return row;
    }

    /**
     * Stores readStatus as the number 1; bindView reads it back with getString, which yields '1',
     * so the dot is hidden on the next bind. The item in the shared list is replaced by the
     * re-serialized JSON text.
     */
    public void markRead(int position) {
        try {
            JSONObject json = new JSONObject(items.get(position));
            json.put("readStatus", 1);
            items.set(position, json.toString());
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

    public void setHideReadMark(boolean hide) {
        hideReadMark = hide;
    }

    class NotifyHolder {
        TextView titleView;
        TextView contentView;
        TextView dateView;
        ImageView readIcon;
        ImageView typeIcon;
        LinearLayout rowLayout;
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
