package unnamed;

import com.mitavik.mobile.bcr.cardholder.WaitingSdcardActivity;

public class ActivityResultCallback implements DocumentLoadTask.LoadCallback {

    public final BaseContactsActivity activity;

    public ActivityResultCallback(BaseContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSuccess(DocumentInfo document) {
        // A null document is ignored and nothing is launched.
        if (document != null) {
            final EditContactLauncher.EditContactIntentBuilder editSupportIntentBuilder = new EditContactLauncher.EditContactIntentBuilder(
                    activity, document.frontImageUri, document.cardData, true);
            editSupportIntentBuilder.setBackImageUri(document.backImageUri);
            editSupportIntentBuilder.setContactId(document.contactId);
            editSupportIntentBuilder.setGroupName(document.groupName);
            // Back image, contact id and group name are set before start, so the launched screen
            // receives all of them.
            editSupportIntentBuilder.start(activity);
        }
    }

    @Override
    public void onError(Exception e) {
        // Every load error sends the user to WaitingSdcardActivity, titled with the current
        // activity title.
        WaitingSdcardActivity.launchWithTitle(activity, (String) activity.getTitle());
    }
}
