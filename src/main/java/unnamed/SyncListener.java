package unnamed;

/**
 * The sync service's state, as the card list shows it.
 */
public interface SyncListener {

    void onAutoSyncToggled(boolean started);

    void onSyncProgress(int progress);

    void onSyncFinished(boolean isManualSync, boolean hasInternetConnection, boolean syncHasSucceedeed,
            int errorCode);

    void onAutoSyncError(int errorCode);
}
