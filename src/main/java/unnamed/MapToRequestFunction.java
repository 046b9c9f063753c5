/*
 * Maps any ova value to the reducer from RequestStateReducers.INSTANCE, so each incoming value
 * yields a fresh request of that reducer.
 */
package unnamed;

public final class MapToRequestFunction<T, R> implements _qa {
    public static final MapToRequestFunction INSTANCE = new MapToRequestFunction<>();

    @Override
    public Object apply(Object o) {
        // The untyped entry point casts to ova, so any other type fails with ClassCastException.
        return apply((ova) o);
    }

    public final Ywa<RequestState, RequestState> apply(ova unitResult) {
        txa.byte_(unitResult, "it");
        return RequestStateReducers.INSTANCE.reducer();
    }
}
