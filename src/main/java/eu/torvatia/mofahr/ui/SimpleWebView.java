/*
 * A WebView that loads the page named by its page_source XML attribute when inflated, turns on the
 * built-in zoom controls and keeps link clicks inside itself. The back key walks back through its
 * own history before normal handling applies.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.torvatia.mofahr.R;

public class SimpleWebView extends WebView
{

    public SimpleWebView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        final TypedArray attributes =
                context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_SimpleWebView);
        final String source = attributes.getString(R.styleable.eu_torvatia_mofahr_ui_SimpleWebView_page_source);
        // The source string is read before the TypedArray is recycled, because the array must not
        // be used after recycle().
        attributes.recycle();
        setPageSource(source);
        getSettings().setBuiltInZoomControls(true);
        // MyWebViewClient loads every requested link in this same view and returns true, so links
        // never leave this view for another app.
        setWebViewClient(new MyWebViewClient());
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean ret;
        // Back steps through the page history while there is any; with no history left it falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack())
        {
            goBack();
            ret = true;
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * You should call
     * {@link #getWebViewSettings()}.setJavaScriptEnabled(true) if the page
     * should use JavaScript.
     * 
     * @param src the URL to load
     */
    public void setPageSource(final String src)
    {
        loadUrl(src);
    }

    public WebSettings getWebViewSettings()
    {
        return getSettings();
    }

    private static class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
            view.loadUrl(url);
            return true;
        }
    }
}
