package unnamed;

import io.reactivex.functions.Function;
import kotlin.reflect.KProperty1;

/**
 * Reads a Kotlin property (such as IsRunningProperty) as an Rx mapping function.
 */
public final class PropertyFunctionAdapter<T, R> implements Function<T, R> {
    private final KProperty1<T, R> property;

    public PropertyFunctionAdapter(KProperty1<T, R> property) {
        this.property = property;
    }

    @Override
    public R apply(T value) {
        return property.get(value);
    }
}
