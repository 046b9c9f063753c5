/*
 * Holds two SignalRelays, created once in the constructor, one for flow Outcomes and one for
 * ViewEvents, together with the class trees of values sent through them. Outcome splits into
 * progress outcomes (started, done, error) and error outcomes (cancelled, throwable error);
 * ViewEvent splits into card, scroll and page events. Variants without data expose a shared
 * INSTANCE and keep identity equality, while the variants holding a field define equals, hashCode
 * and toString over that one field.
 */
package unnamed;

/**
 * Result relay
 * Holds flow results
 * */
public final class ResultRelays {

    /**
     * Carries Outcome values; created by SignalRelay.create and checked non-null before
     * assignment, as is eventRelay.
     */
    public final SignalRelay<Outcome> resultRelay;
    public final SignalRelay<ViewEvent> eventRelay;

    /**
     * Constructor for relays
     * */
    public ResultRelays() {

        SignalRelay<Outcome> result = SignalRelay.create();
        RuntimeChecks.checkExpressionValueIsNotNull(result, "PublishRelay.create()");

        resultRelay = result;

        SignalRelay<ViewEvent> event = SignalRelay.create();
        RuntimeChecks.checkExpressionValueIsNotNull(event, "PublishRelay.create()");

        eventRelay = event;
    }

    public final SignalRelay<Outcome> getResultRelay() {
        return resultRelay;
    }

    public final SignalRelay<ViewEvent> getEventRelay() {
        return eventRelay;
    }

    /**
     * Outcomes
     * */
    public static abstract class Outcome {

        public Outcome() {}

        /**
         * Progress outcomes
         * */
        public static abstract class ProgressOutcome extends Outcome {

            public ProgressOutcome() {}

            public static final class ProgressError extends ProgressOutcome {

                /**
                 * Checked non-null in the constructor and final, so it is set for the object's
                 * whole life.
                 */
                public final Throwable throwable;

                public ProgressError(Throwable throwable) {
                    super();
                    RuntimeChecks.checkParameterIsNotNull(throwable, "throwable");

                    this.throwable = throwable;
                }

                @Override
                public boolean equals(Object o) {
                    // Equal when it is the same object, or another ProgressError whose throwable
                    // RuntimeChecks.areEqual reports as equal; any other type gives false.
                    if (this != o) {
                        if (o instanceof ProgressError) {

                            ProgressError data = (ProgressError) o;
                            if (RuntimeChecks.areEqual(throwable, data.throwable)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }

                @Override
                public int hashCode() {

                    // Hashes from the throwable alone, matching equals: two ProgressErrors holding
                    // the same throwable share a hash.
                    Throwable value = throwable;
                    return value != null ? value.hashCode() : 0;
                }

                @Override
                public String toString() {
                    // Prints with the same Error(throwable=...) form as ThrowableError, so the
                    // text alone does not show which outcome it came from.
                    return "Error(throwable=" + throwable + ")";
                }
            }

            public static final class ProgressStarted extends ProgressOutcome {

                /**
                 * No equals override, so instances compare by identity; matching code should test
                 * with instanceof or use this shared INSTANCE.
                 */
                public static final ProgressStarted INSTANCE = new ProgressStarted();

                public ProgressStarted() {
                    super();
                }
            }

            public static final class ProgressDone extends ProgressOutcome {

                /**
                 * Same identity rule as ProgressStarted applies to this shared instance.
                 */
                public static final ProgressDone INSTANCE = new ProgressDone();

                public ProgressDone() {
                    super();
                }
            }
        }

        /**
         * Error outcomes
         * */
        public static abstract class ErrorOutcome extends Outcome {

            public ErrorOutcome() {}

            public static final class CancelledOutcome extends ErrorOutcome {

                /**
                 * Shared instance with identity equality, like the other data-free outcomes.
                 */
                public static final CancelledOutcome INSTANCE = new CancelledOutcome();

                public CancelledOutcome() {
                    super();
                }
            }

            public static final class ThrowableError extends ErrorOutcome {

                /**
                 * Not final and set by no constructor here, so a ThrowableError made with the
                 * default constructor holds null until the field is assigned.
                 */
                public Throwable throwable;

                public final Throwable getThrowable() {
                    return throwable;
                }

                @Override
                public boolean equals(Object o) {
                    // Same pattern as ProgressError: identity first, then same class with
                    // throwables compared by RuntimeChecks.areEqual.
                    if (this != o) {
                        if (o instanceof ThrowableError) {

                            ThrowableError data = (ThrowableError) o;
                            if (RuntimeChecks.areEqual(throwable, data.throwable)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }

                @Override
                public int hashCode() {

                    Throwable value = throwable;
                    // A null throwable hashes to 0, so a ThrowableError made without a throwable
                    // gets hash 0.
                    return value != null ? value.hashCode() : 0;
                }

                @Override
                public String toString() {
                    // For a throwable whose text is X, the result is Error(throwable=X).
                    StringBuilder result = new StringBuilder();
                    result.append("Error(throwable=");
                    result.append(throwable);
                    result.append(')');

                    return result.toString();
                }

            }

        }
    }


    /**
     * View events
     * */
    public static abstract class ViewEvent {

        public ViewEvent() {}

        /**
         * Card events
         * */
        public static abstract class CardEvent extends ViewEvent {
            public CardEvent() {}

            public static final class CardEventEmpty extends CardEvent {
                /**
                 * Shared instance; equality is by identity.
                 */
                public static final CardEventEmpty INSTANCE = new CardEventEmpty();

                public CardEventEmpty() {
                    super();
                }
            }

            public static final class CardEventReset extends CardEvent {

                /**
                 * Shared instance; equality is by identity.
                 */
                public static final CardEventReset INSTANCE = new CardEventReset();

                public CardEventReset() {
                    super();
                }
            }

            public static final class CardCountEvent extends CardEvent {

                /**
                 * Card count carried by the event; the no-argument constructor sets it to 0.
                 */
                public final int count;

                public final int getCount() {
                    return count;
                }

                public CardCountEvent(int count) {
                    super();
                    this.count = count;
                }

                public CardCountEvent() {
                    this(0);
                }

                @Override
                public boolean equals(Object o) {
                    if (this != o) {
                        if (o instanceof CardCountEvent) {

                            CardCountEvent data = (CardCountEvent) o;
                            // Equality is by count alone: CardCountEvent(3) equals any other
                            // CardCountEvent(3).
                            if (count == data.count) {
                                return true;
                            }
                        }
                        return false;
                    }
                    return true;
                }

                @Override
                public int hashCode() {
                    // The count is the hash itself, e.g. CardCountEvent(3) hashes to 3, which
                    // keeps it consistent with equals.
                    return count;
                }

                @Override
                public String toString() {
                    StringBuilder result = new StringBuilder();
                    // Labels the field cardsCount, so CardCountEvent(3) prints
                    // CardCount(cardsCount=3).
                    result.append("CardCount(cardsCount=")
                            .append(count)
                            .append(')');
                    return result.toString();
                }

            }

        }

        /**
         * Scroll events
         * */
        public static abstract class ScrollEvent extends ViewEvent {

            public ScrollEvent() {}

            public static final class ScrollEventTop extends ScrollEvent {

                /**
                 * Shared instance; equality is by identity.
                 */
                public static final ScrollEventTop INSTANCE = new ScrollEventTop();

                public ScrollEventTop() {
                    super();
                }
            }
        }

        /**
         * Page events
         * */
        public static abstract class PageEvent extends ViewEvent {

            public PageEvent() {}

            public static final class PageEventEmpty extends PageEvent {

                /**
                 * Shared instance; equality is by identity.
                 */
                public static final PageEventEmpty INSTANCE = new PageEventEmpty();

                public PageEventEmpty() {
                    super();
                }
            }
        }
    }
}
