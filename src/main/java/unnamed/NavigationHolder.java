package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the navigator of the screen in front (set in onResume, removed in onPause) and the router
 * the screens send their commands to. Commands sent while no navigator is set wait for the next
 * one.
 */
public final class NavigationHolder {

    interface Command {
        void apply(AppNavigator navigator);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private static final NavigationHolder INSTANCE = new NavigationHolder();

        private Companion() {
        }

        public NavigationHolder getInstance() {
            return INSTANCE;
        }
    }

    private final AppRouter router = new AppRouter(this);
    private final List<Command> pending = new ArrayList<>();
    private AppNavigator navigator;

    private NavigationHolder() {
    }

    public AppRouter getRouter() {
        return router;
    }

    public void setNavigator(AppNavigator navigator) {
        this.navigator = navigator;
        while (this.navigator != null && !pending.isEmpty()) {
            pending.remove(0).apply(this.navigator);
        }
    }

    public void removeNavigator() {
        navigator = null;
    }

    void execute(Command command) {
        if (navigator != null) {
            command.apply(navigator);
        } else {
            pending.add(command);
        }
    }
}
