package unnamed;

import com.mitavik.mobile.bcr.R;

/**
 * The onboarding's pages in order: the recognition languages (change them, or keep them and go
 * on), then the analytics consent (answered with the screen's own accept and skip buttons).
 * A button text of 0 means the page has no such button.
 */
public enum OnboardingPage {
    LANGUAGES(R.string.onboarding_languages_title, R.string.onboarding_languages_text,
            R.string.onboarding_languages_primary, R.string.onboarding_languages_secondary),
    ANALYTICS(R.string.onboarding_analytics_title, R.string.gdpr_analytics_dialog_message, 0, 0);

    public final int title;
    public final int text;
    public final int primaryButton;
    public final int secondaryButton;

    OnboardingPage(int title, int text, int primaryButton, int secondaryButton) {
        this.title = title;
        this.text = text;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }
}
