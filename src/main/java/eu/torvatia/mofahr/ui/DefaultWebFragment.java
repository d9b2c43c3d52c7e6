/*
 * Shows a web page in the activity's SimpleWebView and supplies a title from a string resource id.
 * The URL and title id come in through the two-argument constructor. They are written to the
 * bundle in onSaveInstanceState under "SAVESTATE" and "TITLETEXTID". After recreation, restore
 * reads them back. onCreateView calls restore before onViewCreated loads the page, so a recreated
 * fragment loads its saved URL.
 */
package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;

public class DefaultWebFragment extends AbstractContentFragment {

	private String mUrl;
	private int mTitleTextId;
	
	/**
	 * When the system recreates the fragment it calls this constructor, so both fields stay unset
	 * until restore reads the saved bundle.
	 */
	public DefaultWebFragment() {
		// Nothing to do here
	}
	
	@SuppressLint("ValidFragment")
	public DefaultWebFragment(final String url, final int titleTextId) {
		mUrl = url;
		mTitleTextId = titleTextId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_infolink_layout, container, false);
		
		restore(savedInstanceState);
		
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The web view is looked up on the activity, not on the view passed in.
		SimpleWebView swv = ((SimpleWebView)getActivity().findViewById(R.id.infolink_webview));
		swv.setPageSource(mUrl);

        swv.getSettings().setJavaScriptEnabled(true);

        // Give the webview the focus once it is loaded.
        swv.requestFocus(View.FOCUS_DOWN);

        // Request the focus when the webview is touched
        swv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {

				switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
				}
				
				// Returning false leaves the event unconsumed, so the web view still scrolls and
				// follows links after taking focus.
				return false;
			}
        	
        });

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the URL goes into SavedInstance; its second argument is null.
		SavedInstance si = new SavedInstance(mUrl, null);

		outState.putSerializable("SAVESTATE", si);
		outState.putInt("TITLETEXTID", mTitleTextId);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * restores the last state saved.
	 */
	private void restore(final Bundle bundle) {
		// Without a saved "SAVESTATE" entry, the values from the constructor are kept.
		if (bundle != null && bundle.containsKey("SAVESTATE")) {
			SavedInstance si = (SavedInstance)bundle.getSerializable("SAVESTATE");
			mTitleTextId = bundle.getInt("TITLETEXTID");
			mUrl = si.getUrl();
		}
	}

	@Override
	protected String getTitle() {
		
		return getString(mTitleTextId);
	}
}
