package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mitavik.mobile.kloudless.ui.view.KloudlessSignInActivity;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * Signing in to Salesforce through Kloudless: whether an account is signed in, the sign-in screen,
 * and signing out.
 */
public final class SalesforceSignInInteractor {
    static final String SERVICE = "salesforce";

    private final Context context;
    private final AuthRepository authRepository;

    public SalesforceSignInInteractor(Context context, AuthRepository authRepository) {
        this.context = context;
        this.authRepository = authRepository;
    }

    /** The signed-in account's token; fails when none is signed in. */
    public Single<String> isSignedIn() {
        return authRepository.getSignedInToken();
    }

    /**
     * Opens the Kloudless sign-in screen for Salesforce and completes once it has kept an account.
     */
    public Completable signIn() {
        return Completable.create(emitter -> {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.OnSharedPreferenceChangeListener listener = (changed, key) -> {
                if (KloudlessStorage.KEY_TOKEN.equals(key) && changed.getString(key, null) != null) {
                    emitter.onComplete();
                }
            };
            preferences.registerOnSharedPreferenceChangeListener(listener);
            emitter.setCancellable(() -> preferences.unregisterOnSharedPreferenceChangeListener(listener));
            context.startActivity(KloudlessSignInActivity.INTENT_FACTORY.createIntent(context, SERVICE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    public Completable signOut() {
        return authRepository.signOut();
    }
}
