package unnamed;

/**
 * The sync actions the card list hands to its presenter, and the events the presenter sends back
 * to the screen.
 */
public interface ActionHandler {

    /**
     * Starts a pass when one is due and allowed (signed in, sync on, online).
     */
    void syncIfNeeded();

    /**
     * A pass the user asked for (pull-to-refresh).
     */
    void startSync();

    void retrySync();

    void stopSync();

    abstract class Event {

        /**
         * No pass runs: the status line shows.
         */
        public static final class ShowStatus extends Event {
        }

        /**
         * A pass runs: the progress bar shows.
         */
        public static final class ShowProgress extends Event {
        }
    }
}
