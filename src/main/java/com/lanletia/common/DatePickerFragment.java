/*
 * Shows a date dialog that opens on today's date and writes the chosen date into the txtDOB field
 * of the hosting screen. That field must exist in the activity, and the yyyy-MM-dd text it gets is
 * the form isValidDOB accepts.
 */
package com.lanletia.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import com.lanletia.mobile.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the picked date into the hosting screen's txtDOB as yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		// Start on today's date
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
	
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day){
		// The month is counted from 0
		EditText txtDOB = (EditText) getActivity().findViewById(R.id.txtDOB);
		// Calendar months start at 0, so month 0 and day 5 become "01" and "05".
		txtDOB.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
	}

}
