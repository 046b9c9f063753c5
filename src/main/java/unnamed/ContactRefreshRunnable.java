package unnamed;

import com.mitavik.mobile.bcr.cardholder.ContactCardActivity;

/**
 * Reloads the card screen after its card changed in the card store. While the screen is not in
 * front the reload waits: the screen rebinds its data on the next resume.
 */
public class ContactRefreshRunnable implements Runnable {

    private final ContactCardActivity activity;

    public ContactRefreshRunnable(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ContactCardActivity.triggerLoadContact(activity);
    }
}
