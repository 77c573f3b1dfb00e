package com.quadanix.eui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of five stars: tapping star n lights stars 1..n and makes n the rating. Starts at 0.
 * Views given as children in a layout are placed after the stars.
 */
public class RatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;

    private final ImageView[] stars = new ImageView[STAR_COUNT];
    private float starStep = 0;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = Math.round(40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < STAR_COUNT; i++) {
            final int rating = i + 1;
            ImageView star = new ImageView(context);
            star.setLayoutParams(new LayoutParams(size, size));
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStarStep(rating);
                }
            });
            stars[i] = star;
            addView(star);
        }
        setStarStep(0);
    }

    /** The number of stars chosen, 0 to 5. */
    public float getStarStep() {
        return starStep;
    }

    private void setStarStep(float step) {
        starStep = step;
        for (int i = 0; i < STAR_COUNT; i++) {
            stars[i].setImageResource(i < step
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }
}
