/*
 * Supplies the pages of a promotion dialog's pager, one page per entry of a JSON array. Each page
 * loads imgUrl through Glide with rounded corners and wires the ok button, the image and the
 * cancel button. Those link to handleJump or dismiss the shared PromotionDialog. jumpType decides
 * which buttons and spacer views a page shows, and the page count decides the cancel label and
 * whether tapping the image acts.
 */
package com.quadanix.eui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quadanix.eui.R;
import com.quadanix.eui.dialog.PromotionDialog;
import com.quadanix.eui.util.ClickDebouncer;
import com.quadanix.eui.util.LinkOpener;
import com.quadanix.eui.util.RoundedCornerTransform;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionPagerAdapter extends PagerAdapter {
	
	private Activity activity;
	private int layoutID;
	private JSONArray promotions;
	private PromotionDialog dialog;
	
	public PromotionPagerAdapter(Activity activity, int layoutID, JSONArray promotions, PromotionDialog dialog) {
		
		this.activity = activity;
		
		this.layoutID = layoutID;
		
		this.promotions = promotions;

		this.dialog = dialog;
	}
	
	/**
	 * LinkOpener gets jumpType and data as strings, with optString giving "" for a missing key.
	 * Only EXTER_LINK also closes the dialog; every other type leaves it open.
	 */
	private void handleJump(JSONObject jsonObject) {
		// 跳转操作
		LinkOpener.openLink(activity, jsonObject.optString("jumpType"), jsonObject.optString("data"));

		if (jsonObject.optString("jumpType").equals("EXTER_LINK")) {
			dialog.dismiss();
		}
	}
	
	@Override
	public int getCount() {
		return promotions.length();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
	    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View promotionView = inflater.inflate(layoutID, container, false);
		
		Button okButton = promotionView.findViewById(R.id.view_btn_main_promotion_ok);
		Button cancelButton = promotionView.findViewById(R.id.view_btn_main_promotion_cancel);
		
		ImageView promotionImage = promotionView.findViewById(R.id.view_iv_main_promotion);
		
		View promotionTop = promotionView.findViewById(R.id.view_v_main_promotion_single_top);
		View promotionBottom = promotionView.findViewById(R.id.view_v_main_promotion_single_bottom);

		View promotionMulityBottom = promotionView.findViewById(R.id.view_v_main_promotion_mulity_bottom);

		//Show picture
		RequestOptions requestOptions = new RequestOptions().override(800).transforms(new RoundedCornerTransform(activity, activity.getResources().getDimensionPixelSize(R.dimen.btn_corner_12), 0));
		Glide.with(activity).load(promotions.optJSONObject(position).optString("imgUrl")).apply(requestOptions).into(promotionImage);

		// If an entry has no btnText, the label falls back to the notify_info_link_detail string.
		okButton.setText(promotions.optJSONObject(position).optString("btnText", activity.getString(R.string.notify_info_link_detail)));

		//Link click
		okButton.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View view) {
				 handleJump(promotions.optJSONObject(position));
	         }
	    });

		promotionImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the image only jumps when the dialog holds exactly one promotion. With
				// several pages, only the ok button jumps.
				if (promotions.length() == 1) {
					handleJump(promotions.optJSONObject(position));
				}
			}
		});
		
		//Close all
		cancelButton.setText(activity.getString(promotions.length() > 1 ? R.string.tools_close_all : R.string.tools_close));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Repeated taps that come too quickly are ignored, so dismiss is not run again.
				if (ClickDebouncer.isRapidClick()) {
					return;
				}
				dialog.dismiss();
			}
		});

		int jumpCode;

		switch (promotions.optJSONObject(position).optString("jumpType")) {
			case "INTER_LINK":
				jumpCode = 0;
				break;
			case "EXTER_LINK":
				jumpCode = 1;
				break;
			case "PRIZE_EVENT":
				jumpCode = 2;
				break;
			case "ACTIVITY":
				jumpCode = 3;
				break;
			case "NEWS":
				jumpCode = 4;
				break;
			case "NONE":
				jumpCode = 5;
				break;
			default:
				jumpCode = -1;
				break;
		}
		// isNotify is true only for NONE (5) and for unknown types (-1). Example: NEWS maps to 4,
		// so the ok button shows and the spacers hide; NONE hides the ok button and shows the
		// multi-page bottom when there are 3 pages, or the single top and bottom spacers when
		// there is 1.
		boolean isNotify = (jumpCode != 0 && jumpCode != 1 && jumpCode != 2 && jumpCode != 3 && jumpCode != 4);
				
		// 調整按鈕
		if (isNotify) {
			if (promotions.length() > 1) {
				promotionTop.setVisibility(View.GONE);
				promotionBottom.setVisibility(View.GONE);
				
				promotionMulityBottom.setVisibility(View.VISIBLE);
			}
			else {
				promotionTop.setVisibility(View.VISIBLE);
				promotionBottom.setVisibility(View.VISIBLE);
				
				promotionMulityBottom.setVisibility(View.GONE);
			}
			
			okButton.setVisibility(View.GONE);
		}
		else {
			promotionTop.setVisibility(View.GONE);
			promotionBottom.setVisibility(View.GONE);
			
			promotionMulityBottom.setVisibility(View.GONE);
			
			okButton.setVisibility(View.VISIBLE);
		}

		cancelButton.setVisibility(View.VISIBLE);
		
		ViewGroup parent = (ViewGroup) promotionImage.getParent();
		 // 需要将其先从父容器中移除，才能加入到新容器中
	    if (parent != null) {
	        parent.removeView(promotionView);
	    }
		
		container.addView(promotionView);
		
		return promotionView;		
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}


}
