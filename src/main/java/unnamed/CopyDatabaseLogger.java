/*
 * An RxJava Action, shared through one instance, that writes an info log under the
 * CopyDatabaseRepositoryImpl tag each time it runs.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import io.reactivex.functions.Action;

/**
 * Logs that external storage is mounted
 */
public final class CopyDatabaseLogger implements Action {

    public static final CopyDatabaseLogger INSTANCE = new CopyDatabaseLogger();

    @Override
    public final void run() {
        Logger.info("CopyDatabaseRepositoryImpl", "External storage is mounted");
    }

    public CopyDatabaseLogger() {
    }
}
