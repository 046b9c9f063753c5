package unnamed;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A migration's plan: its steps in version order, the version the last one reaches, how long to
 * wait before trying again once the user has resolved a failure, and what happens at the end.
 */
public interface MigrationScheme {

    List<Migration> getSteps();

    int getVersion();

    RetryPolicy getRetryPolicy();

    Events getEvents();

    interface Events {
        void onMigrationComplete();
    }

    final class RetryPolicy {
        private final long delay;
        private final TimeUnit unit;

        public RetryPolicy(long delay, TimeUnit unit) {
            this.delay = delay;
            this.unit = unit;
        }

        public long getDelay() {
            return delay;
        }

        public TimeUnit getUnit() {
            return unit;
        }
    }
}
