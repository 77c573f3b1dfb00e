/*
 * Renders each invited person as a list row built from a JSON-encoded string, showing a name, a
 * date and a circular photo loaded with Glide. Both getView and getDropDownView delegate to
 * getItemView. That method inflates a row only when none is recycled, keeps the row's child views
 * in a holder stored as the view tag, and refills them from the parsed entry on every call.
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

public class InvitationPersonAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private ArrayList<String> persons;
    private int layoutId;

    public InvitationPersonAdapter(Activity activity, int layoutId, ArrayList<String> persons) {

        // The id handed to ArrayAdapter is the name TextView inside layoutId. Rows are still built
        // by getItemView, not by the superclass's default binding.
        super(activity, layoutId, R.id.tv_item_invitation_person_name, persons);

        this.activity = activity;
        this.layoutId = layoutId;
        this.persons = persons;
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {

        InvitationPersonHolder holder;

        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new InvitationPersonHolder();

            holder.nameView = convertView.findViewById(R.id.tv_item_invitation_person_name);
            holder.dateView = convertView.findViewById(R.id.tv_item_invitation_person_date);
            holder.photoView = convertView.findViewById(R.id.iv_item_invitation_person_photo);

            convertView.setTag(holder);
        } else {
            holder = (InvitationPersonHolder) convertView.getTag();
        }

        // Any parse error or missing key is logged and the row is returned as it stands. On a
        // recycled row, views not yet reached keep the values of an earlier position.
        try {

            JSONObject person = new JSONObject(persons.get(position));

            holder.nameView.setText(person.getString("name"));
            holder.dateView.setText(person.getString("date"));

            // The placeholder shows until the photo arrives, and circleCrop crops the loaded image
            // to a circle.
            Glide.with(activity)
                    .load(person.getString("displayPhoto"))
                    .apply(new RequestOptions().placeholder(R.drawable.icon_gender_n).circleCrop())
                    .into(holder.photoView);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }

        return convertView;
    }

    class InvitationPersonHolder {
        TextView nameView;
        TextView dateView;
        ImageView photoView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }
}
