/*
 * Never computes a fine-grained diff: it ignores the old list and asks for a full reload of
 * newItems.size() entries.
 */
package unnamed;

import java.util.List;

public final class ListDiffStrategy implements DiffStrategy {
    @Override
    public DiffStrategy.Result calculate(List oldItems, List newItems) {
        Intrinsics.checkParameterIsNotNull(oldItems, "oldItems");
        Intrinsics.checkParameterIsNotNull(newItems, "newItems");
        return new DiffResults.Reload(newItems.size());
    }
}
