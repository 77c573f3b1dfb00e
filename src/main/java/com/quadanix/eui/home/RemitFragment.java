/*
 * Shows the remittance home screen: four tappable rows, each opening its own activity with a
 * slide-in animation, plus a status-bar spacer and two backgrounds loaded through Glide. The host
 * activity is cached in onCreate. Once the layout exists, onActivityCreated binds the rows and
 * applies the backgrounds, and onClick later uses the cached activity to start screens.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.activity.RemitMoneyStep1FillinAty;
import com.quadanix.eui.activity.RemitPayeeListAty;
import com.quadanix.eui.activity.RemitProblemAry;
import com.quadanix.eui.activity.RemitRecordAty;
import com.quadanix.eui.utils.ScreenUtil;

public class RemitFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

	/**
	 * Host activity captured in onCreate, when the fragment is already attached; Glide, the
	 * status-bar height lookup and every launch intent use it.
	 */
	private Activity activity;


	private LinearLayout root;
	private LinearLayout moneyLayout;		//RemitMoneyStep1FillinAty
	private LinearLayout payeeLayout;		//RemitPayeeListAty
	private LinearLayout recordLayout;		//RemitRecordAty
	private LinearLayout problemLayout;		//RemitProblemAry
	/**
	 * Spacer view that applyBackgrounds resizes to the status bar height and tints with the action
	 * bar color.
	 */
	private View statusBarView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("more", "RemitFragment, onCreate");

		initActivity();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("more", "RemitFragment, onCreateView");
		return inflater.inflate(R.layout.fragment_remit, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("more", "RemitFragment, onActivityCreated");

		// Views are looked up here rather than in onCreateView because initViews reads getView(),
		// which is set only after onCreateView returns. applyBackgrounds must follow because it
		// uses root, problemLayout and statusBarView.
		initViews(savedInstanceState);
		applyBackgrounds();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	protected void initActivity(){
		activity = getActivity();
	}

	/**
	 * All four rows share this fragment as their click listener, and onClick tells them apart by
	 * view id.
	 */
	protected void initViews (Bundle savedInstanceState){
		root = (LinearLayout)getView().findViewById(R.id.fg_ll_remit_bg);
		moneyLayout = (LinearLayout)getView().findViewById(R.id.ll_remit_money);
		payeeLayout = (LinearLayout)getView().findViewById(R.id.ll_remit_payee);
		recordLayout = (LinearLayout)getView().findViewById(R.id.ll_remit_record);
		problemLayout = (LinearLayout)getView().findViewById(R.id.ll_remit_problem);
		statusBarView = (View)getView().findViewById(R.id.view_remit_statusbar);

		moneyLayout.setOnClickListener(this);
		payeeLayout.setOnClickListener(this);
		recordLayout.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
	}
	
	protected void applyBackgrounds(){
		// Only KitKat and later get the spacer sizing and color; on older versions the spacer
		// keeps the size given by the layout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight(activity));
			statusBarView.setLayoutParams(params);
			statusBarView.setBackgroundColor(getResources().getColor(R.color.background_action_bar));
		}


		// Glide loads the drawable asynchronously and calls onResourceReady later, so the
		// background appears after the view is shown. setBackground exists only from Jelly Bean,
		// so older devices keep the layout's own background.
		Glide.with( activity )
				.load(R.drawable.bg_remittance)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							root.setBackground(resource);
						}
					}
				});

		Glide.with( activity )
				.load(R.drawable.button_background_qa)
				.into(new SimpleTarget<Drawable>() {
					@Override
					public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							problemLayout.setBackground(resource);
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		// Each known row id picks a target activity; any other id returns early, so an intent
		// without a target is never started.
		switch(view.getId()){
			case R.id.ll_remit_money:
				intent.setClass(activity, RemitMoneyStep1FillinAty.class);
				break;
			case R.id.ll_remit_payee:
				// Sets a static flag on MainAty before the payee list starts, so the flag is
				// already set when that activity is created.
				MainAty.isFromRemit = true;
				intent.setClass(activity, RemitPayeeListAty.class);
				break;
			case R.id.ll_remit_record:
				intent.setClass(activity, RemitRecordAty.class);
				break;
			case R.id.ll_remit_problem:
				intent.setClass(activity, RemitProblemAry.class);
				break;

			default:
				return;
		}
		startActivity(intent);
		// Called right after startActivity so it replaces the default transition: the new screen
		// slides in from the right while this one uses no_amin.
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_amin);
	}


}
