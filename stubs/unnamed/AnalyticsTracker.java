/*
 * Stand-in for the app's analytics tracker (an outside analytics service). It only logs the
 * events it is given.
 * Callers (these members): unnamed.BaseContactsActivity; the card screen, the group screens
 * (cardholder.ContactCardActivity, EditGroupsActivity, ChoiceGroupActivity).
 */
package unnamed;

import com.mitavik.mobile.bcr.log.Logger;

public class AnalyticsTracker {

    private static final String TAG = "AnalyticsTracker";

    public void trackStart() {
        Logger.debug(TAG, "start");
    }

    public void trackSalesforceExport(String origin) {
        Logger.debug(TAG, "salesforce export from " + origin);
    }

    public void trackSaveToContacts(String origin) {
        Logger.debug(TAG, "save to contacts from " + origin);
    }

    public void trackMoveToGroup(String origin) {
        Logger.debug(TAG, "move to group from " + origin);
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

    public void trackImport() {
        Logger.debug(TAG, "import");
    }
}
