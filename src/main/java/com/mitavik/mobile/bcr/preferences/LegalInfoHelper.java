/*
 * Loads the legal text into the web view found under a given root view. setup first looks up and
 * configures the eula_content WebView and only then loads the URL from the eula_url string
 * resource. It must therefore run once the root view already contains that WebView.
 */
package com.mitavik.mobile.bcr.preferences;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.utils.UriUtils;

public class LegalInfoHelper {
    private final Context _context;
    private WebView _webView;
    private final View _rootView;

    public LegalInfoHelper(View rootView) {
        _context = rootView.getContext();
        _rootView = rootView;
    }

    public void setup() {
        setupViews();
        loadData();
    }

    private void setupViews() {
        _webView = (WebView) _rootView.findViewById(R.id.eula_content);
        WebSettings webSettings = _webView.getSettings();
        // With JavaScript and zoom off, the page is shown as static content.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(false);
        _webView.setWebViewClient(new LocalWebViewClient());
    }

    private void loadData() {
        String eulaUrl = _context.getString(R.string.eula_url);
        _webView.loadUrl(eulaUrl);
    }

    private final class LocalWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Each navigation the page requests is handed to UriUtils.openUri and reported as handled.
         * Links tapped in the page therefore open outside this WebView instead of replacing the
         * legal text.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UriUtils.openUri(view.getContext(), Uri.parse(url));
            return true;
        }
    }
}
