/*
 * Stand-in for the app's premium (paid features) service, the maker's billing backend, which no
 * registry serves and the project does not reach. It answers as for a user who never paid: the
 * state is Free and stays so. Nothing here grants premium.
 * Callers: com.mitavik.mobile.bcr.ui.widget.SaveToPreference (the Salesforce save modes are
 * offered only in the Premium state).
 */
package unnamed;

import io.reactivex.Observable;

public class PremiumService {

    public abstract static class State {
        public static final class Free extends State {
        }

        public static final class Premium extends State {
        }
    }

    /**
     * The current state, then its changes; the stand-in has no purchases, so it is Free only.
     */
    public Observable<State> observeState() {
        return Observable.<State>just(new State.Free());
    }
}
