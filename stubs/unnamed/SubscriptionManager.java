/*
 * Stand-in for the app's subscription service (the maker's licence/billing backend, which no
 * registry serves and which the project does not reach). It answers as for a user who never paid:
 * no subscription, no reminder due. Nothing here grants a licence.
 * Callers: unnamed.BaseContactsActivity (the card list), unnamed.SendMethodFilter,
 * unnamed.EditContactActivity.
 */
package unnamed;

public class SubscriptionManager {

    /**
     * The subscription's state. The stand-in knows only {@link None}.
     */
    public abstract static class Status {

        public static final class None extends Status {
        }

        public static final class Active extends Status {
        }

        public static final class Ended extends Status {
        }
    }

    private static final String NO_REMINDER = "";

    /**
     * The tag of the reminder due on this start, or an empty tag: with no subscription, none.
     */
    public String getReminder() {
        return NO_REMINDER;
    }

    public void clearReminder() {
    }

    /**
     * @param refresh ask the server again rather than the cached state; the stand-in has no
     *                server and always answers {@link Status.None}.
     */
    public Status getStatus(boolean refresh) {
        return new Status.None();
    }

    private boolean resultHandled;

    /**
     * The editor tells that a card was saved (a reminder may count saves); the stand-in only keeps
     * it.
     */
    public void setResultHandled(boolean handled) {
        resultHandled = handled;
    }
}
