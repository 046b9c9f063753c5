/*
 * Shows the legal information page from the url_legal_info string in a WebView with JavaScript and
 * zoom turned off. The page itself loads inside the view, but every link followed from it is
 * passed to ExternalLinks.open and kept out of the WebView. Up in the action bar goes through
 * UpNavigation.
 */
package com.mitavik.mobile.bcr;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import unnamed.ExternalLinks;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.UpNavigation;

public final class LegalInfoActivity extends BCRCheckInitializedActivity {
    private WebView webView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.v("LeganInfoActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        // Nothing is set up when isInitialized() is false.
        if (isInitialized()) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            setContentView(R.layout.legal_info_view);
            this.webView = (WebView) findViewById(R.id.webview);
            WebSettings webViewSettings = this.webView.getSettings();
            webViewSettings.setJavaScriptEnabled(false);
            webViewSettings.setSupportZoom(false);
            this.webView.setWebViewClient(new ExternalLinkWebViewClient());
            String url = getString(R.string.url_legal_info);
            this.webView.loadUrl(url);
        }
    }

    /**
     * Routes navigation out of the embedded page. Its two page callbacks only call the base class.
     */
    final class ExternalLinkWebViewClient extends WebViewClient {
        private ExternalLinkWebViewClient() {
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            ExternalLinks.open(view.getContext(), Uri.parse(url));
            return true;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean z = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                UpNavigation.navigateUp(this);
                break;
            default:
                z = super.onOptionsItemSelected(item);
                break;
        }
        return z;
    }
}
