/*
 * Shows the web page named by the intent's data Uri and lets the user return a link. Save link
 * returns the page's current URL as the result data, and Cancel returns RESULT_CANCELED. Links
 * load inside the same WebView, and Back steps through its history before leaving. A title-bar
 * spinner runs from page start to page finish, and WebView state is saved and restored across
 * recreation.
 */
package com.mitavik.mobile.bcr.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavik.mobile.bcr.R;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.BCRCheckInitializedActivity;

public final class WebsiteActivity extends BCRCheckInitializedActivity {
    private static final String TAG = "WebsiteActivity";

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.verbose(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (!isInitialized()) {
            return;
        }
        if (!hasValidUrl(savedInstanceState)) {
            Logger.warning(TAG, "Initialization failed");
            finish();
            return;
        }

        // The spinner feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.website_view);
		setupWebView();
        // After recreation the saved WebView state is restored; the intent's page is loaded only when
        // no state was saved.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            loadPageFromIntent();
        }
		getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView is null when onCreate returned early, before the views were set up.
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    private boolean hasValidUrl(Bundle savedInstanceState) {
        // Only the intent's data is checked, and any non-null Uri counts as valid.
        Uri uri = getIntent().getData();
        return uri != null;
    }

	@SuppressWarnings("deprecation")
	private void setupWebView() {
        webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		WebSettings settings = webView.getSettings();
		// JavaScript, pinch zoom with built-in controls and the page's viewport width are all
		// turned on for loaded pages.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);

		webView.setWebViewClient(new LocalWebViewClient());
		webView.setWebChromeClient(new LocalWebChromeClient());

		findViewById(R.id.button_save_link).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveLink();
			}
		});

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
	}

	private void loadPageFromIntent() {
		// The whole data string, as delivered in the intent, is passed to loadUrl.
		String uriStr = getIntent().getDataString();
        webView.loadUrl(uriStr);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final class LocalWebViewClient extends WebViewClient {
        private LocalWebViewClient() {}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.verbose(TAG, "LocalWebViewClient.onPageStarted(" + url + ")");
			super.onPageStarted(view, url, favicon);
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.verbose(TAG, "LocalWebViewClient.onPageFinished(" + url + ")");
			super.onPageFinished(view, url);
			setProgressBarIndeterminateVisibility(false);
		}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.verbose(TAG, "LocalWebViewClient.shouldOverrideUrlLoading(" + url + ")");
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors are only logged; the WebView still shows whatever it renders for the
            // failure.
            Logger.warning(TAG, "LocalWebViewClient.onReceivedError(" + errorCode + ", " + description + ", " + failingUrl + ")");
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

	/**
	 * The URL is read when the button is pressed, so after in-page navigation the current page is
	 * returned rather than the one first loaded. When no URL is set yet, nothing happens and the
	 * screen stays open.
	 */
	void saveLink() {
		final String url = webView.getUrl();
        if (url == null) {
            return;
        }
		Intent intent = new Intent().setData(Uri.parse(url));
		setResult(RESULT_OK, intent);
		finish();
	}

    void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
	public void onBackPressed() {
		// Back walks the WebView's history first and leaves the activity only when there is no
		// earlier page.
		if (webView.canGoBack()) {
            webView.goBack();
			return;
		}
		super.onBackPressed();
	}

	final class LocalWebChromeClient extends WebChromeClient {
		private LocalWebChromeClient() {}

		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Logger.warning(TAG, "LocalWebChromeClient.onConsoleMessage(" + message + ", " + lineNumber + ", " + sourceID + ")");
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}
}
