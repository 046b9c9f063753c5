package unnamed;

import com.arellomobile.mvp.MvpView;

/**
 * The settings screen (SettingsActivity) as its presenter drives it: the GDPR consent boxes, the
 * Salesforce entry and the cloud account entry.
 */
public interface SettingsView extends MvpView {
    void setAdsConsentChecked(boolean checked);

    void setAnalyticsConsentChecked(boolean checked);

    void openSalesforceSettings();

    void removeSalesforcePreference();

    /** The signed-in account's e-mail as the cloud entry's summary. */
    void showSyncEmail(String email);

    /** The sign-in/registration hint as the cloud entry's summary. */
    void showAuthRegInfo();

    /** true: the entry opens the signed-in account's options; false: the sign-in options. */
    void updateSyncPreferenceForAuth(boolean updateNecessary);
}
