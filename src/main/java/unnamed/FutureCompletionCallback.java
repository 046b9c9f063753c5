/*
 * Completes a CompletableFuture from a remote call's callback. A successful response completes it
 * with the body, an unsuccessful one fails it with an HttpStatusException wrapping the response,
 * and a transport failure fails it with the given error.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public class FutureCompletionCallback implements ResponseCallback {
    public final FutureCallAdapterFactory.BodyAdapter owner;
    public final CompletableFuture future;

    @Override
    public void onResult(RemoteCall call, RemoteResponse response) {
        if (response.isSuccessful()) {
            this.future.complete(response.body());
        } else {
            this.future.completeExceptionally(new HttpStatusException(response));
        }

    }

    @Override
    public void onFailure(RemoteCall call, Throwable error) {
        this.future.completeExceptionally(error);
    }

    public FutureCompletionCallback(FutureCallAdapterFactory.BodyAdapter owner, CompletableFuture future) {
        this.owner = owner;
        this.future = future;
    }
}
