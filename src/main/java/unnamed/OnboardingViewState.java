/*
 * Holds one fixed snapshot of the onboarding screen, handed whole to OnboardingView.showState so
 * that one call sets the pages, the selection and every visibility flag together.
 */
package unnamed;

import java.util.List;

/**
 * Everything the onboarding screen shows at once: the pages, the selected one and which of the
 * screen's buttons and texts are visible.
 */
public final class OnboardingViewState {
    private final List<OnboardingPage> pages;
    /**
     * Stored as given; nothing here checks it against the number of pages.
     */
    private final int selectedPage;
    private final boolean analyticsButtonsVisible;
    private final boolean analyticsAcceptedVisible;
    private final boolean nextButtonVisible;
    private final boolean doneButtonVisible;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getPages and the indicator check.
     */
    public OnboardingViewState(List<OnboardingPage> pages, int selectedPage, boolean analyticsButtonsVisible,
                               boolean analyticsAcceptedVisible, boolean nextButtonVisible, boolean doneButtonVisible) {
        this.pages = pages;
        this.selectedPage = selectedPage;
        this.analyticsButtonsVisible = analyticsButtonsVisible;
        this.analyticsAcceptedVisible = analyticsAcceptedVisible;
        this.nextButtonVisible = nextButtonVisible;
        this.doneButtonVisible = doneButtonVisible;
    }

    public List<OnboardingPage> getPages() {
        return pages;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public boolean isAnalyticsButtonsVisible() {
        return analyticsButtonsVisible;
    }

    public boolean isAnalyticsAcceptedVisible() {
        return analyticsAcceptedVisible;
    }

    public boolean isNextButtonVisible() {
        return nextButtonVisible;
    }

    public boolean isDoneButtonVisible() {
        return doneButtonVisible;
    }

    /** A single page needs no indicator. */
    public boolean isPageIndicatorVisible() {
        // Example: one page gives 1 > 1, false, so the indicator is hidden; three pages give true;
        // an empty list also hides it.
        return pages.size() > 1;
    }
}
