package unnamed;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The schedulers the screens deliver results on.
 */
public class SchedulerProvider {

    public Scheduler main() {
        return AndroidSchedulers.mainThread();
    }
}
