/*
 * Shows a web page in a SimpleWebView and handles every link tap itself: a link whose URL contains
 * "tel:" opens the phone dialer when the device can dial, or an error dialog when it cannot.
 * onCreateView installs that link handler on the view.
 */
package eu.torvatia.mofahr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.sidebar.SideBarActivity;
import eu.torvatia.mofahr.ui.SimpleWebView;

/**
 * The Fragment of the Smart Number. Uses a WebView to display the content of the Smart Number Web Page.
 * 
 * @see WebView
 */
public class SmartNumberFragment extends AbstractContentFragment {

	private SimpleWebView mWebView;

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.smart_number_layout, container, false);
		mWebView = (SimpleWebView) v.findViewById(R.id.smartNumberWebView);
		// The client must be set before a page is loaded, or link taps would not reach
		// shouldOverrideUrlLoading.
		mWebView.setWebViewClient(new PhoneWebViewClient());
		return v;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see eu.torvatia.mofahr.sidebar.AbstractContentFragment#getTitle()
	 */
	@Override
	protected String getTitle() {
		return getString(R.string.main_smart_number);
	}

	private class PhoneWebViewClient extends WebViewClient {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// indexOf matches "tel:" anywhere in the URL, not only as its scheme.
			if (url.indexOf("tel:") > -1) {
				if (hasTelephonyFeature()) {
					// Called just before the dialer takes the foreground.
					SideBarActivity.showSplashScreenOnReturn(false);
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} else {
					eu.torvatia.mofahr.dataaccess.Error.showDialog(getActivity(), getString(R.string.error_no_telephone));
				}
			}
			// Returning true for every URL means the WebView never follows a link itself, so a
			// link without "tel:" does nothing.
			return true;
		}

	}

}
