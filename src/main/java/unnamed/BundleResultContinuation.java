/*
 * Task continuation that unwraps a completed Bundle task and hands the bundle to
 * BundleRequestClient.handleResult for its owner.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public final class BundleResultContinuation implements Continuation<Bundle, Object> {
    public final BundleRequestClient owner;

    public BundleResultContinuation(BundleRequestClient owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(Task<Bundle> task) throws Exception {
        // getResult rethrows an IOException failure as it is. Other failures arrive wrapped by the
        // task API.
        Bundle bundle = (Bundle) task.getResult(IOException.class);
        return BundleRequestClient.handleResult(this.owner, bundle);
    }
}
