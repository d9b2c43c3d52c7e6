package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import eu.torvatia.mofahr.data.LineGroup;

public class ConnectionSearchAdvTransportDialogFragment extends DialogFragment {
	private static final String SAVEMASK = "localTrafficBitmask";
	private static final String SAVELINEGROUP = "lineGroup";
	private static final String SAVECALLBACK = "callback";
	
	private ConnectionSearchAdvTransportDialog.OnTransportationSetListener mCallback;
	private int mLocalTrafficBitmask;
	private LineGroup mLinegroup;
	
	public ConnectionSearchAdvTransportDialogFragment() {
		super();
	}

	/**
	 * The callback must be a fragment; the arguments and the callback are saved with the instance
	 * state, so a fragment recreated through the empty constructor takes them from there.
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
		if (mLinegroup == null) {
			mLocalTrafficBitmask = savedInstanceState.getInt(SAVEMASK);
			mLinegroup = (LineGroup) savedInstanceState.getSerializable(SAVELINEGROUP);
			mCallback = (ConnectionSearchAdvTransportDialog.OnTransportationSetListener) getFragmentManager().getFragment(savedInstanceState, SAVECALLBACK);
		}
		// Passes the mask and group through unchanged to the dialog, which checks the matching
		// boxes.
		return new ConnectionSearchAdvTransportDialog(getActivity(), mCallback, mLocalTrafficBitmask, mLinegroup);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(SAVEMASK, mLocalTrafficBitmask);
		outState.putSerializable(SAVELINEGROUP, mLinegroup);
		// A callback the manager has let go (the tab made anew after a turn) is not saved.
		if (mCallback != null && ((Fragment) mCallback).isAdded()) {
			getFragmentManager().putFragment(outState, SAVECALLBACK, (Fragment) mCallback);
		}
		super.onSaveInstanceState(outState);
	}
}
