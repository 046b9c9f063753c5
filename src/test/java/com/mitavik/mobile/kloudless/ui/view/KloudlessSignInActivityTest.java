/*
 * Runs the Kloudless sign-in screen against KloudlessStandIn, a local server that openSignInPage
 * starts, fills with one account and names through the KEY_API_URL preference. One test plays the
 * user's login by calling the server's login URL directly and feeding the 302 target to the
 * WebView's client, then waits for the stored account and token. The other test checks that back
 * walks the WebView history before it cancels.
 */
package com.mitavik.mobile.kloudless.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.standin.KloudlessStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.KloudlessApiFactory;
import unnamed.KloudlessStorage;

@RunWith(RobolectricTestRunner.class)
public class KloudlessSignInActivityTest {
    private KloudlessStandIn kloudless;

    @After
    public void tearDown() {
        kloudless.stop();
    }

    /** The user signs in on the provider's page; the account and its token are kept. */
    @Test
    public void signInKeepsAccountAndToken() throws Exception {
        Activity activity = openSignInPage();
        WebView webView = activity.findViewById(R.id.kloudlessWebView);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // redirect_uri is copied from the page's URL into the login request, so the server's 302
        // points where the screen expects it.
        assertTrue(page.toString().startsWith(kloudless.baseUrl() + "oauth/"));
        // The user submits the page's form; the page answers with the redirect.
        HttpURLConnection login = (HttpURLConnection) new URL(kloudless.baseUrl() + "oauth/login?account=sales%40example.com"
                + "&password=secret&redirect_uri=" + Uri.encode(page.getQueryParameter("redirect_uri"))).openConnection();
        login.setInstanceFollowRedirects(false);
        assertEquals(302, login.getResponseCode());
        // Robolectric's WebView loads nothing, so the redirect is handed to the client by hand;
        // true means the screen took the URL over.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, login.getHeaderField("Location")));
        // Sign-in completes asynchronously; the loop idles the main looper every 10 ms for up to
        // 500 rounds, about five seconds, until the screen finishes.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        KloudlessStorage storage = new KloudlessStorage(RuntimeEnvironment.getApplication());
        assertEquals("acc1", storage.getAccountId());
        assertEquals("sales@example.com", storage.getAccountName());
        assertEquals("token1", storage.getToken());
    }

    /** Back goes to the page before; only on the first page does it close the screen. */
    @Test
    public void backReturnsToTheEarlierPageBeforeItClosesTheScreen() throws Exception {
        Activity activity = openSignInPage();
        WebView webView = activity.findViewById(R.id.kloudlessWebView);
        // the user followed a link on the sign-in page
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(kloudless.baseUrl() + "oauth/help");

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also an activity's result when none was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private Activity openSignInPage() throws Exception {
        kloudless = KloudlessStandIn.start(0);
        kloudless.addAccount("acc1", "sales@example.com", "secret", "token1");
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before the screen is built below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(KloudlessApiFactory.KEY_API_URL, kloudless.baseUrl()).commit();
        return Robolectric.buildActivity(KloudlessSignInActivity.class,
                KloudlessSignInActivity.INTENT_FACTORY.createIntent(app, "salesforce")).setup().get();
    }
}
