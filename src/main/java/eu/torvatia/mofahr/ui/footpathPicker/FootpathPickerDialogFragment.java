/*
 * Wraps FootpathPickerDialog in a DialogFragment so the dialog can be rebuilt after the fragment
 * is recreated. The argument constructor records the calling fragment and the initial values in a
 * SavedInstance. onSaveInstanceState stores that object and, when possible, the callback fragment
 * keyed by its class name. On a recreated instance built with no arguments, onCreateDialog reads
 * both back. The callback is cast to OnDataSetListener, so the calling fragment must implement
 * that interface.
 */
package eu.torvatia.mofahr.ui.footpathPicker;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class FootpathPickerDialogFragment extends DialogFragment {
	private static final String SAVESTATE = "saveState";
	private SavedInstance mSavedState;
	private Fragment callback;

	/**
	 * Used when the framework recreates the fragment; it leaves mSavedState null, which
	 * onCreateDialog takes as the signal to restore from the bundle.
	 */
	public FootpathPickerDialogFragment() {
	
	}
	
	/**
	 * The callback's class name becomes the key under which the callback is saved and later looked
	 * up.
	 */
	@SuppressLint("ValidFragment") public FootpathPickerDialogFragment(Fragment callback, int timeStart, int timeDestination, boolean considerNeighborsValue, boolean withNeighborStationField) {
		this.callback = callback;
		String fragmentName = callback.getClass().getName();
		mSavedState = new SavedInstance(fragmentName, timeStart, timeDestination, considerNeighborsValue, withNeighborStationField);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Without constructor arguments the state and callback come from the saved instance
		if (mSavedState == null){
        	mSavedState = (SavedInstance) savedInstanceState.getSerializable(SAVESTATE);
        	// Uses the same class-name key that onSaveInstanceState passed to putFragment.
        	callback = getFragmentManager().getFragment(savedInstanceState, mSavedState.parentFragmentName);
        }
		return new FootpathPickerDialog(getActivity(), (FootpathPickerDialog.OnDataSetListener) callback, mSavedState.timeStart, mSavedState.timeDestination, mSavedState.considerNeighborsValue, mSavedState.withNeighborStationField);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVESTATE, mSavedState);
		if (null != callback && callback.isAdded()){
			// Skipped when there is no callback or the manager has let it go, leaving nothing to
			// restore under that name.
			getFragmentManager().putFragment(outState, callback.getClass().getName(), callback);
		}
		super.onSaveInstanceState(outState);
	}
}
