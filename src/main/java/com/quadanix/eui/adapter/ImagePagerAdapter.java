/*
 * Feeds a ViewPager from a fixed list of ImageViews that repeats without end. Every position wraps
 * by modulo onto the image and caption lists, and tapping a page logs its caption.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadanix.eui.util.Logger;

import java.util.ArrayList;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /**
     * Starts at Integer.MAX_VALUE so paging runs on without end; setCount can lower it.
     */
    private int count = Integer.MAX_VALUE;
    private ArrayList<ImageView> images;
    private ArrayList<String> captions;

    public ImagePagerAdapter(Activity activity, ArrayList<ImageView> items, ArrayList<String> text) {
        images = items;
        captions = text;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Position 7 with 3 images picks index 1. The images list must not be empty, or the modulo
        // throws ArithmeticException.
        ImageView image = images.get(position % images.size());
        image.setAdjustViewBounds(true);
        // destroyItem leaves pages attached, so a reused ImageView may still have a parent. It is
        // detached first because addView throws for a child that already has one.
        ViewGroup parent = (ViewGroup) image.getParent();
        if (null != parent) {
            parent.removeView(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logInfo(captions.get(position % captions.size()));
            }
        });
        container.addView(image);
        return image;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
