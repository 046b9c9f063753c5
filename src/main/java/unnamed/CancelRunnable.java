/*
 * Adapts an Android CancellationSignal to an RxJava Action, so running the action cancels the
 * stored signal.
 */
package unnamed;

import android.os.CancellationSignal;

import io.reactivex.functions.Action;

public final class CancelRunnable implements Action {
	public final CancellationSignal signal;

	public CancelRunnable(CancellationSignal cancellationSignal) {
		this.signal = cancellationSignal;
	}

	@Override
	public final void run() {
		this.signal.cancel();
	}
}
