/*
 * Wraps DateTimePickerDialog in a support-library DialogFragment and passes it a start date, an
 * optional DateTimeType and a callback fragment, which must implement the dialog's
 * OnDateSetListener. On first creation these come from the constructor. After re-creation through
 * the no-argument constructor they are read back from the saved Bundle. onResume nudges the time
 * picker and then lets the dialog recompute which of its buttons look pressed.
 */
package eu.torvatia.mofahr.ui.datePicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TimePicker;

import eu.torvatia.mofahr.data.DateTimeType;

import java.util.Date;

@SuppressLint("ValidFragment")
public class DatePickerDialogFragment extends DialogFragment {

	private DateTimePickerDialog mDialog;
	private Fragment mCallback;
	private Date mDate;
	private DateTimeType mDateTimeType;
	private static final String SAVEDATE = "saveDate";
	private static final String SAVETYPE = "saveType";
	private static final String FRAGMENT = "fragment";	
	
	/**
	 * The framework uses this to re-create the fragment, leaving all fields null for
	 * onCreateDialog to fill from saved state.
	 */
	public DatePickerDialogFragment() {
		
	}
	
	
	public DatePickerDialogFragment(Fragment callback, Date date) {
		mCallback = callback;
		mDate = date;
	}
	
	
	public DatePickerDialogFragment(Fragment callback, Date date, DateTimeType dateTimeType) {
		mCallback = callback;
		mDate = date;
		mDateTimeType = dateTimeType;
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Saved state is read only for fields that no constructor set. When the date or callback
		// is null, this requires a non-null Bundle.
		if (mDate == null) {
			mDate = (Date) savedInstanceState.getSerializable(SAVEDATE);	
		}
		if (mDateTimeType == null && savedInstanceState != null && savedInstanceState.getSerializable(SAVETYPE) != null) {
			mDateTimeType = (DateTimeType) savedInstanceState.getSerializable(SAVETYPE);
		}
		if (mCallback == null) {
			// The callback is saved as its fragment id (see onSaveInstanceState) and found again
			// in the same fragment manager.
			mCallback = getFragmentManager().findFragmentById(savedInstanceState.getInt(FRAGMENT));
		}
		
		// The cast requires the callback fragment to implement
		// DateTimePickerDialog.OnDateSetListener.
		mDialog = new DateTimePickerDialog(getActivity(),
				(DateTimePickerDialog.OnDateSetListener) mCallback, mDate, true, mDateTimeType);
		
		return mDialog;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
				
		final TimePicker timePicker = mDialog.getTimePicker();
				
		// Reset and re-apply the current time so the picker refreshes its display
		if (timePicker != null) {
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			
			timePicker.setCurrentHour(0);
	        timePicker.setCurrentHour(hour);
	        timePicker.setCurrentMinute(0);
	        timePicker.setCurrentMinute(minute);
		}
		
		// This runs after the picker nudge, so the dialog's button states are computed from the
		// final picker values.
		mDialog.onResume();
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVEDATE, mDate);
		outState.putSerializable(SAVETYPE, mDateTimeType);
		// Only the id is saved, so the callback must be a fragment whose id can be found after
		// re-creation.
		outState.putInt(FRAGMENT, mCallback.getId());
		
		super.onSaveInstanceState(outState);
	}

}
