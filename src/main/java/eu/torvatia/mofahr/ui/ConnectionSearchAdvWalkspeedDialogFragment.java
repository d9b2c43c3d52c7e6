package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import eu.torvatia.mofahr.data.WalkSpeed;

public class ConnectionSearchAdvWalkspeedDialogFragment extends DialogFragment {
	private static final String SAVEWALKSPEED = "walkspeed";
	private static final String SAVECALLBACK = "callback";
	
	private ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener mCallback;
	private WalkSpeed mWalkspeed;
	
	public ConnectionSearchAdvWalkspeedDialogFragment() {
		super();
	}

	/**
	 * The callback must be a fragment; speed and callback are saved with the instance state, so a
	 * fragment recreated by the system takes them from there.
	 */
	@SuppressLint("ValidFragment")
	public ConnectionSearchAdvWalkspeedDialogFragment(ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener callback, WalkSpeed ws) {
		super();
		mCallback = callback;
		mWalkspeed = ws;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (mWalkspeed == null) {
			mWalkspeed = (WalkSpeed) savedInstanceState.getSerializable(SAVEWALKSPEED);
			mCallback = (ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener) getFragmentManager().getFragment(savedInstanceState, SAVECALLBACK);
		}
		// Creates a new dialog preselected with the stored walk speed.
		return new ConnectionSearchAdvWalkspeedDialog(getActivity(), mCallback, mWalkspeed);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(SAVEWALKSPEED, mWalkspeed);
		// A callback the manager has let go (the tab made anew after a turn) is not saved.
		if (mCallback != null && ((Fragment) mCallback).isAdded()) {
			getFragmentManager().putFragment(outState, SAVECALLBACK, (Fragment) mCallback);
		}
		super.onSaveInstanceState(outState);
	}
}
