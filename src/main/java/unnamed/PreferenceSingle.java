/*
 * Reads one string preference on subscription. It emits the value as the Maybe's success, or
 * completes empty when the key has no value. Any Throwable from the try block goes to onError, and
 * nothing is emitted once the subscriber has disposed.
 */
package unnamed;

import android.content.SharedPreferences;

import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import kotlin.jvm.internal.Intrinsics;

public final class PreferenceSingle<T> implements MaybeOnSubscribe<T> {
    public final String key;
    public final SharedPreferences preferences;

    @Override
    public final void subscribe(final MaybeEmitter<T> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "emitter");
        try {
            final String string = this.preferences.getString(this.key, null);
            if (emitter.isDisposed()) {
                return;
            }
            if (string == null) {
                emitter.onComplete();
            } else {
                // The cast to T is unchecked, so if T is not String the mismatch surfaces only
                // where the value is used.
                emitter.onSuccess((T) string);
            }
        } catch (Throwable t) {
            if (emitter.isDisposed()) {
                return;
            }
            emitter.onError(t);
        }
    }

    public PreferenceSingle(SharedPreferences preferences, String prefKey) {
        this.preferences = preferences;
        this.key = prefKey;
    }

}
