/*
 * Builds an AlertDialog with a DatePicker, a TimePicker and three shortcut buttons that jump to
 * now, now plus 15 minutes or now plus 60 minutes. When a DateTimeType is given, an extended
 * layout adds mAbfahrt and mAnkunft, which choose DEPARTURE or ARRIVAL. All buttons work through
 * touch handling and their pressed state, and setTimeButtons recomputes that state after every
 * date or time change by comparing the pickers with the clock to the minute. The positive button
 * hands the picked values and type to the OnDateSetListener. Save, restore and onResume keep the
 * pickers and the highlighting in step.
 */
package eu.torvatia.mofahr.ui.datePicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.DateTimeType;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, View.OnTouchListener,
		DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener,
		DialogInterface.OnKeyListener {

	private static final String IS_24_HOUR = "is24hour";
	private static final String MINUTE = "minute";
	private static final String HOUR = "hour";
	private static final String DAY = "day";
	private static final String MONTH = "month";
	private static final String YEAR = "year";
	private static final String SAVETYPE = "saveType";

	private final DatePicker mDatePicker;
	private final TimePicker mTimePicker;
	private final Button mNow;
	private final Button mQuarterHour;
	private final Button mOneHour;
	/**
	 * These stay null with the basic layout; the null checks in setDateTimeTypeButtons and the
	 * type check in onTouch depend on that.
	 */
	private Button mAbfahrt;
	private Button mAnkunft;
	/**
	 * A null value selects the basic layout. Otherwise it holds the current choice, which touches
	 * change and which is passed to the listener.
	 */
	private DateTimeType mDateTimeType;

	private final OnDateSetListener mCallBack;

	public static interface OnDateSetListener {
		/**
		 * The month is DatePicker's zero-based month, so January is 0.
		 */
		public void onDateSet(int year, int month, int day, int hour, int minute, DateTimeType dateTimeType);
	}

	public DateTimePickerDialog(Context context, OnDateSetListener callBack, Date date,
			boolean is24HourView, DateTimeType dateTimeType) {
		super(context, 0);

		mCallBack = callBack;
		mDateTimeType = dateTimeType;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		if (mDateTimeType == null) {
			view = inflater.inflate(R.layout.date_time_picker_dialog, null);
		} else  {
			view = inflater.inflate(R.layout.date_time_picker_dialog_ext, null);
			mAbfahrt = (Button) view.findViewById(R.id.buttonAbfahrt);
			mAbfahrt.setOnTouchListener(this);
			mAnkunft = (Button) view.findViewById(R.id.buttonAnkunft);
			mAnkunft.setOnTouchListener(this);
			// This runs before the pickers are assigned, which works because it touches only the
			// two type buttons.
			setDateTimeTypeButtons(mDateTimeType);
		}
		
		setView(view);

		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker1);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker1);
		mNow = (Button) view.findViewById(R.id.buttonNow);
		mQuarterHour = (Button) view.findViewById(R.id.buttonQuarterHour);
		mOneHour = (Button) view.findViewById(R.id.buttonOneHour);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// init also registers this dialog as the date listener, so later date changes reach
		// onDateChanged.
		mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), this);

		mTimePicker.setIs24HourView(is24HourView);
		mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		mTimePicker.setOnTimeChangedListener(this);

		mNow.setOnTouchListener(this);
		mQuarterHour.setOnTouchListener(this);
		mOneHour.setOnTouchListener(this);
		
		// Highlights a shortcut if the start date matches now, now+15 or now+60 to the minute.
		setTimeButtons(date);

		setOnKeyListener(this);
		setCanceledOnTouchOutside(false);

		setIcon(0);
		setCustomTitle(null);

		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.global_set), this);
		// The negative button has no listener, so it closes the dialog without calling back.
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.global_cancel),
				(DialogInterface.OnClickListener) null);
	}

	/**
	 * Only the positive button is wired to this method. Nothing is reported when no listener was
	 * given.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (mCallBack != null) {
			mDatePicker.clearFocus();
			mTimePicker.clearFocus();
			mCallBack.onDateSet(mDatePicker.getYear(),
					mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
					mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute(),
				    mDateTimeType);
		}
	}

	/**
	 * The parameters are ignored and the time is rebuilt from both pickers. Seconds left over from
	 * getInstance do not matter, because isDateNow compares only down to the minute.
	 */
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(mDatePicker.getYear(), mDatePicker.getMonth(),mDatePicker.getDayOfMonth(), 
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		
		setTimeButtons(cal.getTime());
	}

	/**
	 * The hour and minute come from the callback arguments, and the date comes from the
	 * DatePicker.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(mDatePicker.getYear(), mDatePicker.getMonth(),mDatePicker.getDayOfMonth(), hourOfDay, minute);
		
		setTimeButtons(cal.getTime());
	}

	public TimePicker getTimePicker() {
		return mTimePicker;
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
	      
		// Each picker field is stored under its own key so onRestoreInstanceState can rebuild the
		// pickers; the type is stored too.
		state.putSerializable(SAVETYPE, mDateTimeType);
  	    state.putInt(YEAR, mDatePicker.getYear());
	    state.putInt(MONTH, mDatePicker.getMonth());
	    state.putInt(DAY, mDatePicker.getDayOfMonth());
	    state.putInt(HOUR, mTimePicker.getCurrentHour());
	    state.putInt(MINUTE, mTimePicker.getCurrentMinute());
	    state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
	    
	    return state;
	 }
	
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The type is restored before its buttons are re-pressed, because setDateTimeTypeButtons
		// reads the field.
		mDateTimeType = (DateTimeType) savedInstanceState.getSerializable(SAVETYPE);
		setDateTimeTypeButtons(mDateTimeType);
		
		int year = savedInstanceState.getInt(YEAR);
		int month = savedInstanceState.getInt(MONTH);
		int day = savedInstanceState.getInt(DAY);
		
		mDatePicker.init(year, month, day, this);
		
		int hour = savedInstanceState.getInt(HOUR);
		int minute = savedInstanceState.getInt(MINUTE);
		// The 24-hour mode is set before the hour so the restored hour is applied in the right
		// mode.
		mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
		mTimePicker.setCurrentHour(hour);
		mTimePicker.setCurrentMinute(minute);
	}
	
	
	/**
	 * DatePickerDialogFragment.onResume calls this. Time passes while the dialog is paused, so the
	 * highlighting is recomputed: a picker at 10:15 opened at 10:00 shows the quarter-hour button,
	 * and on resuming at 10:15 it shows the now button instead.
	 */
	void onResume() {
		setDateTimeTypeButtons(mDateTimeType);
		
		Calendar cal = Calendar.getInstance();
		cal.set(mDatePicker.getYear(), mDatePicker.getMonth(),mDatePicker.getDayOfMonth(), 
				mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		
		setTimeButtons(cal.getTime());
	}
	

	/**
	 * Returning true consumes every touch. These buttons therefore get no click handling, and
	 * their pressed look is set only here and in the setters below.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if (mNow != null && mQuarterHour != null && mOneHour != null) {
			// Only ACTION_DOWN acts; later events leave the touched button pressed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				v.setPressed(true);
				if (v == mNow) {
					mQuarterHour.setPressed(false);
					mOneHour.setPressed(false);
					updatePickers(Calendar.getInstance());
				} else if (v == mQuarterHour) {
					mNow.setPressed(false);
					mOneHour.setPressed(false);
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MINUTE, 15);
					updatePickers(cal);
				} else if (v == mOneHour) {
					mNow.setPressed(false);
					mQuarterHour.setPressed(false);
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.MINUTE, 60);
					updatePickers(cal);
				}
				
				// The type buttons exist only when a type was given. Separate checks let a
				// shortcut touch fall through both comparisons without effect.
				if (mDateTimeType != null) {
					if (v == mAbfahrt) {
						mDateTimeType = DateTimeType.DEPARTURE;
						mAnkunft.setPressed(false);
					} 
					
					if (v == mAnkunft) {
						mDateTimeType = DateTimeType.ARRIVAL;
						mAbfahrt.setPressed(false);
					}
				}
			}
		}		
		
		return true;
	}

	
	/**
	 * init keeps this dialog as the date listener while the pickers jump to the new date.
	 */
	private void updatePickers(Calendar cal) {
		mDatePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), this);

		mTimePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		mTimePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
	}
	
	
	/**
	 * The parameter only decides whether anything happens. Which button ends up pressed follows
	 * the field mDateTimeType.
	 */
	private void setDateTimeTypeButtons(DateTimeType dateTimeType) {
		if (dateTimeType != null && mAbfahrt != null && mAnkunft != null) {
			mAbfahrt.setPressed(false);
			mAnkunft.setPressed(false);
			if (mDateTimeType == DateTimeType.DEPARTURE) {
				mAbfahrt.setPressed(true);
			} 
			if (mDateTimeType == DateTimeType.ARRIVAL) {
				mAnkunft.setPressed(true);
			} 
		}
	}
	

	private void setTimeButtons(Date date) {
		if (mNow != null && mQuarterHour != null && mOneHour != null) {
			mNow.setPressed(false);
			mQuarterHour.setPressed(false);
			mOneHour.setPressed(false);
			
			// The order of the checks sets priority, and at most one shortcut ends up pressed.
			if (isDateNow(date)) {
				mNow.setPressed(true);
			} else if (isDateNow(date, 15)) {
				mQuarterHour.setPressed(true);
			} else if (isDateNow(date, 60)) {
				mOneHour.setPressed(true);
			}
		}
	}
	
	
	/**
	 * Shifts the clock by addMinutes and compares year, month, date, hour and minute, ignoring
	 * seconds. At 23:50 with addMinutes 15 the target is 00:05 on the next day, so the date fields
	 * must match that day.
	 */
	private boolean isDateNow(Date date, int addMinutes) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		
		now.add(Calendar.MINUTE, addMinutes);
		cal.setTime(date);
		
		if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
			now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
			now.get(Calendar.DATE) == cal.get(Calendar.DATE) &&
			now.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY) &&
			now.get(Calendar.MINUTE) == cal.get(Calendar.MINUTE)) {
			
			return true;
		}
		
		return false;
	}
	
	
	private boolean isDateNow(Date date) {
		return isDateNow(date, 0);
	}
	
	
	/**
	 * This only works when the TimePicker's first child is a LinearLayout. The soft keyboard is
	 * hidden through the window token of each of that layout's children.
	 */
	private void hideKeyboard() {
		InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mTimePicker.getChildAt(0) != null && (mTimePicker.getChildAt(0) instanceof LinearLayout)) {
			LinearLayout layout = (LinearLayout) mTimePicker.getChildAt(0);
			for (int i = 0; i < layout.getChildCount(); i++) {
				keyboard.hideSoftInputFromWindow(layout.getChildAt(i).getWindowToken(), 0);
  		  }
		}
	}

	@Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Enter hides the keyboard, and returning false leaves the key to the dialog's usual
		// handling.
		if (mTimePicker != null && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
		 	hideKeyboard();
		}
		
		return false;
    }	
}
