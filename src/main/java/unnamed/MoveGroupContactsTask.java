/*
 * Moves a contact group assignment in the background: createIntent stores the old and new group
 * ids as extras under a fixed action, and the constructor reads them back. execute calls
 * setContactGroup only when the two ids differ, and in every case returns TaskResult(true, -1).
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import android.content.Context;
import android.content.Intent;

public class MoveGroupContactsTask implements BackgroundTask {
    public final String groupId;
    public final String newGroupId;

    public MoveGroupContactsTask(Intent intent) {
        groupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_GROUP_ID");
        newGroupId = intent.getStringExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID");
    }

    public static Intent createIntent(String groupId, String newGroupId) {
        Intent in = new Intent("com.mitavik.mobile.bcr.action.ACTION_MOVE_GROUP_CONTACTS");
        in.putExtra("com.mitavik.mobile.bcr.KEY_GROUP_ID", groupId);
        in.putExtra("com.mitavik.mobile.bcr.KEY_NEW_GROUP_ID", newGroupId);
        return in;
    }

    /**
     * Returns true for (null, null) and for equal strings, and false for (null, "x"), so a missing
     * extra on each side also skips the database call.
     */
    public static boolean equalsNullable(String a, String b) {
        return (a != null && a.equals(b)) || (a == null && b == null);
    }

    @Override
    public TaskResult execute(Context context) throws DatabaseException {
        Logger.debug("MoveGroupContactsTask", "doAction()");

        if (!equalsNullable(groupId, newGroupId)) {
            DatabaseManager.requireInstance().setContactGroup(groupId, newGroupId);
        }
        return new TaskResult(true, -1);
    }
}
