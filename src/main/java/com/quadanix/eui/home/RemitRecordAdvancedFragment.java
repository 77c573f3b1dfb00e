/*
 * Filter panel for a remittance record search: the user picks a begin date, an end date and a
 * payment status, and the choices are published through static getters so other code can read them
 * without a reference to the fragment. onCreate loads today's date and the status arrays,
 * onCreateView inflates the layout, and onActivityCreated then binds views and writes defaults.
 * setDefaultValues depends on that order because it needs both the views and statusIds. Dates are
 * kept as yyyy/MM/dd strings, which the click handler splits back into numbers for the picker.
 */
package com.quadanix.eui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quadanix.eui.R;
import com.quadanix.eui.dialog.BirthdayPickerDialog;
import com.quadanix.eui.dialog.ListDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RemitRecordAdvancedFragment extends Fragment implements View.OnClickListener {
    private BirthdayPickerDialog beginDatePicker;
    private BirthdayPickerDialog endDatePicker;
    private EditText beginDateEdit;
    private  EditText endDateEdit;
    /**
     * Static so the getters can return the latest choice; the value is shared by every instance
     * and outlives this fragment's views.
     */
    private static String beginDate;
    private  static String endDate;
    private RelativeLayout statusLayout;
    private TextView statusText;
    private ListDialog statusDialog;
    //Array status
    private String[] statusLabels;
    private String[] statusIds;
   /**
    * Set to statusIds[0] by setDefaultValues, and changed after that only when an item is chosen
    * in the status dialog.
    */
   private static String selectedStatus;

    /**
     * Captured in onCreate and used as the context for every picker and list dialog.
     */
    private Activity hostActivity;

    public RemitRecordAdvancedFragment() {
        // Required empty public constructor
    }

    public static String getBeginDate(){
        return  beginDate;
    }
    public static String getEndDate(){
        return endDate;
    }
    public static String getStatusId(){
        return  selectedStatus;
    }

    /**
     * A new ListDialog is built on every tap, filled from the arrays loaded in initState.
     */
    private void showStatusDialog() {
        statusDialog = new ListDialog(hostActivity);
        statusDialog.setTitleText(getResources().getString(R.string.remit_record_advanced_select))
                .setDismissable(true)
                .setListType("PaymentStatus")
                .setItems(statusIds,statusLabels)
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The clicked position i indexes both arrays, so the label shown and the
                        // id stored stay matched.
                        statusText.setText(statusLabels[i]);
                        selectedStatus=statusIds[i];
                        statusDialog.dismiss();
                    }
                })
                .show();

    }

    protected void initState(){
        hostActivity = getActivity();
        Date date = new Date();
        // Both fields format the same Date, so the range starts as a single day, from today to
        // today.
        beginDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
        endDate = new SimpleDateFormat("yyyy/MM/dd").format(date);
        statusLabels = getResources().getStringArray(R.array.transferStatusRecord);
        statusIds = getResources().getStringArray(R.array.transferStatusID);

    }

    protected void initViews(Bundle savedInstanceState){
        // getView is non-null only after onCreateView, which is why this runs from
        // onActivityCreated.
        beginDateEdit =(EditText)getView().findViewById(R.id.edt_remit_record_advanced_begin);
        endDateEdit = (EditText) getView().findViewById(R.id.edt_remit_record_advanced_end);
        statusLayout = (RelativeLayout)getView().findViewById(R.id.rl_remit_record_advanced_status);
        statusText = (TextView) getView().findViewById(R.id.tv_remit_record_advanced_status);
        beginDateEdit.setOnClickListener(this);
        endDateEdit.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
    }

    protected void setDefaultValues(){
        beginDateEdit.setText(beginDate);
        endDateEdit.setText(endDate);
        // The default status is the first id; the status text view is not changed here.
        selectedStatus = statusIds[0];
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        setDefaultValues();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.edt_remit_record_advanced_begin:
                beginDatePicker = new BirthdayPickerDialog(hostActivity);
                // An empty field leaves the picker at its own default. Otherwise the text is split
                // on slashes into year, month and day, so it must hold three numeric parts, as
                // written by initState or the finish listener.
                if (!beginDateEdit.getText().toString().equals("")){
                    String[] date = beginDateEdit.getText().toString().split("/");
                    int[] parts = new int[]{Integer.parseInt(date[0]),Integer.parseInt(date[1]),
                            Integer.parseInt(date[2])};
                    beginDatePicker.setDate(parts);

                }
                beginDatePicker.setTitleText(getResources().getString(R.string.remit_record_common_dialog_begin))
                                .setDismissible(true)
                                .setFinishListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int[] date = beginDatePicker.getDate();
                                        // Months and days below 10 get a leading zero, so month 3
                                        // and day 12 become "03" and "12". This keeps the stored
                                        // string in the yyyy/MM/dd shape that initState writes and
                                        // the parser above reads back.
                                        String month = date[1] > 9 ? String.valueOf(date[1]) : "0" + String.valueOf(date[1]);
                                        String day = date[2] > 9 ? String.valueOf(date[2]) : "0" + String.valueOf(date[2]);
                                        String result = String.valueOf(date[0]) + "/" + month + "/" + day;
                                        beginDateEdit.setText(result);
                                        // The static copy is updated together with the field, so
                                        // getBeginDate returns the picked date.
                                        beginDate = result;
                                        beginDatePicker.dismiss();
                                    }
                                })
                        .show();
                break;
            case R.id.edt_remit_record_advanced_end:
                endDatePicker = new BirthdayPickerDialog(hostActivity);
                // Same round trip as the begin date: parse the current text into the picker, then
                // on finish write zero-padded text to both the field and the static endDate.
                if (!endDateEdit.getText().toString().equals("")){
                    String[] date = endDateEdit.getText().toString().split("/");
                    int[] parts = new int[]{Integer.parseInt(date[0]),Integer.parseInt(date[1]),
                            Integer.parseInt(date[2])};
                    endDatePicker.setDate(parts);
                }
                endDatePicker.setTitleText(hostActivity.getResources().getString(R.string.remit_record_common_dialog_end))
                        .setDismissible(true)
                        .setFinishListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int[] date = endDatePicker.getDate();
                                String month = date[1] > 9 ? String.valueOf(date[1]) : "0" + String.valueOf(date[1]);
                                String day = date[2] > 9 ? String.valueOf(date[2]) : "0" + String.valueOf(date[2]);
                                String result = String.valueOf(date[0]) + "/" + month + "/" + day;
                                endDateEdit.setText(result);
                                endDate = result;
                                endDatePicker.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.rl_remit_record_advanced_status:
                showStatusDialog();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // initState runs here, before any view exists, so the dates and status arrays are ready
        // when onActivityCreated applies the defaults.
        initState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savendInstanceState){
        return inflater.inflate(R.layout.fragment_remit_record_advanced,container,false);
    }

    @Override
    public void onPause(){
        super.onPause();
    }
}
