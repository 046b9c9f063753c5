/*
 * Adapts the presenter's field-loading callback to a Kotlin one-argument function: each invoke
 * passes the loaded list to SalesforceMappingPresenter.handleFieldsLoaded for the held presenter,
 * then returns Unit.INSTANCE as Kotlin expects.
 */
package unnamed;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * SalesforceMappingPresenter's showFieldAndValues as a function: the loaded rows are shown.
 */
public final class FieldsLoadedFunction implements Function1<List, Unit> {
    public final SalesforceMappingPresenter presenter;

    public FieldsLoadedFunction(SalesforceMappingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Unit invoke(List fieldsWithBcrValues) {
        SalesforceMappingPresenter.handleFieldsLoaded(presenter, fieldsWithBcrValues);
        return Unit.INSTANCE;
    }
}
