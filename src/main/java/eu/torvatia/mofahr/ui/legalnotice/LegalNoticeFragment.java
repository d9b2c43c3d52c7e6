/*
 * Content fragment that inflates a fixed legal-notice layout and supplies its title from a string
 * resource.
 */
package eu.torvatia.mofahr.ui.legalnotice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;

public class LegalNoticeFragment extends AbstractContentFragment {
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container attaches the returned view
		// itself.
		return inflater.inflate(R.layout.legal_notice_layout, container, false);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.main_legal_notice);
	}
	
}
