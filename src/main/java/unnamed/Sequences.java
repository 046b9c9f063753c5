/*
 * Helpers for mya sequences: empty returns the shared hya.a, of wraps a non-empty array through
 * yva.byte_, and flatten calls flatMap with pya.b as the transform for each element.
 */
package unnamed;

import java.util.Iterator;

public class Sequences extends oya {

    public static final <T> mya<T> empty() {
        return hya.a;
    }

    public static final <T> mya<T> of(T... elements) {
        txa.byte_(elements, "elements");
        // A zero-length array gets the shared empty sequence, not a new wrapper.
        return elements.length == 0 ? empty() : yva.byte_(elements);
    }

    public static final <T, R> mya<R> flatMap(mya<? extends T> receiver, Ywa<? super T, ? extends Iterator<? extends R>> transform) {
        // A Bya receiver builds its own result through this_; any other receiver is wrapped in lya
        // with qya.b and the transform.
        if (receiver instanceof Bya) {
            return ((Bya) receiver).this_(transform);
        }
        return new lya<>(receiver, qya.b, transform);
    }

    public static final <T> mya<T> flatten(mya<? extends mya<? extends T>> sequence) {
        txa.byte_(sequence, "$this$flatten");
        return flatMap(sequence, pya.b);
    }
}
