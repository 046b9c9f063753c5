/*
 * Displays the web address passed as the launching intent's data in a WebView with JavaScript and
 * zoom enabled, and lets the user hand the currently shown address back to the caller. The save
 * button returns the WebView's current URL as RESULT_OK data, while cancel returns
 * RESULT_CANCELED. LocalWebViewClient keeps every followed link inside the same WebView and
 * toggles the title-bar progress indicator around each page load. The WebView's history is saved
 * with the instance state and restored on recreation, and Back steps through that history before
 * leaving.
 */
package com.mitavik.mobile.bcr;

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


import com.mitavik.mobile.bcr.log.Logger;
import unnamed.UpNavigation;

public final class WebsiteActivity extends BCRCheckInitializedActivity {
	private static final String TAG = "WebsiteActivity";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Returns before any view is built, which leaves webView null; onSaveInstanceState checks
		// for that.
		if (!isInitialized()) {
			return;
		}

		Uri uri = getIntent().getData();
		// Without a data URI nothing can be shown, so the activity ends with no result set, which
		// the caller receives as RESULT_CANCELED.
		if (uri == null) {
			Logger.error(TAG, "Initialization failed");
			finish();
			return;
		}

		// Must run before setContentView, since Android rejects window features requested after
		// content is set; it enables the indeterminate indicator that LocalWebViewClient toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.website_view);

		webView = (WebView) findViewById(R.id.webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);

		WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);
		s.setUseWideViewPort(true);

		webView.setWebViewClient(new LocalWebViewClient());
		webView.setWebChromeClient(new LocalWebChromeClient());

		findViewById(R.id.button_save_link).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String url = webView.getUrl();
						// getUrl is null until a page has started loading, so a tap then does
						// nothing and the activity stays open.
						if (url != null) {
							setResult(RESULT_OK, new Intent().setData(Uri
									.parse(url)));
							finish();
						}
					}
				});

		findViewById(R.id.button_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setResult(RESULT_CANCELED);
						finish();
					}
				});

		// After recreation the saved WebView state is restored; the page is loaded only when no
		// state was saved.
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
			webView.loadUrl(getIntent().getDataString());
		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			webView.saveState(outState);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			UpNavigation.navigateUp(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first and leaves the activity only when there is no earlier
		// page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	final class LocalWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.debug(TAG, "LocalWebViewClient.onPageStarted(" + url
					+ ")");
			super.onPageStarted(view, url, favicon);
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug(TAG, "LocalWebViewClient.onPageFinished(" + url
					+ ")");
			super.onPageFinished(view, url);
			setProgressBarIndeterminateVisibility(false);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug(TAG,
					"LocalWebViewClient.shouldOverrideUrlLoading(" + url
							+ ")");
			// Loading the link here and returning true keeps navigation in this WebView instead of
			// handing the URL to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Logger.error(TAG, "LocalWebViewClient.onReceivedError(" + errorCode
					+ ", " + description + ", " + failingUrl + ")");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	final class LocalWebChromeClient extends WebChromeClient {
		@Override
		public void onConsoleMessage(String message, int lineNumber,
				String sourceID) {
			Logger.error(TAG, "LocalWebChromeClient.onConsoleMessage(" + message
					+ ", " + lineNumber + ", " + sourceID + ")");
			super.onConsoleMessage(message, lineNumber, sourceID);
		}
	}
}
