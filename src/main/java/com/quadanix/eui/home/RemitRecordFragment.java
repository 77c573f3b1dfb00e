/*
 * Lets the user pick a begin and end date for remittance records through two date-picker dialogs
 * and keeps the result in two static yyyy/MM/dd strings exposed by getBeginDate and getEndDate.
 * onCreate resets both to today, and onActivityCreated binds the two text fields and copies the
 * strings into them. Each tap opens a dialog seeded from the field's current text. On confirm, the
 * picked date is written back to both the field and the static string.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.BirthdayPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemitRecordFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {
	private Activity activity;

	private EditText beginEdit;			//起始日期
	private EditText endEdit;			//結束日期


	private BirthdayPickerDialog beginDialog;
	private BirthdayPickerDialog endDialog;

	/**
	 * Static, so the values outlive this fragment and other code can read the last chosen range;
	 * they are overwritten with today each time a new instance is created.
	 */
	private static String beginDate;
	private static String endDate;

	public static String getBeginDate(){
		return beginDate;
	}
	public static String getEndDate(){
		return endDate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_remit_record_common, container, false);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews(savedInstanceState);

		// Must run after initViews, which assigns the two fields it writes to.
		refreshDates();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void initData(){
		activity = getActivity();

		Date today = new Date();
		// Both start as today, so the range covers a single day until the user changes either end.
		beginDate = new SimpleDateFormat("yyyy/MM/dd").format(today);
		endDate = new SimpleDateFormat("yyyy/MM/dd").format(today);

	}



	protected void initViews (Bundle savedInstanceState){
		beginEdit = (EditText)getView().findViewById(R.id.edt_remit_record_common_begin);
		endEdit = (EditText)getView().findViewById(R.id.edt_remit_record_common_end);


		beginEdit.setOnClickListener(this);
		endEdit.setOnClickListener(this);

	}

	protected void refreshDates(){
		//日期
		beginEdit.setText(beginDate);
		endEdit.setText(endDate);



	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.edt_remit_record_common_begin:
				beginDialog = new BirthdayPickerDialog(activity);

				// An empty field leaves the dialog at its own default. Otherwise the text must be
				// three slash-separated integers, as this class writes them, or parseInt throws.
				if(!beginEdit.getText().toString().equals("")){
					String[] temp = beginEdit.getText().toString().split("/");
					int[] tempInt = new int[3];
					tempInt[0] = Integer.parseInt(temp[0]);
					tempInt[1] = Integer.parseInt(temp[1]);
					tempInt[2] = Integer.parseInt(temp[2]);
					beginDialog.setDate(tempInt);
				}

				beginDialog.setTitleText(getResources().getString(R.string.remit_record_common_dialog_begin))
						.setDismissible(true)
						.setFinishListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the picked values in the order setDate took them and pads month
						// and day to two digits; for example, 3 and 5 become "/03/05", while the
						// year is written as is.
						int[] dataGet = beginDialog.getDate();
						String data = String.valueOf(dataGet[0]);
						data += "/";
						if (dataGet[1] > 9) {
							data += String.valueOf(dataGet[1]);
						} else {
							data += "0" + String.valueOf(dataGet[1]);
						}
						data += "/";
						if (dataGet[2] > 9) {
							data += String.valueOf(dataGet[2]);
						} else {
							data += "0" + String.valueOf(dataGet[2]);
						}
						// The field and the static string get the same text, so a later tap
						// reseeds the dialog with this date.
						beginEdit.setText(data);
						beginDate = data;

						beginDialog.dismiss();


					}
				}).show();
				break;

			case R.id.edt_remit_record_common_end:
				endDialog = new BirthdayPickerDialog(activity);

				if(!endEdit.getText().toString().equals("")){
					String[] temp = endEdit.getText().toString().split("/");
					int[] tempInt = new int[3];
					tempInt[0] = Integer.parseInt(temp[0]);
					tempInt[1] = Integer.parseInt(temp[1]);
					tempInt[2] = Integer.parseInt(temp[2]);
					endDialog.setDate(tempInt);
				}

				// Same flow as the begin branch, but the title is read through the activity's
				// resources instead of the fragment's.
				endDialog.setTitleText(activity.getResources().getString(R.string.remit_record_common_dialog_end))
						.setDismissible(true)
						.setFinishListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int[] dataGet = endDialog.getDate();
						String data = String.valueOf(dataGet[0]);
						data += "/";
						if (dataGet[1] > 9) {
							data += String.valueOf(dataGet[1]);
						} else {
							data += "0" + String.valueOf(dataGet[1]);
						}
						data += "/";
						if (dataGet[2] > 9) {
							data += String.valueOf(dataGet[2]);
						} else {
							data += "0" + String.valueOf(dataGet[2]);
						}
						endEdit.setText(data);
						endDate = data;

						endDialog.dismiss();

					}
				}).show();
				break;

			default:
				break;
		}

	}


}
