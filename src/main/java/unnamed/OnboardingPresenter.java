/*
 * The state is the selected page index plus whether the analytics question was answered and how.
 * Each change calls showState, which rebuilds a whole OnboardingViewState. Moves from swiping,
 * Next and the languages page's secondary button all pass through onPageSelected, where the
 * language rule is kept. Navigation goes by key through NavigationHolder's router.
 */
package unnamed;

import android.content.Context;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Leads through the onboarding pages. Nobody leaves the languages page forwards without a
 * recognition language chosen; the analytics page asks for consent (kept by GdprRepository, where
 * the settings read it), and once it is answered Done marks the onboarding completed and opens
 * the card list ("CONTACTS").
 */
@InjectViewState
public final class OnboardingPresenter extends MvpPresenter<OnboardingView> {
    private final Context context;
    private final OnboardingInteractor onboardingInteractor;
    private final GdprRepository gdprRepository;
    /**
     * The pages follow the enum order: LANGUAGES at index 0, then ANALYTICS at index 1.
     */
    private final List<OnboardingPage> pages = Arrays.asList(OnboardingPage.values());
    private int selectedPage;
    private boolean analyticsAnswered;
    private boolean analyticsAccepted;

    public OnboardingPresenter(Context context, OnboardingInteractor onboardingInteractor, GdprRepository gdprRepository) {
        this.context = context;
        this.onboardingInteractor = onboardingInteractor;
        this.gdprRepository = gdprRepository;
    }

    @Override
    protected void onFirstViewAttach() {
        showState();
    }

    public void onPageSelected(int page) {
        if (page == selectedPage) {
            return;
        }
        int languagesPage = pages.indexOf(OnboardingPage.LANGUAGES);
        // Only a move from the languages page, or from before it, to a later page is checked;
        // going back is always allowed. Example: selected is 0, page is 1 and no languages are
        // chosen, so selected stays 0.
        if (page > languagesPage && selectedPage <= languagesPage
                && PreferenceUtils.getRecognitionLanguages(context).isEmpty()) {
            // The pager is sent back to the languages page.
            getViewState().showTooFewLanguagesToast();
            selectedPage = languagesPage;
        } else {
            selectedPage = page;
        }
        showState();
    }

    public void onNextClicked() {
        // Clamped to the last index: with 2 pages and 1 selected, min(2, 1) is 1, and
        // onPageSelected returns early.
        onPageSelected(Math.min(selectedPage + 1, pages.size() - 1));
    }

    public void onPrimaryAction() {
        if (pages.get(selectedPage) == OnboardingPage.LANGUAGES) {
            NavigationHolder.Companion.getInstance().getRouter().navigateTo("LANGUAGES");
        }
    }

    public void onSecondaryAction() {
        if (pages.get(selectedPage) == OnboardingPage.LANGUAGES) {
            onNextClicked();
        }
    }

    public void onAcceptAnalyticsClicked() {
        gdprRepository.setConsent(GdprRepository.TYPE_ANALYTICS, true);
        analyticsAnswered = true;
        analyticsAccepted = true;
        // enableAnalytics is sent only on accept; skipping only stores the refusal.
        getViewState().enableAnalytics();
        showState();
    }

    public void onSkipAnalyticsClicked() {
        gdprRepository.setConsent(GdprRepository.TYPE_ANALYTICS, false);
        analyticsAnswered = true;
        analyticsAccepted = false;
        showState();
    }

    public void onDoneClicked() {
        onboardingInteractor.setOnboardingCompleted();
        NavigationHolder.Companion.getInstance().getRouter().navigateTo("CONTACTS");
    }

    private void showState() {
        boolean lastPage = selectedPage == pages.size() - 1;
        boolean analyticsPage = pages.get(selectedPage) == OnboardingPage.ANALYTICS;
        // The four flags are, in order: on the analytics page and not yet answered; on the
        // analytics page and accepted; not the last page; the last page and answered. Example:
        // page 1 of 2, accepted, gives false, true, false, true.
        getViewState().showState(new OnboardingViewState(pages, selectedPage,
                analyticsPage && !analyticsAnswered,
                analyticsPage && analyticsAccepted,
                !lastPage,
                lastPage && analyticsAnswered));
    }
}
