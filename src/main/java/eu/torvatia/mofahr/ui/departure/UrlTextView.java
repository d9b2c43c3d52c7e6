package eu.torvatia.mofahr.ui.departure;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView of a hint that also carries the URL the hint links to; the URL is null when the hint
 * has none.
 */
public class UrlTextView extends TextView {

	private String mUrl;

	/**
	 * Only the layout constructor exists, so this view is created from XML.
	 */
	public UrlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}
}
