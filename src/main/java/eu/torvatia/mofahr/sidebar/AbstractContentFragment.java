/*
 * Base for the fragments shown in the side bar activity's container. On attach it keeps the host,
 * cast to SideBarActivity, and reports its title so the action bar shows it. Subclasses get device
 * feature checks and two location dialogs: one that points the user to the location settings, and
 * one progress dialog that is returned to the caller so it can be dismissed once a fix arrives.
 */
package eu.torvatia.mofahr.sidebar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import eu.torvatia.mofahr.R;

public abstract class AbstractContentFragment extends Fragment {
	
	protected SideBarActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity;
		// mActivity is null until onAttach runs, so the feature checks need an attached fragment.
		mActivity = (SideBarActivity) activity;
		mActivity.onSectionAttached(getTitle());
	}
	
	public boolean hasTelephonyFeature() {
		return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean hasLocationFeature() {
		return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}
	
	/**
	 * Tells that no location provider is on and offers the location settings.
	 */
	protected void showNoLocationProviderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.global_no_location_provider_message);
		builder.setNegativeButton(R.string.global_cancel ,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog ,int id) {
					}
				});
		builder.setNeutralButton(R.string.global_button_locationsettings
		        ,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog ,int which) {
						dialog.dismiss();

						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows and returns the dialog the user waits in for a location fix.
	 */
	protected ProgressDialog showWaitForLocationDialog() {
		ProgressDialog waitForLocationDialog = new ProgressDialog(getActivity());
		waitForLocationDialog.setMessage(getString(R.string.global_wait_for_location));
		waitForLocationDialog.setButton(DialogInterface.BUTTON_NEGATIVE
		        ,getString(R.string.global_cancel)
		        ,new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog ,int which) {
						dialog.dismiss();
					}
				});
		waitForLocationDialog.show();
		return waitForLocationDialog;
	}

	/**
	 * Title handed to the activity in onAttach for the action bar.
	 */
	protected abstract String getTitle(); 
	
	/**
	 * Called by the activity on back press just before it pops this fragment off the tab's stack;
	 * does nothing by default.
	 */
	public void onBackPressed() {}
}
