/*
 * Listens for the outcome of a contact-data load on behalf of a BaseContactsActivity. On success
 * it builds an edit-contact intent from the loaded image URI, card bundles, contact id and group
 * name, and starts it from that activity. On error it opens the waiting-for-SD-card screen with
 * the activity's title, and the pre-execute hook does nothing.
 */
package unnamed;

import com.mitavik.mobile.bcr.cardholder.WaitingSdcardActivity;
import com.mitavik.mobile.bcr.tasks.LoadContactDataTask;
import com.mitavik.mobile.bcr.tasks.LoadContactDataTaskResult;

public class ActivityResultCallback implements LoadContactDataTask.LoadContactDataTaskListener {

    public final BaseContactsActivity activity;

    public ActivityResultCallback(BaseContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadContactdataTaskPreExecute() {

    }

    @Override
    public void onLoadContactdataTaskPostExecute(LoadContactDataTaskResult document) {
        // A null result is ignored: no edit screen is launched and no error screen is shown
        // either.
        if (document != null) {
            final EditContactActivity.EditContactIntentBuilder editSupportIntentBuilder = new EditContactActivity.EditContactIntentBuilder(
                    activity, document.imageUri, document.businessCardBundles, true);
            editSupportIntentBuilder.setContactId(document.contactId);
            editSupportIntentBuilder.setGroupName(document.groupName);
            // Contact id and group name are set before start, so the launched screen receives both
            // (the card store keeps one image per card).
            editSupportIntentBuilder.start(activity);
        }
    }

    @Override
    public void onError(Exception e) {
        // Every load exception lands here without being logged or passed on; only the activity's
        // current title travels to the next screen.
        WaitingSdcardActivity.launchWithTitle(activity, (String) activity.getTitle());
    }
}
