package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ConnectionSearchAdvChangesDialogFragment extends DialogFragment {
	
	private ConnectionSearchAdvChangesDialog.OnChangesSetListener mCallback;
	private int mChanges;
	
	public ConnectionSearchAdvChangesDialogFragment() {
		super();
	}

	/**
	 * Callback and value live only in fields, so a fragment recreated by the system through the
	 * empty constructor has a null callback, and the dialog then reports nothing.
	 */
	@SuppressLint("ValidFragment")
	public ConnectionSearchAdvChangesDialogFragment(ConnectionSearchAdvChangesDialog.OnChangesSetListener callback, int changes) {
		super();
		mCallback = callback;
		mChanges = changes;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built fresh each time from the stored value.
		return new ConnectionSearchAdvChangesDialog(getActivity(), mCallback, mChanges);
	}
}
