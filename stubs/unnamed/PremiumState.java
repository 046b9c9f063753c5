/*
 * Stand-in for the app's premium (paid) state, which the maker's billing backend gives; no
 * registry serves it and the project does not reach it. It answers as for a user who never paid.
 * Nothing here grants a licence.
 * Callers: unnamed.EditContactActivity, com.mitavik.mobile.bcr.ui.widget.SaveToPreference, the
 * Salesforce export and settings presenters and store.StoreActivity (through the PREMIUM_SCOPE;
 * see PremiumState$$Factory).
 */
package unnamed;

import io.reactivex.Observable;

public class PremiumState {

    public abstract static class Status {

        public static final class Premium extends Status {
        }

        public static final class Free extends Status {
        }
    }

    /**
     * The state now and on every change; the stand-in has one state, Free.
     */
    public Observable<Status> observe() {
        return Observable.<Status>just(new Status.Free());
    }
}
