package unnamed;

import com.mitavik.mobile.bcr.cardholder.EditGroupsActivity;

/**
 * Brings a row of the group editor's list (a list position, headers counted) into view.
 */
public class ScrollToPositionRunnable implements Runnable {

    private final EditGroupsActivity activity;
    private final int position;

    public ScrollToPositionRunnable(EditGroupsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        activity._groupsListView.smoothScrollToPosition(position);
    }
}
