package unnamed;

import android.webkit.ValueCallback;

/**
 * Called when the WebView's cookies are removed; nothing waits for it.
 */
public final class RemoveCookiesCallback implements ValueCallback<Boolean> {
    public static final RemoveCookiesCallback INSTANCE = new RemoveCookiesCallback();

    private RemoveCookiesCallback() {
    }

    @Override
    public void onReceiveValue(Boolean removed) {
    }
}
