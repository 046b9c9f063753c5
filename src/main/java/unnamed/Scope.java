/*
 * Scope base with no state of its own; its OfflineAccess singleton renders as a fixed, already
 * URL-encoded scope string through toString.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Scope {
    public Scope() {
    }

    /**
     * The marker argument is ignored; this only delegates to the no-argument constructor.
     */
    public Scope(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class OfflineAccess extends Scope {
        public static final OfflineAccess INSTANCE = new OfflineAccess();

        public OfflineAccess() {
            super(null);
        }

        @Override
        public String toString() {
            return "Frol.UserProfile%20offline_access";
        }
    }

}
