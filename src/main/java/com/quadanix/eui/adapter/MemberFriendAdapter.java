/*
 * Shows a friend list where each item is a JSON string carrying a nickname and a photo URL. The
 * list is kept in this adapter rather than passed to the ArrayAdapter superclass, which is why
 * getCount is overridden to read items.size(). Both the list and dropdown views go through
 * bindView. bindView reuses the FriendHolder stored in a recycled row's tag and parses the item's
 * JSON on every bind.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class MemberFriendAdapter extends ArrayAdapter<String> {
    private Activity activity;
    private int layoutId;
    private ArrayList<String> items;

    public MemberFriendAdapter(Activity activity, int row, ArrayList<String> items) {
        // The superclass gets no objects, so its own storage stays empty and only the items list
        // here is read.
        super(activity, row);
        this.activity = activity;
        layoutId = row;
        this.items = items;
    }


    public View bindView(final int position, View row, ViewGroup parent) {
        FriendHolder recordHolder;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(layoutId, parent, false);

            recordHolder = new FriendHolder();
            recordHolder.nicknameView = (TextView) row.findViewById(R.id.tv_item_member_friend_nickname);
            recordHolder.photoView = (ImageView) row.findViewById(R.id.iv_item_member_friend_photo);
            row.setTag(recordHolder);
        } else {
            recordHolder = (FriendHolder) row.getTag();
        }

        try {
            // Parsing happens on each bind; if nickName is missing, getString throws, the photo
            // load is skipped, and a recycled row keeps the previous friend's text and photo.
            JSONObject json = new JSONObject(items.get(position));
            recordHolder.nicknameView.setText(json.getString("nickName"));
            // Glide fetches the displayPhoto URL asynchronously and applies a circle crop before
            // setting the image; Glide.with(activity) ties the request to the activity's
            // lifecycle.
            Glide.with(activity).load(json.getString("displayPhoto"))
                    .apply(new RequestOptions().circleCrop()).into(recordHolder.photoView);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return row;
    }

    class FriendHolder {
        TextView nicknameView;
        ImageView photoView;
    }

    @Override
    public int getCount() {
        // Row count comes from this adapter's own list, since the superclass holds no items.
        return items.size();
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
