/*
 * Maps an external storage state string to a stream of file events: mounted or read-only mounted
 * storage gets a watch over the external storage root, and any other state an empty stream. The
 * filter and flags are passed unchanged to each FileWatchSource.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

public final class StorageStateWatcher<T, R> implements ApplyFunction {

    public final StorageWatcher watcher;

    public final FileFilter filter;

    public final int flags;

    public StorageStateWatcher(StorageWatcher watcher, FileFilter filter, int flags) {
        this.watcher = watcher;
        this.filter = filter;
        this.flags = flags;
    }

    public final EventStream<StorageEvent> apply(String state) {
        EventStream<StorageEvent> stream;
        Intrinsics.checkParameterIsNotNull(state, "state");
        boolean mounted = false;
        // The hash comparison only narrows the candidates; equals makes the final match, so a
        // different string with a colliding hash is still rejected.
        int hashCode = state.hashCode();
        if (hashCode == 1242932856) {
            if (state.equals("mounted")) {
                mounted = true;
            }
        } else if (hashCode == 1299749220 && state.equals("mounted_ro")) {
            mounted = true;
        }
        if (mounted) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            Intrinsics.checkExpressionValueIsNotNull(externalStorageDirectory, "Environment\n            \u2026xternalStorageDirectory()");
            EventStream<StorageEvent> created = EventStream.create(new FileWatchSource<>(externalStorageDirectory, this.filter, this.flags));
            Intrinsics.checkExpressionValueIsNotNull(created, "Observable.create { emit\u2026bserver.startWatching()\n}");
            // Watching is subscribed on the watcher's background scheduler rather than on the
            // caller's thread.
            stream = created.subscribeOn(StorageWatcher.accessSchedulers(this.watcher).background());
        } else {
            stream = EventStream.empty();
        }
        return stream;
    }

    @Override
    public Object apply(Object o) {
        return apply((String) o);
    }
}
