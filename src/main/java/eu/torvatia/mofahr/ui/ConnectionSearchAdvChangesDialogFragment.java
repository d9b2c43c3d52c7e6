package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

public class ConnectionSearchAdvChangesDialogFragment extends DialogFragment {
	private static final String SAVECHANGES = "changes";
	private static final String SAVECALLBACK = "callback";
	
	private ConnectionSearchAdvChangesDialog.OnChangesSetListener mCallback;
	private int mChanges;
	
	public ConnectionSearchAdvChangesDialogFragment() {
		super();
	}

	/**
	 * The callback must be a fragment; value and callback are saved with the instance state, so a
	 * fragment recreated by the system through the empty constructor takes them from there.
	 */
	@SuppressLint("ValidFragment")
	public ConnectionSearchAdvChangesDialogFragment(ConnectionSearchAdvChangesDialog.OnChangesSetListener callback, int changes) {
		super();
		mCallback = callback;
		mChanges = changes;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mCallback == null) {
			mChanges = savedInstanceState.getInt(SAVECHANGES);
			mCallback = (ConnectionSearchAdvChangesDialog.OnChangesSetListener) getFragmentManager().getFragment(savedInstanceState, SAVECALLBACK);
		}
		// The dialog is built fresh each time from the stored value.
		return new ConnectionSearchAdvChangesDialog(getActivity(), mCallback, mChanges);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVECHANGES, mChanges);
		// A callback the manager has let go (the tab made anew after a turn) is not saved.
		if (mCallback != null && ((Fragment) mCallback).isAdded()) {
			getFragmentManager().putFragment(outState, SAVECALLBACK, (Fragment) mCallback);
		}
		super.onSaveInstanceState(outState);
	}
}
