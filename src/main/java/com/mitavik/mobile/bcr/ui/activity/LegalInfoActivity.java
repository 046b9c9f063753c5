/*
 * Shows the page named by the url_legal_info resource in a WebView with JavaScript and zoom turned
 * off, once isInitialized() holds. Links tapped inside the page are not followed in the WebView;
 * LegalWebViewClient passes each one to UriUtils.openUri instead.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavik.mobile.bcr.R;

import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;
import com.mitavik.mobile.bcr.utils.UriUtils;
import com.mitavik.mobile.bcr.log.Logger;

public final class LegalInfoActivity extends BCRCheckInitializedActivity {
    // region Constants
    private static final String TAG = "LeganInfoActivity";
    // endregion

    // region Fields
    public WebView webView;
    // endregion

    // region Methods
    public final void loadLegalInfo() {
        String s = getString(R.string.url_legal_info);
        webView.loadUrl(s);
    }

    /**
     * Sets the webView field that loadLegalInfo reads, so it must run after setContentView and
     * before loadLegalInfo, or loadLegalInfo would hit a null field.
     */
    public final void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        webView.setWebViewClient(new LegalWebViewClient());
    }
    // endregion

    // region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // When not initialized, the layout and WebView are never set up and nothing is loaded.
        if (!isInitialized()) {
            return;
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.legal_info_view);

        initWebView();
        loadLegalInfo();
    }
    // endregion

    // region Events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    // endregion

    private final class LegalWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true tells the WebView the app handled the load, so the page stays as it is
         * and every tapped link opens through UriUtils.openUri with the view's context.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UriUtils.openUri(view.getContext(), Uri.parse(url));
            return true;
        }
    }
}
