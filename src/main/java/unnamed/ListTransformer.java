/*
 * Hands each incoming list, with the stored items, to ItemsHandler.handleItems and returns that
 * same list object.
 */
package unnamed;

import java.util.List;

public final class ListTransformer<T, R> implements _qa<T, R> {
    public final ItemsHandler handler;
    public final List items;

    public ListTransformer(ItemsHandler handler, List items) {
        this.handler = handler;
        this.items = items;
    }

    @Override
    public Object apply(Object o) {
        // A non-List argument fails here with ClassCastException.
        return applyItems((List) o);
    }

    public final List<Item> applyItems(List<Item> list) {
        txa.byte_(list, "it");
        ItemsHandler.handleItems(handler, list, items);
        return list;
    }
}
