/*
 * onCreate reads the static url once, so it must be set before the activity starts; the WebView
 * fills the whole screen.
 */
package vn.zaldalio.utils;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the static url, which the caller sets before starting this activity.
 */
public class InAppBrowserActivity extends android.support.v7.app.AppCompatActivity {
    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A WebViewClient keeps link taps inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
