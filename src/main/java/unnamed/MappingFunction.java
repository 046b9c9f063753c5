package unnamed;

import android.util.Pair;

import kotlin.jvm.functions.Function1;

/**
 * MappingValueFactory's create as a function: a lead field with its card field to a row.
 */
public final class MappingFunction implements Function1<Pair<LeadFieldInfo, String>, ViewState> {
    public final MappingValueFactory factory;

    public MappingFunction(MappingValueFactory factory) {
        this.factory = factory;
    }

    @Override
    public ViewState invoke(Pair<LeadFieldInfo, String> field) {
        return factory.create(field);
    }
}
