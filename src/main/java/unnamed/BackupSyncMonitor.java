package unnamed;

import com.mitavik.mobile.bcr.sync.SyncService;

import io.reactivex.Single;

/**
 * The state of the sync service, which also runs the cloud backup: while a pass runs, the card
 * list keeps the user from import, export and group edits.
 */
public final class BackupSyncMonitor {

    private BackupSyncMonitor() {
    }

    /**
     * The state at subscription.
     */
    public static Single<SyncState> observe() {
        return Single.fromCallable(() -> SyncService.isRunning()
                ? new SyncState.Running() : new SyncState.Idle());
    }
}
