/*
 * When subscribed, synchronously writes the sort order's code under the SORT_ORDER preference key,
 * then completes on a successful commit and signals an error on a failed commit or on any thrown
 * exception.
 */
package unnamed;

import android.content.SharedPreferences;

public final class SortOrderSaver implements CompletionTask {
	public final SharedPreferences preferences;
	public final SortOrder sortOrderProvider;

	public SortOrderSaver(SharedPreferences sharedPreferences, SortOrder sortOrder) {
		this.preferences = sharedPreferences;
		this.sortOrderProvider = sortOrder;
	}

	@Override
	public final void subscribe(CompletionEmitter emitter) {
		try {
			SharedPreferences.Editor edit = this.preferences.edit();
			edit.putInt("SORT_ORDER", this.sortOrderProvider.getCode());
			// commit writes synchronously and returns whether it succeeded, and that result
			// decides between completion and error.
			boolean commit = edit.commit();
			if (!emitter.isDisposed()) {
				if (commit) {
					emitter.onComplete();
				} else {
					emitter.onError(new IllegalStateException("Failed to commit changes"));
				}
			}
		} catch (Throwable e) {

			// Nothing is emitted once the subscriber has disposed, whether the commit succeeded or
			// threw.
			if (!emitter.isDisposed()) {
				emitter.onError(e);
			}
		}
	}
}
