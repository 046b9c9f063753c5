package unnamed;

import com.mitavik.mobile.bcr.BCRApplication;
import com.mitavik.mobile.bcr.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the rescan of the cards' empty fields (RescanEmptyFieldsMigration.rescan) on a thread of
 * its own, one at a time.
 */
public final class Worker {
    private final AtomicBoolean running = new AtomicBoolean();

    public boolean isRunning() {
        return running.get();
    }

    /** Does nothing while a rescan runs. */
    public void start() {
        if (!running.compareAndSet(false, true)) {
            return;
        }
        new Thread(() -> {
            try {
                new RescanEmptyFieldsMigration(BCRApplication.app()).rescan();
            } catch (Exception e) {
                Logger.w("Worker", "Rescan failed", e);
            } finally {
                running.set(false);
            }
        }, "Rescan").start();
    }
}
