package unnamed;

import com.mitavik.mobile.bcr.cardholder.EditGroupsActivity;

/**
 * Reloads the group editor's list after a group was created, so the new group shows with its
 * place in the order.
 */
public class RefreshGroupsRunnable implements Runnable {

    private final EditGroupsActivity activity;

    public RefreshGroupsRunnable(EditGroupsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getLoaderManager().restartLoader(0, null, activity);
    }
}
