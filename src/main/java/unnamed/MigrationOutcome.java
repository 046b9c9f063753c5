package unnamed;

/**
 * How a run of the migration steps ended: all done, stopped by a failure the user can resolve, or
 * stopped by any other failure.
 */
public abstract class MigrationOutcome {

    private MigrationOutcome() {
    }

    /**
     * What the end of the migration sets off (the plan's finish handler); the screen dispatches it
     * before it closes.
     */
    public static final class Events {
        private final MigrationScheme.Events events;

        public Events(MigrationScheme.Events events) {
            this.events = events;
        }

        public void dispatch() {
            events.onMigrationComplete();
        }
    }

    public static final class Finished extends MigrationOutcome {
        public final Events events;

        public Finished(Events events) {
            this.events = events;
        }
    }

    public static final class Resolvable extends MigrationOutcome {
        public final MigrationResolvableException exception;

        public Resolvable(MigrationResolvableException exception) {
            this.exception = exception;
        }
    }

    public static final class Failed extends MigrationOutcome {
        public final Throwable throwable;

        public Failed(Throwable throwable) {
            this.throwable = throwable;
        }
    }
}
