/*
 * Function object that checks its string argument, then returns the fragment tagged
 * VIEW_PERMISSION_CHECKER_FRAGMENT_TAG from the activity's fragment manager. It returns null when
 * that fragment is absent or isn't a PermissionChecker.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;

public final class PermissionCheckerFinder extends uxa<PermissionChecker> implements Ywa<String, PermissionChecker> {
    public final Activity activity;

    public PermissionCheckerFinder(Activity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public final PermissionChecker do__3(String it) {
        txa.byte_(it, "it");
        Fragment findFragmentByTag = this.activity.getFragmentManager().findFragmentByTag("VIEW_PERMISSION_CHECKER_FRAGMENT_TAG");
        // instanceof is false for null, so a missing fragment and a fragment of the wrong type
        // both give null.
        return (PermissionChecker) (!(findFragmentByTag instanceof PermissionChecker) ? null : findFragmentByTag);
    }
}
