/*
 * Shows a dialog with two seek bars for a start time and a destination time, each mirrored in a
 * text label, and optionally a checkbox that turns both bars on or off. The constructor inflates
 * the layout, wires the listeners and applies the initial values through setSliderValues. The
 * positive button hands the current bar positions and checkbox state to the OnDataSetListener.
 * Saving instance state stores both positions and the checkbox under fixed keys, and restoring
 * replays them through setSliderValues.
 */
package eu.torvatia.mofahr.ui.footpathPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

public class FootpathPickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	private static final String START = "start";
	private static final String DEST = "destination";
	private static final String NEIGHBOR = "neighbor";
	
	/**
	 * withCheckbox reports whether the checkbox was shown; when it is false, considerNeighbors is
	 * always passed as false.
	 */
	public interface OnDataSetListener {
		public void onDataSet(int start, int dest, boolean considerNeighbors, boolean withCheckbox);
	}
	
	private final OnDataSetListener mCallBack;
	private final SeekBar mStartPicker;
	private final SeekBar mDestPicker;
	private final TextView mStartMin;
	private final TextView mDestMin;
	/**
	 * Null when the dialog is built without the neighbor field, so every use first checks for
	 * null.
	 */
	private CheckBox mConsiderCheckbox;
	
	public FootpathPickerDialog(Context context, OnDataSetListener callBack, int timeStart, int timeDestination, boolean considerNeighborsValue, boolean withNeighborStationField) {
		super(context, 0);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View view = inflater.inflate(R.layout.footpath_picker_dialog, null);
		this.setView(view);
		
		mCallBack = callBack;
		mStartPicker = (SeekBar) view.findViewById(R.id.seekBarStart);
    	mDestPicker = (SeekBar) view.findViewById(R.id.seekBarDest);
    	mStartMin = (TextView) view.findViewById(R.id.textStartMin);
    	mDestMin = (TextView) view.findViewById(R.id.textDestMin);
    	
    	mStartPicker.setOnSeekBarChangeListener(this);
    	mDestPicker.setOnSeekBarChangeListener(this);
    	
    	// With the field, toggling the checkbox enables or disables the bars; without it, the
    	// views in checkBoxLayout are removed so no checkbox appears, and a different title is
    	// shown.
    	if (withNeighborStationField) {
	    	mConsiderCheckbox = (CheckBox) view.findViewById(R.id.checkBoxConsider);
	    	mConsiderCheckbox.setOnCheckedChangeListener(this);
	    	setTitle(R.string.footpath_picker_dialog_neighborStation);
    	} else {
    		mConsiderCheckbox = null;
    		LinearLayout layout = (LinearLayout) view.findViewById(R.id.checkBoxLayout);
    		layout.removeAllViews();
    		setTitle(R.string.footpath_picker_dialog_title);
    	}
		this.setCanceledOnTouchOutside(false);
		
		setIcon(0);
		// Only the positive button uses this dialog as its listener; the negative button has none,
		// so it just closes the dialog without calling back.
		setButton(AlertDialog.BUTTON_POSITIVE, getContext().getText(R.string.global_set), this);
		setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getText(R.string.global_cancel),
				(DialogInterface.OnClickListener) null);
		// Must run after the branch above, because setSliderValues reads mConsiderCheckbox to
		// decide whether to apply the checkbox state.
		setSliderValues(timeStart, timeDestination, considerNeighborsValue);
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button is routed here, so which is not inspected; with a null callback
		// a click reports nothing.
		if(mCallBack != null) {
			if (mConsiderCheckbox == null) {
				mCallBack.onDataSet(mStartPicker.getProgress(), mDestPicker.getProgress(), false, false);
			} else {
				mCallBack.onDataSet(mStartPicker.getProgress(), mDestPicker.getProgress(), mConsiderCheckbox.isChecked(), true);
			}
		}
	}

	/**
	 * Labels are set here directly because setProgress from code arrives in onProgressChanged with
	 * fromUser false, which does not update them. For example, (5, 10, false) with a checkbox
	 * gives bars at 5 and 10, labels "5" and "10", an unchecked box and both bars disabled.
	 * setSliderEnabled is called explicitly because setChecked raises no change event when the
	 * state is unchanged.
	 */
	private void setSliderValues(int start, int destination, boolean consider) {
		mStartPicker.setProgress(start);
		mStartMin.setText(String.valueOf(start));
		mDestPicker.setProgress(destination);
		mDestMin.setText(String.valueOf(destination));
		if (mConsiderCheckbox != null) {
			mConsiderCheckbox.setChecked(consider);
			setSliderEnabled(consider);
		}
	}

	private void setSliderEnabled(boolean enabled) {
		mStartPicker.setEnabled(enabled);
		mDestPicker.setEnabled(enabled);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Guards against events from any other compound button that uses this listener.
		if (buttonView == mConsiderCheckbox) {
			setSliderEnabled(isChecked);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user update the labels; values set from code are labelled in
		// setSliderValues.
		if (fromUser) {
			if (seekBar == mStartPicker) {
				mStartMin.setText(String.valueOf(progress));
			}
			if (seekBar == mDestPicker) {
				mDestMin.setText(String.valueOf(progress));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Nothing to do
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Nothing to do
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		// The keys START, DEST and NEIGHBOR are added to the bundle from super, so
		// onRestoreInstanceState reads them back from the same bundle.
		state.putInt(START, mStartPicker.getProgress());
		state.putInt(DEST, mDestPicker.getProgress());
		if (mConsiderCheckbox != null) {
			state.putBoolean(NEIGHBOR, mConsiderCheckbox.isChecked());
		} else {
			// Without a checkbox, false is stored, matching what onClick reports in that case.
			state.putBoolean(NEIGHBOR, false);
		}
		return state;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int start = savedInstanceState.getInt(START);
		int dest = savedInstanceState.getInt(DEST);
		boolean neighbor = savedInstanceState.getBoolean(NEIGHBOR);
		// Replays through setSliderValues, so the bars' enabled state again follows the restored
		// checkbox value.
		setSliderValues (start, dest, neighbor);
	}

}
