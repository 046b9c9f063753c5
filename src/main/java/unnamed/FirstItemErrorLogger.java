/*
 * An RxJava error consumer, shared through one instance, that logs any throwable as a warning
 * tagged for first-item-added tracking.
 */
package unnamed;
import com.mitavik.mobile.bcr.log.Logger;

import io.reactivex.functions.Consumer;

public final class FirstItemErrorLogger<T> implements Consumer<Throwable> {

	public static final FirstItemErrorLogger INSTANCE = new FirstItemErrorLogger<Throwable>();

	@Override
	public final void accept(Throwable it) {
		Logger.warn("FirstItemAddedEventInteractor", "trackFirstItemAddedIfNeeded", it);
	}


	public FirstItemErrorLogger() {
	}
}
