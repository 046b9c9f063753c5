package unnamed;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.mitavik.mobile.bcr.sync.AuthData;

/**
 * The settings screen's state: the GDPR consent boxes as stored, the cloud account entry (the
 * signed-in login, or the sign-in hint while signed out) and the Salesforce entry.
 */
@InjectViewState
public class SettingsPresenter extends MvpPresenter<SettingsView> {
    private final GdprRepository gdprRepository;

    public SettingsPresenter(Context context) {
        this.gdprRepository = GdprRepository.Companion.getInstance(context);
    }

    /**
     * Called on create and on every resume, so a sign-in or sign-out made on the cloud screens
     * shows up on return.
     */
    public void refresh() {
        getViewState().setAnalyticsConsentChecked(gdprRepository.isAnalyticsEnabled());
        getViewState().setAdsConsentChecked(gdprRepository.isAdsEnabled());
        AuthData authData = AuthData.getInstance();
        if (authData.isLogIn()) {
            getViewState().showSyncEmail(authData.getLogin());
            getViewState().updateSyncPreferenceForAuth(true);
        } else {
            getViewState().showAuthRegInfo();
            getViewState().updateSyncPreferenceForAuth(false);
        }
    }

    public void onSalesforceClicked() {
        getViewState().openSalesforceSettings();
    }

    public void setAnalyticsEnabled(boolean enabled) {
        gdprRepository.setConsent(GdprRepository.TYPE_ANALYTICS, enabled);
    }

    public void setAdsEnabled(boolean enabled) {
        gdprRepository.setConsent(GdprRepository.TYPE_ADS, enabled);
    }
}
