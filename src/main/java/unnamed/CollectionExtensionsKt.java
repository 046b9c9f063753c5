/*
 * Adds every element of an Iterable to a collection and returns whether the collection changed;
 * Collections go through one addAll call, and other Iterables are added one by one.
 */
package unnamed;

import java.util.Collection;

public class CollectionExtensionsKt extends MutableCollectionsBase {
	public static final <T> boolean addAllTo(
			Collection<? super T> $this$addAll, Iterable<? extends T> elements) {
		Intrinsics.checkParameterIsNotNull($this$addAll, "$this$addAll");
		Intrinsics.checkParameterIsNotNull(elements, "elements");
		if (elements instanceof Collection) {
			return $this$addAll.addAll((Collection) elements);
		} else {
			boolean result = false;

			for (T item : elements) {
				if ($this$addAll.add(item)) {
					result = true;
				}
			}

			return result;
		}
	}
}
