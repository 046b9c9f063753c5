/*
 * Each of the two subclasses answers isRunning with a constant, so callers tell the states apart
 * through that method, not by type.
 */
package unnamed;

/**
 * Whether a cloud sync (or backup) pass runs.
 */
public abstract class SyncState {

    public abstract boolean isRunning();

    public static final class Running extends SyncState {
        @Override
        public boolean isRunning() {
            return true;
        }
    }

    public static final class Idle extends SyncState {
        @Override
        public boolean isRunning() {
            return false;
        }
    }
}
