package unnamed;

/**
 * Value Holder is a simple implementation of {@link ValueProvider}, that returns {@code value} on {@link #get(ValueSupplier)}
 */
public final class ValueHolder2 implements ValueProvider {

    /**
     * Fixed at construction; every get call returns this same reference after ValueChecks.check.
     */
    public final Object value;

    public ValueHolder2(Object value) {
        this.value = value;
    }

    public static ValueProvider of(Object value) {
        return new ValueHolder2(value);
    }

    @Override
    public final Object get(ValueSupplier supplier) {
        //method of supplier is never called
        Object value = this.value;
        ValueChecks.check(value);
        return value;
    }
}
