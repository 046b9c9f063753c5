package unnamed;

import java.util.List;

/**
 * Forwards a received list to the list target of the owning {@link ListHost}.
 */
@SuppressWarnings("all")
public final class ListForwarder<T,R> implements Transform<T,R> {

    public final ListHost owner;

    /**
     * The list goes straight to the owner's list target; apply always returns UnitValue.
     */
    public final void forwardList(List<ListItem> list) {
        RuntimeChecks.checkParameterIsNotNull(list, "it");
        ListHost.accessListTarget(owner).submitList(list);
    }

    @Override
    public R apply(T list) {
        forwardList((List)list);
        return (R)UnitValue.INSTANCE;
    }

    public ListForwarder(ListHost owner) {
        this.owner = owner;
    }

}
