package eu.torvatia.mofahr.sidebar;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

public abstract class AbstractContentFragment extends Fragment {
	
	/**
	 * Set in onAttach; null before the fragment is attached.
	 */
	protected SideBarActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SideBarActivity, otherwise this cast throws.
		mActivity = (SideBarActivity) activity;
		mActivity.onSectionAttached(getTitle());
	}
	
	public boolean hasTelephonyFeature() {
		return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean hasLocationFeature() {
		return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}
	
	protected abstract String getTitle(); 
	
	public void onBackPressed() {}
}
