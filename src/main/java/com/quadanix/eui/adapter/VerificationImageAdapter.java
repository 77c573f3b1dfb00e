/*
 * Shows a grid of images loaded with Glide from urls and lets the user toggle each one as
 * selected. getSelectedItems returns the items entries at the selected positions. urls and items
 * are parallel lists indexed by the same position; the row count comes from items, so urls needs
 * an entry for each of them. Selection state lives in the adapter's own list and grows as rows are
 * bound.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.graphics.Movie;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quadanix.eui.R;
import com.quadanix.eui.widgets.GifImageView;
import com.quadanix.euicv.widget.SquareImageView;

import java.util.ArrayList;

import org.json.JSONArray;

public class VerificationImageAdapter extends ArrayAdapter<String> {

    /**
     * Entries returned by getSelectedItems, matched to urls by position.
     */
    public ArrayList<String> items;
    private Activity activity;
    private int itemLayoutId;
    private ArrayList<String> urls;
    /**
     * One flag per position bound so far; positions never bound have no entry and count as
     * unselected.
     */
    private ArrayList<Boolean> selected;

    public VerificationImageAdapter(Activity context, int textViewResourceId, ArrayList<String> urlList, ArrayList<String> list) {
        super(context, textViewResourceId, R.id.tv_item_international_country, list);
        activity = context;
        itemLayoutId = textViewResourceId;
        items = list;
        urls = urlList;
        selected = new ArrayList<>();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View bindView(final int position, View convertView, ViewGroup parent) {
        ImageHolder holder = null;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(itemLayoutId, parent, false);
            holder = new ImageHolder();

            holder.photo = (SquareImageView) convertView.findViewById(R.id.iv_item_forget_verification);
            holder.loadingView = (GifImageView) convertView.findViewById(R.id.iv_item_forget_verification_loading);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // Pads with false up to position; for example, a first bind of position 4 on an empty list
        // adds five entries. This keeps the get and set calls here and in the listener in range.
        while (selected.size() <= position) {
            selected.add(false);
        }
        // The background is reapplied from the stored flag on every bind, since a recycled view
        // may still show another position's highlight.
        holder.photo.setBackgroundResource(selected.get(position) ? R.drawable.bg_stroke_red_8_photo : R.color.white);
        // The loading animation is decoded afresh from the raw resource on each bind.
        Movie movie = Movie.decodeStream(activity.getResources().openRawResource(R.raw.eui_logo_loadimg));
        holder.loadingView.setMovie(movie);

        Glide.with(activity).load(urls.get(position)).into(holder.photo);

        // The listener captures this holder and position; a rebind replaces it, so a tap always
        // toggles the position the view currently shows.
        final ImageHolder current = holder;
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView photo;
                int background;
                if (selected.get(position)) {
                    // selected: clear the highlight
                    photo = current.photo;
                    background = R.color.white;
                } else {
                    // not selected: highlight
                    photo = current.photo;
                    background = R.drawable.bg_stroke_red_8_photo;
                }
                // The background change and the flag flip go together, so the highlight and
                // getSelectedItems stay in step.
                photo.setBackgroundResource(background);
                selected.set(position, !selected.get(position));
            }
        });

        return convertView;
    }

    /**
     * Walks the flags in position order. Tapping position 2 and then position 0 still yields items
     * 0 and 2, in that order.
     */
    public JSONArray getSelectedItems() {
        JSONArray array = new JSONArray();
        for (int current = 0; current < selected.size(); current++) {
            if (selected.get(current)) {
                array.put(items.get(current));
            }
        }
        return array;
    }

    class ImageHolder {
        SquareImageView photo;
        GifImageView loadingView;
    }
}
