/*
 * Shows a pager of promotions from a JSON array, one page per entry, with a row of dots marking
 * the page in view. setPromotions must be called before the first show, because onCreate calls
 * setupPager. setupPager builds the adapter from the array and the dot row from its length. A
 * scroll listener recolours the dots as the pager moves. The window is full width and
 * non-focusable until show has run.
 */
package com.quadanix.eui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanix.eui.R;
import com.quadanix.eui.adapter.PromotionPagerAdapter;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.widgets.ControlScrollViewPager;

import org.json.JSONArray;

public class PromotionDialog extends Dialog implements View.OnClickListener {
    public Activity activity;

    private ControlScrollViewPager viewPager;
    private LinearLayout dotArea;
    private JSONArray promotions;
	private PromotionPagerAdapter adapter;
	/**
	 * Holds this dialog so it can be handed to the adapter; it is set in the constructor.
	 */
	private PromotionDialog dialog;
	private ImageView[] dots;
	/**
	 * Never changed in the shown code, so the pager always opens on the first promotion.
	 */
	private int currentPage = 0;

	public PromotionDialog(Activity a) {
		super(a, R.style.MyDialog);
		this.activity = a;
		dialog = this;
	}

	private void buildDots() {

		// With a single promotion the dot row is hidden and no dot array is built. INVISIBLE keeps
		// the row's space in the layout.
		if (promotions.length() == 1) dotArea.setVisibility(View.INVISIBLE);
		else  {
			dotArea.setVisibility(View.VISIBLE);
	        dots = new ImageView[promotions.length()]; 
			// Clearing the row first keeps dots from piling up if the row is built again.
			dotArea.removeAllViews();
			for(int i=0; i< promotions.length(); i++){  
				dots[i] = new ImageView(activity);
				// The first dot starts highlighted to match page 0, and the rest use the dark
				// circle.
				dots[i].setBackgroundResource(i == 0 ? R.drawable.bg_circle_ffffff_8 : R.drawable.bg_circle_3e3e3e_8);  
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    	params.setMargins(15, 0, 15, 0);
				// The next setLayoutParams replaces this one, so each dot is sized by WRAP_CONTENT
				// and its drawable, with 15 px margins on each side.
				dots[i].setLayoutParams(new ViewGroup.LayoutParams(3, 3));           
				dots[i].setLayoutParams(params); 
				dotArea.addView(dots[i]);  
			}
		}
	}
	
	public PromotionDialog setPromotions(JSONArray promotions) {
		this.promotions = promotions;
		return this;
	}

	public PromotionDialog setDismissible(boolean dismissible) {
		this.setCancelable(dismissible);
		this.setCanceledOnTouchOutside(dismissible);
		return this;
	}

	protected void setupPager() {
		// Requires promotions to be set and the views found, so it runs at the end of onCreate.
		adapter = new PromotionPagerAdapter(activity, R.layout.view_main_promotion, promotions, dialog);
		buildDots();
		this.viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);
		viewPager.setScrollEnable(true);
		// Keeps up to 10 pages on each side of the current one alive, so swiping within that range
		// does not rebuild pages.
		viewPager.setOffscreenPageLimit(10);
	}

	@Override
	public void dismiss() {
        if (this.activity != null && this.isShowing()) {
            super.dismiss();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		setContentView(R.layout.dialog_main_promotion_ads);
		viewPager = (ControlScrollViewPager) findViewById(R.id.dialog_vp_promotion_ads);
		dotArea = (LinearLayout) findViewById(R.id.dialog_ll_promotion_dot_area);
        
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {

    		@Override
    		public void onPageScrollStateChanged(int value) {
    		}

    		@Override
    		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    			// position is the leftmost visible page during a drag, so the highlight follows
    			// the drag rather than waiting for a selection. Any exception while recolouring is
    			// logged and scrolling goes on.
    			try {
    				// Highlight the dot of the current page
    				for (int i = 0; i < dots.length; i++) {          
    					if (i == position) dots[i] .setBackgroundResource(R.drawable.bg_circle_white_8);
    					else dots[i] .setBackgroundResource(R.drawable.bg_circle_3e3e3e_8);
        			}
    			} catch (Exception e) {
    				Logger.logError(e.toString());
    			}
    		}

    		@Override
    		public void onPageSelected(int value) {
    		}
    	});
        
		setupPager();
	}

	@Override
	public void show() {
        if (this.activity != null && !this.isShowing()) {
	        super.show();
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
	}
}
