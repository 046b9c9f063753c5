/*
 * Runnable that points the activity's action bar at its groupsAdapter, with the activity as
 * callback, and then selects the stored position in that list.
 */
package unnamed;

public class NavigationSelectTask implements Runnable {
    public final BaseContactsActivity MainActivity;
    public final int Position;

    public NavigationSelectTask(BaseContactsActivity mainActivity, int position) {
        MainActivity = mainActivity;
        Position = position;
    }

    @Override
    public void run() {
        MainActivity.getActionBar().setListNavigationCallbacks(MainActivity.groupsAdapter, MainActivity);
        MainActivity.getActionBar().setSelectedNavigationItem(Position);
    }
}
