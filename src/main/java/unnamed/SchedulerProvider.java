package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the screens deliver results on and do their work on.
 */
public class SchedulerProvider {

    public Scheduler main() {
        return AndroidSchedulers.mainThread();
    }

    /** Where observers of outside state (such as the premium state) are told: the main thread. */
    public Scheduler observeScheduler() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Where blocking work (disk, network) runs.
     */
    public Scheduler io() {
        return Schedulers.io();
    }
}
