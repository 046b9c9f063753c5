package unnamed;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

/**
 * Agree stays off until the EULA and privacy policy box is ticked. Agreeing accepts what the
 * screen tells of (analytics and ads), stores it, and closes the screen.
 */
@InjectViewState
public final class GdprNewUserPresenter extends MvpPresenter<GdprNewUserView> {
    private final GdprRepository storage;
    private final ConsentConfig config;

    public GdprNewUserPresenter(GdprRepository storage, ConsentConfig config) {
        this.storage = storage;
        this.config = config;
    }

    @Override
    protected void onFirstViewAttach() {
        getViewState().setAgreeButtonEnabled(false);
    }

    public final void onEulaChecked(boolean checked) {
        getViewState().setAgreeButtonEnabled(checked);
    }

    public final void onPrivacyPolicyClicked() {
        config.getAnalytics().trackClick("privacy_policy");
    }

    public final void onAnalyticsClicked() {
        config.getAnalytics().trackClick("analytics");
    }

    public final void onAdsClicked() {
        config.getAnalytics().trackClick("ads");
    }

    public final void onAgreeClicked() {
        storage.setConsent(GdprRepository.TYPE_ANALYTICS, true);
        storage.setConsent(GdprRepository.TYPE_ADS, true);
        config.getConsentHandler().onAccepted();
        getViewState().finishActivity();
    }
}
