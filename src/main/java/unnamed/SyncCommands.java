package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.sync.SyncService;

/**
 * What the group screens ask of the cloud sync once a group or card task has changed the card
 * store: a sync pass, when the sync settings allow one.
 */
public final class SyncCommands {

    private SyncCommands() {
    }

    public static void refreshCards() {
        SyncService.start(BCRApplication.app());
    }
}
