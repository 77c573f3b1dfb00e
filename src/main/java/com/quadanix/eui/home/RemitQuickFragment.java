/*
 * Offers five quick date-range choices for remittance records and keeps the chosen range in two
 * static strings that other code reads through getStartDate and getEndDate. One shared listener is
 * built in onCreate and attached to the radio buttons once the layout exists. The one-week button
 * is then checked, so a range is set as soon as the screen appears. Dates use the yyyy/MM/dd
 * pattern, with today as the end.
 */
package com.quadanix.eui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.quadanix.eui.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RemitQuickFragment extends androidx.fragment.app.Fragment {

	private RadioButton weekRadio;			//快速選擇：一周以內
	private RadioButton twoWeekRadio;		//快速選擇：2週以內
	private RadioButton monthRadio;			//快速選擇：1個月以內
	private RadioButton threeMonthRadio;	//快速選擇：3個月以內
	private RadioButton sixMonthRadio;		//快速選擇：6個月以內

	private CompoundButton.OnCheckedChangeListener checkListener;

	/**
	 * Static, so the range outlives this fragment and is shared by every instance; both are null
	 * until a button is first checked.
	 */
	private static String startDate;
	private static String endDate;

	/**
	 * Relies on Calendar being lenient by default, so a day below 1 rolls back into earlier
	 * months. For example, day 3 minus 7 gives day -4, which becomes four days before the previous
	 * month's last day.
	 */
	public static Date minusDays(Date date, int days){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days);
		return calendar.getTime();
	}

	public static String getStartDate(){
		return startDate;
	}
	public static String getEndDate(){
		return endDate;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built before the views exist so that initViews, run later from onActivityCreated, has a
		// non-null listener to attach.
		initListener();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_remit_record_quick, container, false);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews(savedInstanceState);

		selectDefault();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	protected void initListener(){
		getActivity();

		checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked events are ignored, so only the button that turns on rewrites the
				// range.
				if(isChecked){

					Date today = new Date();
					switch (buttonView.getId()){
						case R.id.rb_remit_record_quick_week:
							//選擇一周以內　起始 從今天開始算起
							endDate = new SimpleDateFormat("yyyy/MM/dd").format(today);
							startDate = new SimpleDateFormat("yyyy/MM/dd").format(minusDays(today, 7));
							break;
						case R.id.rb_remit_record_quick_2week:
							endDate = new SimpleDateFormat("yyyy/MM/dd").format(today);
							startDate = new SimpleDateFormat("yyyy/MM/dd").format(minusDays(today, 14));
							break;
						case R.id.rb_remit_record_quick_month:
							endDate = new SimpleDateFormat("yyyy/MM/dd").format(today);
							// Month ranges are counted as a fixed 30, 90 and 180 days, not as
							// calendar months.
							startDate = new SimpleDateFormat("yyyy/MM/dd").format(minusDays(today, 30));
							break;
						case R.id.rb_remit_record_quick_3month:
							endDate = new SimpleDateFormat("yyyy/MM/dd").format(today);
							startDate = new SimpleDateFormat("yyyy/MM/dd").format(minusDays(today, 90));
							break;
						case R.id.rb_remit_record_quick_6month:
							endDate = new SimpleDateFormat("yyyy/MM/dd").format(today);
							startDate = new SimpleDateFormat("yyyy/MM/dd").format(minusDays(today, 180));
							break;

					}
				}
			}
		};
	}


	protected void initViews (Bundle savedInstanceState){
		weekRadio = (RadioButton)getView().findViewById(R.id.rb_remit_record_quick_week);
		twoWeekRadio = (RadioButton)getView().findViewById(R.id.rb_remit_record_quick_2week);
		monthRadio = (RadioButton)getView().findViewById(R.id.rb_remit_record_quick_month);
		threeMonthRadio = (RadioButton)getView().findViewById(R.id.rb_remit_record_quick_3month);
		sixMonthRadio = (RadioButton)getView().findViewById(R.id.rb_remit_record_quick_6month);

		//監聽
		weekRadio.setOnCheckedChangeListener(checkListener);
		twoWeekRadio.setOnCheckedChangeListener(checkListener);
		monthRadio.setOnCheckedChangeListener(checkListener);
		threeMonthRadio.setOnCheckedChangeListener(checkListener);
		sixMonthRadio.setOnCheckedChangeListener(checkListener);

	}

	/**
	 * Checking the button fires checkListener when it was not already checked, which fills
	 * startDate and endDate with the last seven days ending today.
	 */
	protected void selectDefault(){
		//default radio
		weekRadio.setChecked(true);

	}




}
