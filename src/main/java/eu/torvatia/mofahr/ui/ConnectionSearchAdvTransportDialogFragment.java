package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.torvatia.mofahr.data.LineGroup;

public class ConnectionSearchAdvTransportDialogFragment extends DialogFragment {
	
	private ConnectionSearchAdvTransportDialog.OnTransportationSetListener mCallback;
	private int mLocalTrafficBitmask;
	private LineGroup mLinegroup;
	
	public ConnectionSearchAdvTransportDialogFragment() {
		super();
	}

	/**
	 * As with the other dialog fragments, the arguments are not saved in a Bundle, so after
	 * recreation the mask is 0, the group null and the callback null.
	 */
	@SuppressLint("ValidFragment")
	public ConnectionSearchAdvTransportDialogFragment(ConnectionSearchAdvTransportDialog.OnTransportationSetListener callback, int localTrafficBitmask, LineGroup lg) {
		super();
		mCallback = callback;
		mLocalTrafficBitmask = localTrafficBitmask;
		mLinegroup = lg;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Passes the mask and group through unchanged to the dialog, which checks the matching
		// boxes.
		return new ConnectionSearchAdvTransportDialog(getActivity(), mCallback, mLocalTrafficBitmask, mLinegroup);
	}
}
