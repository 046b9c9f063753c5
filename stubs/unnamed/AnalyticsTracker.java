/*
 * Stand-in for the app's analytics tracker (an outside analytics service). It only logs the
 * events it is given.
 * Callers (these members): unnamed.BaseContactsActivity; the scan screens (RecognitionActivity,
 * EditContactActivity, OpenSystemCameraActivity, OpenGalleryActivity); cardholder.BackupActivity;
 * the settings screen (SettingsActivity);
 * the onboarding screen (setScreen, enable);
 * the card screen, the group screens (cardholder.ContactCardActivity, EditGroupsActivity,
 * ChoiceGroupActivity); the poor-quality screen (PoorQualityActivity); the Salesforce mapping
 * (SalesforceMappingPresenter).
 */
package unnamed;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.Set;

public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public void trackStart() {
        Logger.debug(TAG, "start");
    }

    public void trackSalesforceExport(String origin) {
        Logger.debug(TAG, "salesforce export from " + origin);
    }

    public void trackPreSign() {
        Logger.debug(TAG, "salesforce sign-in offered");
    }

    public void trackSignInStart() {
        Logger.debug(TAG, "salesforce sign-in started");
    }

    public void trackMappingReset() {
        Logger.debug(TAG, "salesforce mapping reset");
    }

    public void trackSaveToContacts(String origin) {
        Logger.debug(TAG, "save to contacts from " + origin);
    }

    public void trackMoveToGroup(String origin) {
        Logger.debug(TAG, "move to group from " + origin);
    }

    public void trackRecognition(boolean found, Set<RecognitionLanguage> languages) {
        Logger.debug(TAG, "recognition " + (found ? "found a card" : "found nothing") + " in " + languages);
    }

    public void trackPhoto(String camera, Boolean hasBackCamera) {
        Logger.debug(TAG, "photo from " + camera + ", back camera " + hasBackCamera);
    }

    public void trackOpen() {
        Logger.debug(TAG, "screen opened");
    }

    public void onScreenShown() {
        Logger.debug(TAG, "screen shown");
    }

    public void trackAdded(String origin) {
        Logger.debug(TAG, "added from " + origin);
    }

    public void trackSourceAdded(String source) {
        Logger.debug(TAG, "card added from " + source);
    }

    public void trackEditedContact() {
        Logger.debug(TAG, "card edited");
    }

    public void trackCardOpened() {
        Logger.debug(TAG, "card opened");
    }

    public void trackLimitedFeature() {
        Logger.debug(TAG, "limited feature asked for");
    }

    public void trackGroupCreated() {
        Logger.debug(TAG, "group created");
    }

    public void trackExport(String origin) {
        Logger.debug(TAG, "export from " + origin);
    }

    public void trackBackupComplete() {
        Logger.debug(TAG, "backup complete");
    }

    public void trackRestoreComplete() {
        Logger.debug(TAG, "restore complete");
    }

    public void trackImport() {
        Logger.debug(TAG, "import");
    }

    public void trackContinueClicked() {
        Logger.debug(TAG, "poor quality: continue");
    }

    public void trackRecaptureClicked() {
        Logger.debug(TAG, "poor quality: recapture");
    }

    public void trackScreen(ScreenViewEvent event) {
        Logger.debug(TAG, "screen " + event.getScreenName() + " (" + event.getScreenClass() + ")");
    }

    /** The screen the analytics names from now on. */
    public void setScreen(ScreenViewEvent screen) {
        Logger.debug(TAG, "current screen " + screen.getScreenName() + " (" + screen.getScreenClass() + ")");
    }

    /** The user agreed to analytics. */
    public void enable() {
        Logger.debug(TAG, "enabled");
    }

    public void trackSettingsOpened() {
        Logger.debug(TAG, "settings opened");
    }

    public void trackUseSystemCamera(boolean useSystemCamera) {
        Logger.debug(TAG, "use system camera " + useSystemCamera);
    }

    public void trackCropAutoDetectionMode(boolean cropAutoDetectionMode) {
        Logger.debug(TAG, "crop auto detection " + cropAutoDetectionMode);
    }

    public void trackImageImproving(boolean imageImproving) {
        Logger.debug(TAG, "image improving " + imageImproving);
    }
}
