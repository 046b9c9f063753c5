package unnamed;

import io.reactivex.Single;

/**
 * The rescan of the cards' empty fields as the settings see it: the one Worker of the app, running
 * or not.
 */
public final class RescanStates {
    private static final Worker WORKER = new Worker();

    private RescanStates() {
    }

    public static Single<Worker> current() {
        return Single.just(WORKER);
    }

    public static void start() {
        WORKER.start();
    }
}
