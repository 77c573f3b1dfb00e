package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.CountryImageUtils;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs a multi-select list of notifications: rows show the same title, content, date, unread dot
 * and type icon as the plain notification list, and selected rows get a highlight background.
 * Selection lives in checkedStates, one boolean per position that parallels items. toggleSelected,
 * clearSelection and selectAll change it and call notifyDataSetChanged so bindView repaints the
 * backgrounds. collectSelected walks the flags, returns the selected message ids as a JSONArray
 * and records their positions, which getSelectedPositions then returns.
 */
public class NotifySelectAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    private ArrayList<String> items;
    private boolean hideReadMark = false;
    /**
     * Null until collectSelected runs; afterwards it holds the positions gathered by the latest
     * call, so getSelectedPositions must follow collectSelected.
     */
    ArrayList<Integer> selectedPositions = null;
    /**
     * One flag per item, sized from items at construction and rebuilt only by clearSelection and
     * selectAll; it must be at least as long as items for bindView and toggleSelected to index it.
     */
    private ArrayList<Boolean> checkedStates;

    public NotifySelectAdapter(Activity activity, int row, ArrayList<String> items, String notifyFlag) {
        super(activity, row, R.id.ll_item_type_notify, items);
        this.activity = activity;
        layoutId = row;
        this.items = items;
        checkedStates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.add(false);
        }
    }

    public View bindView(final int position, View row, ViewGroup parent) {
        SelectHolder cardHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            cardHolder = new SelectHolder();
            cardHolder.titleView = (TextView) row.findViewById(R.id.tv_item_notify_title);
            cardHolder.contentView = (TextView) row.findViewById(R.id.tv_item_notify_content);
            cardHolder.dateView = (TextView) row.findViewById(R.id.tv_item_notify_date);
            cardHolder.readIcon = (ImageView) row.findViewById(R.id.iv_item_notify_readed);
            cardHolder.typeIcon = (ImageView) row.findViewById(R.id.iv_item_notify_type);
            cardHolder.rowLayout = (LinearLayout) row.findViewById(R.id.ll_item_type_notify);

            row.setTag(cardHolder);
        } else {
            cardHolder = (SelectHolder) row.getTag();
        }
        try {
            JSONObject json = new JSONObject(items.get(position));
            cardHolder.titleView.setText(json.getString("title"));
            cardHolder.contentView.setText(json.getString("content"));
            cardHolder.dateView.setText(json.getString("createTime"));
            // '0' shows the unread dot, '1' hides it, and other values keep the recycled row's
            // state; hideReadMark then overrides both.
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

            if (hideReadMark) {
                cardHolder.readIcon.setVisibility(View.GONE);
            }

            cardHolder.typeIcon.setImageBitmap(CountryImageUtils.getMessageTypeIcon(activity, json.getString("msgType")));

            // Both branches set a background, so a recycled row never carries another row's
            // highlight.
            if (checkedStates.get(position)) {
                cardHolder.rowLayout.setBackgroundResource(R.color.bg_notify_select);
            } else {
                cardHolder.rowLayout.setBackgroundResource(R.color.white);
            }

        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return row;
    }

    /**
     * An item whose JSON cannot be parsed is left out of both lists; if it parses but lacks msgID,
     * its position is still recorded while no id is added. With flags [true, false, true] and
     * valid items, the result holds the msgIDs of items 0 and 2 and selectedPositions becomes [0,
     * 2].
     */
    public JSONArray collectSelected() {
        JSONArray batchMsgIds = new JSONArray();
        // A new list replaces the previous positions on every call.
        selectedPositions = new ArrayList<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                try {
                    JSONObject json = new JSONObject(items.get(i));
                    selectedPositions.add(i);
                    batchMsgIds.put(json.getString("msgID"));
                } catch (Exception e) {
                    Logger.logError(e.toString());
                }
            }
        }
        return batchMsgIds;
    }

    /**
     * Flips one flag and repaints; position must lie within checkedStates' range.
     */
    public void toggleSelected(int position) {
        checkedStates.set(position, !checkedStates.get(position));
        notifyDataSetChanged();
    }


    public void setHideReadMark(boolean hide) {
        hideReadMark = hide;
    }

    public ArrayList<Integer> getSelectedPositions(){
        return selectedPositions;
    }

    /**
     * Counts true flags by a linear scan and does not need collectSelected to run first.
     */
    public int countSelected() {
        int count = 0;
        for(int i=0;i<checkedStates.size();i++){
            if(checkedStates.get(i)){
                count ++;
            }
        }
        return count;
    }

    /**
     * Builds a new flag list sized to the current items, so it also brings the length back in line
     * after items changed.
     */
    public void clearSelection(){
        checkedStates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every current item, again resizing the flags to items.size().
     */
    public void selectAll(){
        checkedStates = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            checkedStates.add(true);
        }
        notifyDataSetChanged();
    }

    class SelectHolder {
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
