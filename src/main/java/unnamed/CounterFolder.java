/*
 * A shared fold step over iwa.b elements: nAa elements advance an Integer count, and any other
 * element leaves the candidate unchanged.
 */
package unnamed;

public final class CounterFolder extends uxa<Object> implements bxa<Object, iwa.b, Object> {

    public CounterFolder() {
        super(2);
    }

    // Increments the running count for nAa elements; a zero count yields the element itself
    @Override
    public final Object do__3(Object candidate, iwa.b element) {
        txa.byte_(element, "element");
        if (element instanceof nAa) {
            Integer count = (Integer) (!(candidate instanceof Integer) ? null : candidate);
            // A null or non-Integer candidate counts as 1, so the first nAa returns 2.
            int value = count != null ? count : 1;
            if (value != 0)
                return Integer.valueOf(value + 1);
            return element;
        }
        return candidate;
    }

    public static final CounterFolder INSTANCE = new CounterFolder();
}
