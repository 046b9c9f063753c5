package unnamed;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The Salesforce settings, behind the premium check: with premium the mapping screen (sign-in
 * state and the lead fields) goes into the screen; without it the store opens, and if premium is
 * still missing afterwards the screen closes with the "no premium" message.
 */
@InjectViewState
public class SalesforceSettingsPresenter extends MvpPresenter<SalesforceSettingsView> {
    private final PremiumState premiumState;
    private final AppRouter router = NavigationHolder.Companion.getInstance().getRouter();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public SalesforceSettingsPresenter(PremiumState premiumState) {
        this.premiumState = premiumState;
    }

    @Override
    protected void onFirstViewAttach() {
        checkPremium(true);
    }

    public void onPurchaseCompleted() {
        checkPremium(false);
    }

    public void onPurchaseCanceled() {
        closeWithNoPremium();
    }

    public void onBackClicked() {
        getViewState().closeScreen();
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
    }

    private void checkPremium(final boolean openStore) {
        disposables.add(premiumState.observe().firstOrError()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    if (status instanceof PremiumState.Status.Premium) {
                        router.navigateTo(ScreenNavigator.SALESFORCE_MAPPING);
                    } else if (openStore) {
                        getViewState().openStore();
                    } else {
                        closeWithNoPremium();
                    }
                }, error -> closeWithNoPremium()));
    }

    private void closeWithNoPremium() {
        getViewState().showNoPremium();
        getViewState().closeScreen();
    }
}
