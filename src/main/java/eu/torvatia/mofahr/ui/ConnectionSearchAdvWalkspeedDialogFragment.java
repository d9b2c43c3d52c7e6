package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.torvatia.mofahr.data.WalkSpeed;

public class ConnectionSearchAdvWalkspeedDialogFragment extends DialogFragment {
	
	private ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener mCallback;
	private WalkSpeed mWalkspeed;
	
	public ConnectionSearchAdvWalkspeedDialogFragment() {
		super();
	}

	/**
	 * Arguments are held only in fields, so a system-recreated fragment has a null speed and
	 * callback, and creating the dialog would throw on the null speed.
	 */
	@SuppressLint("ValidFragment")
	public ConnectionSearchAdvWalkspeedDialogFragment(ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener callback, WalkSpeed ws) {
		super();
		mCallback = callback;
		mWalkspeed = ws;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Creates a new dialog preselected with the stored walk speed.
		return new ConnectionSearchAdvWalkspeedDialog(getActivity(), mCallback, mWalkspeed);
	}
}
