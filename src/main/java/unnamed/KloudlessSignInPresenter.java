/*
 * Drives the Kloudless OAuth token flow for one CRM service. On first attach it shows the WebView
 * and loads the oauth/ page with the out-of-band redirect. onTokenReceived takes the token and
 * account id, fetches the account on the IO scheduler, then on the main thread stores it with the
 * token and finishes with RESULT_OK. Missing values and request errors finish with
 * RESULT_CANCELED, as does a back press; onDestroy disposes a pending request.
 */
package unnamed;

import android.app.Activity;
import android.net.Uri;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.kloudless.data.repository.api.KloudlessApiRepository;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Signs in to a CRM account through Kloudless: shows the provider's sign-in page (the API's
 * oauth/ page, for the service), takes the token and account id the page hands back, reads the
 * account with that token and keeps both (KloudlessStorage).
 */
@InjectViewState
public class KloudlessSignInPresenter extends MvpPresenter<KloudlessSignInView> {
    private static final String TAG = "KloudlessSignInPresenter";
    public static final String REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";
    static final String CLIENT_ID = "bcr";

    private final KloudlessSettings settings;
    private final KloudlessStorage storage;
    private final KloudlessApiRepository api;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private String service;

    public KloudlessSignInPresenter(KloudlessSettings settings, KloudlessStorage storage, KloudlessApiRepository api) {
        this.settings = settings;
        this.storage = storage;
        this.api = api;
    }

    /**
     * Call this before the first view attach; otherwise string concatenation makes the scope
     * "null.crm".
     */
    public void setService(String service) {
        this.service = service;
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().setWebViewVisible(true);
        // appendQueryParameter percent-encodes each value, including the redirect URI and the
        // scope "<service>.crm". The base URL must end in '/' so that "oauth/" joins it as a path
        // segment.
        getViewState().loadSignInPage(Uri.parse(settings.getApiUrl() + "oauth/").buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", service + ".crm")
                .build().toString());
    }

    public void onTokenReceived(final String token, String accountId) {
        getViewState().setWebViewVisible(false);
        getViewState().setProgressVisible(true);
        // A redirect lacking either value counts as a failed sign-in, so the screen still closes
        // with RESULT_CANCELED.
        if (token == null || accountId == null) {
            onSignInFailed(new IllegalStateException("no token in the redirect"));
            return;
        }
        disposables.add(api.getKloudlessAccountSingle("Bearer " + token, accountId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(account -> {
                    // Saved only after the account call succeeds, so the token is stored only once
                    // the API has accepted it.
                    storage.save(account, token);
                    getViewState().finishWithResult(Activity.RESULT_OK);
                }, this::onSignInFailed));
    }

    public void onPageError() {
        getViewState().showNoInternetError();
    }

    public void onBackPressed() {
        getViewState().finishWithResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    private void onSignInFailed(Throwable error) {
        Logger.error(TAG, "sign-in failed", error);
        // Retrofit reports connection failures as IOException, which shows the no-internet
        // message; HTTP errors and any other errors show the generic one.
        if (error instanceof IOException) {
            getViewState().showNoInternetError();
        } else {
            getViewState().showSignInError();
        }
        getViewState().finishWithResult(Activity.RESULT_CANCELED);
    }
}
