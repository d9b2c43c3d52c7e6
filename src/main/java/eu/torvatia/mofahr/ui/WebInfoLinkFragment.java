/*
 * A content fragment that shows a URL in a SimpleWebView. The URL comes from the constructor or,
 * after recreation through the no-argument constructor, from the saved bundle. onCreateView
 * restores mUrl before onViewCreated hands it to the web view, and onSaveInstanceState writes it
 * back under the same key.
 */
package eu.torvatia.mofahr.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;

public class WebInfoLinkFragment extends AbstractContentFragment
{
    private String mUrl;

    public WebInfoLinkFragment()
    {
    }

    /**
     * Fragments recreated by the system use the no-argument constructor, so a URL passed here
     * survives only through the saved state.
     */
    @SuppressLint("ValidFragment")
    public WebInfoLinkFragment(final String url)
    {
        mUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.web_infolink_layout, container, false);
        restore(savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The web view is found through the activity, not through the view passed in.
        final SimpleWebView swv =
                (SimpleWebView) getActivity().findViewById(R.id.infolink_webview);
        swv.setPageSource(mUrl);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The URL is stored under "SAVESTATE", the key that restore reads back; the second field
        // is left null.
        outState.putSerializable("SAVESTATE", new SavedInstance(mUrl, null));
        super.onSaveInstanceState(outState);
    }
    
    private void restore(final Bundle bundle)
    {
        if(bundle != null && bundle.containsKey("SAVESTATE"))
        {
            final SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");
            mUrl = savedInstance.getUrl();
        }
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.departure_details_hint);
    }
}
