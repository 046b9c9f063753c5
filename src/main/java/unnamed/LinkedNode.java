/*
 * Node whose next link can be changed atomically: a shared field updater does compare-and-set on
 * the volatile next field, and getNext casts it unchecked to T.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class LinkedNode<T> {
    public static final AtomicReferenceFieldUpdater nextUpdater = AtomicReferenceFieldUpdater.newUpdater(LinkedNode.class, Object.class, "next");
    public volatile Object next = null;

    public final T getNext() {
        return (T) this.next;
    }

    public final boolean compareAndSetNext(T expect, T update) {
        return nextUpdater.compareAndSet(this, expect, update);
    }
}
