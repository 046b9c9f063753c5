package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitavik.mobile.kloudless.ui.view.KloudlessSignInActivity;

/**
 * Watches the sign-in page: the progress shows while a page loads, and the redirect to
 * {@link KloudlessSignInPresenter#REDIRECT_URI} carries the token and the account id in its fragment
 * (#access_token=...&account_id=...), which go to the presenter instead of being loaded.
 */
public final class KloudlessSignInWebViewClient extends WebViewClient {
    private final KloudlessSignInActivity activity;

    public KloudlessSignInWebViewClient(KloudlessSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(KloudlessSignInPresenter.REDIRECT_URI)) {
            return false;
        }
        Uri fragment = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
        activity.getPresenter().onTokenReceived(fragment.getQueryParameter("access_token"),
                fragment.getQueryParameter("account_id"));
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.setProgressVisible(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setProgressVisible(false);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.getPresenter().onPageError();
    }
}
