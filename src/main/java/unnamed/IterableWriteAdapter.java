/*
 * Writes an Iterable by handing each element, in iteration order, to the element writer.
 */
package unnamed;

import java.io.IOException;

public class IterableWriteAdapter<R> extends ValueWriter<Iterable<R>> {
	public final ValueWriter<R> delegate;

	public IterableWriteAdapter(ValueWriter<R> delegate) {
		this.delegate = delegate;
	}

	@Override
	public void write(JsonOutput jsonWriter, Iterable<R> rIterable) throws IOException {
		// A null iterable writes nothing at all.
		if (rIterable == null) {
			return;
		}
		for (R r : rIterable) {
			delegate.write(jsonWriter, r);
		}
	}

}
