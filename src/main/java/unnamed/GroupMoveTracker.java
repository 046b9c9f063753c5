package unnamed;

import android.content.Context;

import com.mitavik.mobile.bcr.contentprovider.GroupsTable;

/**
 * A move of cards counts as sorting them into a group unless the group is the unsorted one.
 */
public final class GroupMoveTracker {

    private GroupMoveTracker() {
    }

    public static boolean shouldTrack(Context context, String groupName) {
        return !GroupsTable.isUnsortedGroup(context, groupName);
    }
}
