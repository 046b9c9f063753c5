/*
 * Stand-in for the handler of the app's licence deep links (mitavik.bcrfree://...), which
 * would ask the maker's licence server to activate the licence a link carries. The stand-in
 * refuses every link: its answer is LicenseState.Result.Unauthorized.
 * Callers: unnamed.BaseContactsActivity.handleViewIntent.
 */
package unnamed;

import android.content.Intent;

import io.reactivex.Single;

public class DeepLinkHandler {

    public Single<LicenseState.Result> handle(Intent intent) {
        return Single.just(new LicenseState.Result.Unauthorized());
    }
}
